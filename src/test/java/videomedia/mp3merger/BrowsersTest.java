/*
 * Robolectric tests for the audio list, audio fetcher and video fetcher screens, fed by fake
 * media-store rows and small generated files. Each test checks what the rows show, how a search
 * narrows the list, and which activity a tap starts. With the GET_CONTENT action set, a tap must
 * instead return the pick as the activity result. The permission tests walk through denial,
 * rationale and granting. The fetcher checks poll with TestMedia.waitFor, because their lists are
 * filled after setup returns.
 */
package videomedia.mp3merger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import videomedia.mp3merger.media.activity.AudioActivity;
import videomedia.mp3merger.media.activity.AudioFetcher;
import videomedia.mp3merger.media.activity.VideoFetcher;

@RunWith(RobolectricTestRunner.class)
public class BrowsersTest {

    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private File external;
    private String alpha;
    private String beta;

    @Before
    public void setUp() throws Exception {
        // Each test starts from a fresh storage root returned by TestMedia.reset, holding two sine
        // files of 1 and 2. The names differ in case so that searches can show matching ignores
        // case.
        external = TestMedia.reset();
        alpha = TestMedia.sine(new File(external, "Music/Alpha.mp3"), 1).getPath();
        beta = TestMedia.sine(new File(external, "Music/beta.mp3"), 2).getPath();
    }

    private static void grantStorage() {
        // READ_PHONE_STATE is granted together with the two storage permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ, WRITE, Manifest.permission.READ_PHONE_STATE);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void search(Activity activity, String query) {
        // Clicks the search action to expand it, then types the query into its text field. The
        // list counts are checked straight after setText.
        activity.findViewById(R.id.action_search_filter).performClick();
        ((EditText) activity.findViewById(R.id.search_src_text)).setText(query);
    }

    @Test
    public void audioListShowsDeviceAudioAndOpensTheEditorUnlessPicking() {
        grantStorage();
        // A fake audio row holds the path, the display name and the duration in ms.
        TestMedia.setDeviceAudio(new Object[]{alpha, "Alpha.mp3", 61000});
        AudioActivity audio = Robolectric.buildActivity(AudioActivity.class).setup().get();
        ListView list = (ListView) audio.findViewById(R.id.lstaudio);
        View row = list.getChildAt(0);
        // The name text is the full path, and the 61000 ms duration shows as 01:01.
        assertEquals(alpha, text(row, R.id.txtName));
        assertEquals("01:01", text(row, R.id.duration));
        // The size text is formatSize with its space removed.
        assertEquals(FormatUtils.formatSize(new File(alpha).length()).replace(" ", ""), text(row, R.id.txtSize));
        list.performItemClick(row, 0, 0);
        assertEquals(MusicEdit.class.getName(), shadowOf(audio).getNextStartedActivity().getComponent().getClassName());

        // In pick mode, tapping a row must start no activity.
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), AudioActivity.class).setAction(AudioFetcher.GET_CONTENT_ACTION);
        AudioActivity picking = Robolectric.buildActivity(AudioActivity.class, pick).setup().get();
        list = (ListView) picking.findViewById(R.id.lstaudio);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertNull(shadowOf(picking).getNextStartedActivity());
    }

    @Test
    public void audioListAsksForMissingPermissions() throws Exception {
        AudioActivity audio = Robolectric.buildActivity(AudioActivity.class).setup().get();
        // Without permissions the screen shows a toast and requests access, READ among the
        // permissions asked for.
        assertEquals("Set Permssion First !", ShadowToast.getTextOfLatestToast());
        assertTrue(Arrays.asList(shadowOf(audio).getLastRequestedPermission().requestedPermissions).contains(READ));

        // With no rationale flagged, a denial points the user to the settings.
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        audio.onRequestPermissionsResult(1, new String[]{READ, WRITE}, denied);
        assertEquals("Go to settings and enable permissions !", ShadowToast.getTextOfLatestToast());

        // Once a rationale is flagged, a denial shows a dialog whose positive button requests
        // again. A new request object, not the same one as before, proves it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(READ, true);
        Object asked = shadowOf(audio).getLastRequestedPermission();
        audio.onRequestPermissionsResult(1, new String[]{READ, WRITE}, denied);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The condition is already true, so this call only gives queued work a chance to run.
        TestMedia.waitFor(() -> true);
        assertNotSame(asked, shadowOf(audio).getLastRequestedPermission());

        TestMedia.setDeviceAudio(new Object[]{alpha, "Alpha.mp3", 1000});
        grantStorage();
        // A granted result makes the screen load its list, which holds the single fake row.
        audio.onRequestPermissionsResult(1, new String[]{READ, WRITE}, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(1, ((ListView) audio.findViewById(R.id.lstaudio)).getCount());
    }

    @Test
    public void audioFetcherLoadsSearchesAndHandsOnThePick() throws Exception {
        grantStorage();
        TestMedia.setDeviceAudio(new Object[]{alpha, "Alpha.mp3", 1000}, new Object[]{beta, "beta.mp3", 2000});
        AudioFetcher fetcher = Robolectric.buildActivity(AudioFetcher.class).setup().get();
        ListView list = (ListView) fetcher.findViewById(R.id.lv_audio);
        // Waits until both rows are in the adapter and the list has been made visible.
        TestMedia.waitFor(() -> list.getCount() == 2 && list.getVisibility() == View.VISIBLE);
        assertEquals(alpha, text(list.getChildAt(0), R.id.tv_audio_title));

        // The search ignores case, so "ALPHA" leaves one row and an empty query brings both back.
        search(fetcher, "ALPHA");
        assertEquals(1, list.getCount());
        search(fetcher, "");
        assertEquals(2, list.getCount());

        // Waits for both row views to be rebuilt after filtering before tapping the second one.
        TestMedia.waitFor(() -> list.getChildCount() == 2);
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent main = shadowOf(fetcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The tapped item travels to MainActivity in the filename extra, whose text includes the
        // file name.
        assertTrue(main.getStringExtra("filename").contains("beta.mp3"));

        Intent pick = new Intent(RuntimeEnvironment.getApplication(), AudioFetcher.class).setAction(AudioFetcher.GET_CONTENT_ACTION);
        AudioFetcher picking = Robolectric.buildActivity(AudioFetcher.class, pick).setup().get();
        ListView pickList = (ListView) picking.findViewById(R.id.lv_audio);
        TestMedia.waitFor(() -> pickList.getChildCount() == 2);
        pickList.performItemClick(pickList.getChildAt(0), 0, 0);
        // Pick mode sets RESULT_OK with the same extra instead of starting an activity.
        assertEquals(Activity.RESULT_OK, shadowOf(picking).getResultCode());
        assertTrue(shadowOf(picking).getResultIntent().getStringExtra("filename").contains("Alpha.mp3"));
    }

    @Test
    public void audioFetcherWithNoAudioShowsTheEmptyText() throws Exception {
        grantStorage();
        AudioFetcher fetcher = Robolectric.buildActivity(AudioFetcher.class).setup().get();
        // With no audio the empty text shows and the list is hidden as INVISIBLE, not GONE.
        TestMedia.waitFor(() -> fetcher.findViewById(R.id.tv_no_audio).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, fetcher.findViewById(R.id.lv_audio).getVisibility());
    }

    @Test
    public void audioFetcherWithoutPermissionAsksOrCloses() throws Exception {
        // Without permissions a dialog appears; its positive button requests both storage
        // permissions and leaves the screen open.
        AudioFetcher fetcher = Robolectric.buildActivity(AudioFetcher.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestMedia.waitFor(() -> true);
        assertEquals(Arrays.asList(READ, WRITE), Arrays.asList(shadowOf(fetcher).getLastRequestedPermission().requestedPermissions));
        assertFalse(fetcher.isFinishing());

        // Empty result arrays, as Android delivers when a request is interrupted, must not crash
        // either fetcher.
        fetcher.onRequestPermissionsResult(1, new String[0], new int[0]);
        Robolectric.buildActivity(VideoFetcher.class).setup().get().onRequestPermissionsResult(1, new String[0], new int[0]);

        AudioFetcher refused = Robolectric.buildActivity(AudioFetcher.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestMedia.waitFor(() -> true);
        assertTrue(refused.isFinishing());
    }

    /** Makes a picture or a video with ffmpeg from a generated source. */
    private String render(String name, String source, String... options) throws Exception {
        File file = new File(external, "Movies/" + name);
        file.getParentFile().mkdirs();
        // Runs the ffmpeg command line with a lavfi generator as input. -y overwrites any earlier
        // file, and -loglevel error keeps the output short. The test fails unless ffmpeg exits
        // with 0.
        ArrayList<String> cmd = new ArrayList<String>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", source));
        cmd.addAll(Arrays.asList(options));
        cmd.add(file.getPath());
        assertEquals(0, new ProcessBuilder(cmd).redirectErrorStream(true).start().waitFor());
        return file.getPath();
    }

    @Test
    public void videoFetcherListsSearchesAndHandsOnThePick() throws Exception {
        grantStorage();
        // Makes a single red 32x32 frame to serve as a thumbnail, and two one-second test-pattern
        // videos.
        String thumb = render("first.jpg", "color=c=red:s=32x32", "-frames:v", "1");
        String first = render("first.mp4", "testsrc=duration=1:size=64x48", "-c:v", "mpeg4");
        String second = render("second.mp4", "testsrc=duration=1:size=64x48", "-c:v", "mpeg4");
        // The column names are the raw values of the media-store constants that getVideoList asks
        // for.
        TestMedia.setMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "_data", "title", "duration", "_size"},
                new Object[]{1, first, "First clip", 61000, 2048}, new Object[]{2, second, "Second clip", 1000, 1024});
        // Video 1 gets a real thumbnail file, and video 2 a thumbnail path that does not exist.
        TestMedia.setMedia(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, new String[]{"video_id", "_data"},
                new Object[]{1, thumb}, new Object[]{2, external + "/Movies/missing.jpg"});
        VideoFetcher fetcher = Robolectric.buildActivity(VideoFetcher.class).setup().get();
        ListView list = (ListView) fetcher.findViewById(R.id.lv_video);
        TestMedia.waitFor(() -> list.getChildCount() == 2);

        View row = list.getChildAt(0);
        assertEquals("First clip", text(row, R.id.video_title));
        // 2048 bytes shows as 2.0KB and 61000 ms as 01:01.
        assertEquals("2.0KB", text(row, R.id.video_size));
        assertEquals("01:01", text(row, R.id.video_duration));
        // A row with a thumbnail shows the photo view and loads an image into it. The row whose
        // thumbnail file is missing shows the local placeholder and hides the photo.
        assertEquals(View.VISIBLE, row.findViewById(R.id.photo).getVisibility());
        ImageView photo = (ImageView) row.findViewById(R.id.photo);
        TestMedia.waitFor(() -> photo.getDrawable() != null);
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.local_photo).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.photo).getVisibility());

        // A lowercase query matches the title "Second clip".
        search(fetcher, "second");
        assertEquals(1, list.getCount());
        search(fetcher, "");
        TestMedia.waitFor(() -> list.getChildCount() == 2);
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent main = shadowOf(fetcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Video picks travel in the item extra, not in filename. Here the extra includes the file
        // path, and in pick mode it includes the title.
        assertTrue(main.getStringExtra("item").contains("second.mp4"));

        Intent pick = new Intent(RuntimeEnvironment.getApplication(), VideoFetcher.class).setAction(AudioFetcher.GET_CONTENT_ACTION);
        VideoFetcher picking = Robolectric.buildActivity(VideoFetcher.class, pick).setup().get();
        ListView pickList = (ListView) picking.findViewById(R.id.lv_video);
        TestMedia.waitFor(() -> pickList.getChildCount() == 2);
        pickList.performItemClick(pickList.getChildAt(0), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(picking).getResultCode());
        assertTrue(shadowOf(picking).getResultIntent().getStringExtra("item").contains("First clip"));
    }
}

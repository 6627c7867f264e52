/*
 * Covers merging. MainActivity lists the cut clips from AppData, reorders them by long-press drag,
 * insists on at least two, and asks for an output name before starting AudioMerger with the paths,
 * output path and summed duration. AudioMerger drives MyService and an ffmpeg process, shows
 * progress, and opens MyCreation on success. On failure or cancel it stops the service; failure
 * keeps AppData's list, and cancel removes the partial output. Tests fill AppData directly, the
 * way MusicEdit leaves it, and rely on TestMedia.waitFor for asynchronous results.
 */
package videomedia.mp3merger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import videomedia.mp3merger.ffmpeg.MediaInfo;
import videomedia.mp3merger.utils.MediaUtils;

@RunWith(RobolectricTestRunner.class)
public class MergeFlowTest {

    private File external;
    /**
     * Two- and three-second clips, registered with matching lengths in ms.
     */
    private String clipA;
    private String clipB;

    @Before
    public void setUp() throws Exception {
        external = TestMedia.reset();
        clipA = TestMedia.sine(new File(external, "Music/a.mp3"), 2).getPath();
        clipB = TestMedia.sine(new File(external, "Music/b.mp3"), 3).getPath();
        TestMedia.registerLength(clipA, 2000);
        TestMedia.registerLength(clipB, 3000);
    }

    /** The merge list as MusicEdit leaves it after cutting the given clips. */
    private MainActivity openMergeList(String... clips) {
        for (String clip : clips) {
            AppData.selectedPaths.add(clip);
            // Only clipA counts as 2000 ms; any other clip counts as 3000. lastOutputPath ends as
            // the last clip given, and an empty call leaves it unchanged.
            AppData.mediaDurations.add(clip.equals(clipA) ? 2000L : 3000L);
            AppData.lastOutputPath = clip;
        }
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static TextView text(View row, int id) {
        return (TextView) row.findViewById(id);
    }

    @Test
    public void mergeListShowsClipsAndAddOpensSongList() throws Exception {
        MainActivity main = openMergeList(clipA, clipB);
        ListView list = (ListView) main.findViewById(R.id.d_list);
        // Two clips give three children, one beyond the clips.
        TestMedia.waitFor(() -> list.getChildCount() == 3);

        View row = list.getChildAt(1);
        assertEquals("b.mp3", text(row, R.id.tv_audio_title).getText().toString());
        assertEquals(FormatUtils.formatSize(new File(clipB).length()), text(row, R.id.size).getText().toString());
        assertEquals("00:03", text(row, R.id.duration).getText().toString());

        main.findViewById(R.id.add_item).performClick();
        // The song list must be started for a result with request code 300.
        ShadowActivity.IntentForResult picked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ListMusic.class.getName(), picked.intent.getComponent().getClassName());
        assertEquals(300, picked.requestCode);
    }

    /**
     * Touches at the view's horizontal centre and recycles the event once it has been dispatched.
     */
    private static void touch(View view, int action, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, view.getWidth() / 2f, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void longPressAndDragReordersTheMergeList() throws Exception {
        MainActivity main = openMergeList(clipA, clipB);
        DynamicListView list = (DynamicListView) main.findViewById(R.id.d_list);
        TestMedia.waitFor(() -> list.getChildCount() == 3);

        View first = list.getChildAt(0);
        float y = first.getHeight() / 2f;
        // The down event gives the list its touch point. The long-click listener is then invoked
        // directly rather than waiting for a press timeout. Twenty moves over 1.2 row heights
        // carry row 0 past row 1, and the release drops it there.
        touch(list, MotionEvent.ACTION_DOWN, y);
        list.getOnItemLongClickListener().onItemLongClick(list, first, 0, list.getItemIdAtPosition(0));
        for (int i = 1; i <= 20; i++) touch(list, MotionEvent.ACTION_MOVE, y + i * first.getHeight() * 1.2f / 20);
        touch(list, MotionEvent.ACTION_UP, y + first.getHeight() * 1.2f);

        // The swap must be written back to AppData.selectedPaths.
        assertEquals(Arrays.asList(clipB, clipA), AppData.selectedPaths);
    }

    @Test
    public void mergeNeedsTwoClips() {
        // Zero clips and one clip are both refused with a toast and no dialog. The lists are
        // cleared after each round because openMergeList appends to them.
        for (String[] clips : new String[][]{{}, {clipA}}) {
            MainActivity main = openMergeList(clips);
            // Resetting the toast ensures the check sees this round's message, not one from setup.
            ShadowToast.reset();
            main.findViewById(R.id.btn_merge).performClick();
            assertEquals(main.getString(R.string.choose_files_to_merge), ShadowToast.getTextOfLatestToast());
            assertNull(ShadowDialog.getLatestDialog());
            AppData.selectedPaths.clear();
            AppData.mediaDurations.clear();
        }
    }

    @Test
    public void outputNameRefusesEmptyAndInvalidNamesThenStartsTheMerge() {
        MainActivity main = openMergeList(clipA, clipB);
        main.findViewById(R.id.btn_merge).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = (EditText) dialog.findViewById(R.id.et_output_name);
        String day = MediaUtils.formatTime("yyyyMMdd", System.currentTimeMillis());
        // The proposed name is the saved-file prefix, an underscore and today's date as yyyyMMdd.
        assertEquals(main.getString(R.string.saved_file_prefix) + "_" + day, name.getText().toString());

        // An empty name, a slash and a question mark are each refused: the dialog stays open, the
        // field shows an error, and no activity starts.
        for (String bad : new String[]{"", "a/b", "a?b"}) {
            name.setText(bad);
            dialog.findViewById(R.id.btn_name_ok).performClick();
            assertTrue(bad, dialog.isShowing());
            assertTrue(bad, name.getError() != null);
            assertNull(shadowOf(main).getNextStartedActivity());
        }

        name.setText("mix");
        dialog.findViewById(R.id.btn_name_ok).performClick();
        assertFalse(dialog.isShowing());
        Intent merge = shadowOf(main).getNextStartedActivity();
        assertEquals(AudioMerger.class.getName(), merge.getComponent().getClassName());
        // The name gains .mp3 inside MediaUtils.audioDirectory.
        assertEquals(MediaUtils.audioDirectory + "/mix.mp3", merge.getStringExtra("out"));
        assertEquals(Arrays.asList(clipA, clipB), merge.getStringArrayListExtra("paths"));
        // 2000 + 3000 ms from the two clips.
        assertEquals(5000L, merge.getLongExtra("duration", 0));
        assertTrue(main.isFinishing());
    }

    /**
     * Builds the intent MainActivity would send and also fills AppData, so the merger has lists to
     * clear or keep. For (clipA, clipB), duration is 2000 + 3000 = 5000. "paths" is a new
     * ArrayList copy, so later changes to the extra leave AppData untouched.
     */
    private Intent mergeIntent(String out, String... clips) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioMerger.class);
        long duration = 0;
        for (String clip : clips) {
            AppData.selectedPaths.add(clip);
            AppData.mediaDurations.add(clip.equals(clipA) ? 2000L : 3000L);
            duration += clip.equals(clipA) ? 2000L : 3000L;
        }
        // Only the presence of "data" is relied on; the test without it expects the merger to
        // close.
        intent.putExtra("data", "[]");
        intent.putExtra("out", out);
        intent.putExtra("duration", duration);
        intent.putStringArrayListExtra("paths", new ArrayList<String>(AppData.selectedPaths));
        return intent;
    }

    @Test
    public void mergeWritesOneFileOfTheClipsLengthAndOpensCreations() throws Exception {
        String out = MediaUtils.audioDirectory + "/mix.mp3";
        new File(out).getParentFile().mkdirs();
        AudioMerger merger = Robolectric.buildActivity(AudioMerger.class, mergeIntent(out, clipA, clipB)).setup().get();
        // A started activity marks the merge as finished.
        TestMedia.waitFor(() -> shadowOf(merger).peekNextStartedActivity() != null);

        assertEquals(MyCreation.class.getName(), shadowOf(merger).getNextStartedActivity().getComponent().getClassName());
        MediaInfo info = MainActivity.converter.probeMedia(new MediaInfo(out));
        assertEquals(5.0, info.durationSeconds, 0.2);
        assertEquals(100, ((ProgressBar) merger.findViewById(R.id.progress_bar)).getProgress());
        assertEquals("100%", ((TextView) merger.findViewById(R.id.tv_convert_current)).getText().toString());
        // The first broadcast asks the media scanner to index the new file.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(out, scan.getData().getPath());
        // Success empties both AppData lists.
        assertTrue(AppData.selectedPaths.isEmpty());
        assertTrue(AppData.mediaDurations.isEmpty());
    }

    @Test
    public void mergeScreenWithoutItsDataClosesAndStartsNothing() {
        Intent intent = mergeIntent(MediaUtils.audioDirectory + "/mix.mp3", clipA, clipB);
        intent.removeExtra("data");
        AudioMerger merger = Robolectric.buildActivity(AudioMerger.class, intent).setup().get();
        assertTrue(merger.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void failedMergeKeepsTheListAndSaysSo() throws Exception {
        new File(MediaUtils.audioDirectory).mkdirs();
        File notAudio = new File(external, "Music/notes.mp3");
        FileWriter writer = new FileWriter(notAudio);
        writer.write("not audio");
        writer.close();
        // Two failure routes. In the false round, the second path is a non-audio file. In the true
        // round, the paths are valid but the ffmpeg binary is deleted after the converter is set
        // up. Both rounds must give no next screen, a merge_failed toast, an unchanged AppData
        // list and a stopped MyService.
        for (boolean ffmpegMissing : new boolean[]{false, true}) {
            AppData.selectedPaths.clear();
            AppData.mediaDurations.clear();
            ShadowToast.reset();
            MainActivity.initConverter(RuntimeEnvironment.getApplication());
            if (ffmpegMissing) new File(RuntimeEnvironment.getApplication().getDir("bin", 0), "ffmpeg").delete();
            Intent intent = mergeIntent(MediaUtils.audioDirectory + "/mix.mp3", clipA, clipB);
            if (!ffmpegMissing) intent.putStringArrayListExtra("paths", new ArrayList<String>(Arrays.asList(clipA, notAudio.getPath())));
            AudioMerger merger = Robolectric.buildActivity(AudioMerger.class, intent).setup().get();
            TestMedia.waitFor(() -> merger.isFinishing());

            assertNull(shadowOf(merger).getNextStartedActivity());
            assertEquals(merger.getString(R.string.merge_failed), ShadowToast.getTextOfLatestToast());
            assertEquals(Arrays.asList(clipA, clipB), AppData.selectedPaths);
            assertEquals(MyService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
            // Clearing the static converter stops it carrying over into the next round or test.
            MainActivity.converter = null;
        }
    }

    private static boolean ffmpegRunsOn(String path) throws Exception {
        // pgrep -f matches whole command lines, so exit code 0 means some running process names
        // this output path.
        return new ProcessBuilder("pgrep", "-f", path).start().waitFor() == 0;
    }

    @Test
    public void cancelStopsFfmpegAndDeletesThePartialOutput() throws Exception {
        // A 600 s clip merged twice is 1,200,000 ms, long enough that ffmpeg is still running when
        // cancel is pressed.
        String longClip = TestMedia.sine(new File(external, "AudioCutter/long.mp3"), 600).getPath();
        String out = MediaUtils.audioDirectory + "/long_mix.mp3";
        new File(out).getParentFile().mkdirs();
        // With no clips given, "paths" starts empty; the long clip is supplied on the next line.
        Intent intent = mergeIntent(out);
        intent.putStringArrayListExtra("paths", new ArrayList<String>(Arrays.asList(longClip, longClip)));
        intent.putExtra("duration", 1200000L);
        AudioMerger merger = Robolectric.buildActivity(AudioMerger.class, intent).setup().get();
        // Waits until ffmpeg has begun writing the output.
        TestMedia.waitFor(() -> new File(out).exists() && ffmpegRunsOn(out));

        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MyService.class.getName(), service.getComponent().getClassName());
        assertEquals(out, service.getStringExtra("out"));

        // Back is ignored while merging; only the cancel button ends it.
        merger.onBackPressed();
        assertFalse(merger.isFinishing());

        merger.findViewById(R.id.btn_cancel).performClick();
        assertTrue(merger.isFinishing());
        // Cancel must end the ffmpeg process and delete the partial file without showing a toast.
        TestMedia.waitFor(() -> !ffmpegRunsOn(out));
        assertFalse(new File(out).exists());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void removingTheTaskDeletesTheMergeOutput() throws Exception {
        // A one-second file stands in as an already written output.
        File out = TestMedia.sine(new File(MediaUtils.audioDirectory, "mix.mp3"), 1);
        Intent intent = mergeIntent(out.getPath(), clipA, clipB);
        // Flags 0 and start id 1. Removing the task must delete the output and set the static
        // taskRemoved flag.
        MyService service = Robolectric.buildService(MyService.class, intent).create().startCommand(0, 1).get();
        service.onTaskRemoved(null);
        assertFalse(out.exists());
        assertTrue(MyService.taskRemoved);
    }

    @Test
    public void screensOpenWithAndWithoutANetwork() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (boolean online : new boolean[]{true, false}) {
            // The second round removes the active network.
            if (!online) shadowOf(cm).setActiveNetworkInfo(null);
            int adShown = online ? View.VISIBLE : View.GONE;

            MainActivity main = openMergeList(clipA, clipB);
            // MainActivity adds a child to its ad container only when online; the other screens
            // toggle visibility instead.
            assertEquals(online ? 1 : 0, ((RelativeLayout) main.findViewById(R.id.adView)).getChildCount());
            ListMusic songs = Robolectric.buildActivity(ListMusic.class).setup().get();
            assertEquals(adShown, songs.findViewById(R.id.adView).getVisibility());
            MyCreation creations = Robolectric.buildActivity(MyCreation.class).setup().get();
            assertEquals(adShown, creations.findViewById(R.id.adviewer).getVisibility());

            String out = MediaUtils.audioDirectory + "/net.mp3";
            new File(out).getParentFile().mkdirs();
            AudioMerger merger = Robolectric.buildActivity(AudioMerger.class, mergeIntent(out, clipA, clipB)).setup().get();
            assertEquals(adShown, merger.findViewById(R.id.adviewer).getVisibility());
            // Lets this round's merge finish before the next round or the end of the test.
            TestMedia.waitFor(() -> shadowOf(merger).peekNextStartedActivity() != null);
        }
    }
}

/*
 * Exercises the song-cutting path under Robolectric. ListMusic hands a file to the MusicEdit
 * editor, whose start and end markers are dragged or stepped to pick a range, and saving writes
 * the clip and returns to the merge list in MainActivity. Results travel between screens through
 * AppData's static fields (selectedPath, selectedPaths, mediaDurations, lastOutputPath), which the
 * tests read after each step. Every test starts from TestMedia.reset and a fresh eight-second
 * song. The failure cases check that unreadable, unprobeable or missing files produce the
 * read_file_failed or file_not_exist messages instead of a clip.
 */
package videomedia.mp3merger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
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
import java.io.FileWriter;
import java.util.Arrays;

import videomedia.mp3merger.ffmpeg.MediaInfo;
import videomedia.mp3merger.media.activity.AudioActivity;

@RunWith(RobolectricTestRunner.class)
public class CutTest {

    /**
     * Root directory returned by TestMedia.reset; every test file is created beneath it.
     */
    private File external;
    private String song;

    @Before
    public void setUp() throws Exception {
        external = TestMedia.reset();
        // The 8 here is what makes the editor report 00:08, and what makes a quarter of the marker
        // track equal two seconds in the tests below.
        song = TestMedia.sine(new File(external, "Music/song.mp3"), 8).getPath();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Blocks until loading ends either way: the save button enables on success and a toast appears
     * on failure. This is why the same helper also serves unreadableSongIsRefused.
     */
    private MusicEdit openEditor(String filename) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicEdit.class).putExtra("filename", filename);
        MusicEdit editor = Robolectric.buildActivity(MusicEdit.class, intent).setup().get();
        TestMedia.waitFor(() -> editor.findViewById(R.id.btn_save).isEnabled() || ShadowToast.getTextOfLatestToast() != null);
        return editor;
    }

    /**
     * Sends down, a move to the midpoint, a move to the target, then up, all at y=10 and with one
     * timestamp. The x values are given as track positions, so drag(start, 0, span/4f) is expected
     * to leave the marker's translationX near span/4.
     */
    private static void drag(View marker, float from, float to) {
        long t = SystemClock.uptimeMillis();
        marker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 10, 0));
        marker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, (from + to) / 2, 10, 0));
        marker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, to, 10, 0));
        marker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, to, 10, 0));
    }

    @Test
    public void songListShowsMp3RowsAndOpensTheEditor() {
        File wav = new File(external, "Music/voice.wav");
        // Each row is path, display name and duration in ms. 125000 ms is 125 s, which is 2×60 +
        // 5, hence the "2 min, 5 sec" checked below.
        TestMedia.setDeviceAudio(new Object[]{song, "song.mp3", 125000}, new Object[]{wav.getPath(), "voice.wav", 3000});
        ListMusic songs = Robolectric.buildActivity(ListMusic.class).setup().get();
        ListView list = (ListView) songs.findViewById(R.id.listView1);

        View row = list.getChildAt(0);
        assertEquals("song.mp3", text(row, R.id.item));
        assertEquals(FormatUtils.formatSize(new File(song).length()), text(row, R.id.size));
        assertEquals("2 min, 5 sec", text(row, R.id.duration));
        // The wav entry still occupies row 1 but shows no name.
        assertEquals("", text(list.getChildAt(1), R.id.item));
        // Passing the filled mp3 row back as the convertView for position 1 checks that the
        // adapter blanks every field rather than keeping the previous song's text.
        View recycled = list.getAdapter().getView(1, row, list);
        for (int id : new int[]{R.id.item, R.id.size, R.id.duration}) assertEquals("", text(recycled, id));

        // One click must both start MusicEdit with the path in "filename" and record it in
        // AppData.selectedPath.
        list.performItemClick(row, 0, list.getItemIdAtPosition(0));
        Intent edit = shadowOf(songs).getNextStartedActivity();
        assertEquals(MusicEdit.class.getName(), edit.getComponent().getClassName());
        assertEquals(song, edit.getStringExtra("filename"));
        assertEquals(song, AppData.selectedPath);
    }

    @Test
    public void markersDragAndStepWithinTheSong() throws Exception {
        MusicEdit editor = openEditor(song);
        assertEquals("song.mp3", text(editor.getWindow().getDecorView(), R.id.tv_song_name));
        assertEquals("00:08", text(editor.getWindow().getDecorView(), R.id.tv_song_length));
        View start = editor.findViewById(R.id.marker_start);
        View end = editor.findViewById(R.id.marker_end);
        // Marker travel is the track width less the marker width, so translationX 0 is the song
        // start and span is its end. With 8 s, span/4 maps to 00:02 and 3·span/4 to 00:06.
        int span = editor.findViewById(R.id.track).getWidth() - start.getWidth();
        assertEquals(0f, start.getTranslationX(), 0.01);
        assertEquals(span, end.getTranslationX(), 0.01);
        assertEquals("00:00", text(editor.getWindow().getDecorView(), R.id.tv_start_time));
        assertEquals("00:08", text(editor.getWindow().getDecorView(), R.id.tv_end_time));

        drag(start, 0, span / 4f);
        drag(end, span, span * 3 / 4f);
        assertEquals("00:02", text(editor.getWindow().getDecorView(), R.id.tv_start_time));
        assertEquals("00:06", text(editor.getWindow().getDecorView(), R.id.tv_end_time));
        assertEquals(span / 4f, start.getTranslationX(), 1);
        assertEquals(span * 3 / 4f, end.getTranslationX(), 1);

        float before = start.getTranslationX();
        // A single DPAD_RIGHT press moves the marker by exactly one unit of translation.
        start.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(before + 1, start.getTranslationX(), 0.1);

        // Dragging the start marker to the far end must stop at the end marker, so the start time
        // reads 00:06, not 00:08.
        drag(start, 0, span);
        assertEquals(end.getTranslationX(), start.getTranslationX(), 0.01);
        assertEquals("00:06", text(editor.getWindow().getDecorView(), R.id.tv_start_time));
    }

    @Test
    public void saveCutsTheClipIntoTheMergeList() throws Exception {
        MusicEdit editor = openEditor(song);
        int span = editor.findViewById(R.id.track).getWidth() - editor.findViewById(R.id.marker_start).getWidth();
        drag(editor.findViewById(R.id.marker_start), 0, span / 4f);
        drag(editor.findViewById(R.id.marker_end), span, span * 3 / 4f);
        // Saving completes asynchronously; waiting for the next started activity lets the cut
        // finish before anything is checked.
        editor.findViewById(R.id.btn_save).performClick();
        TestMedia.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);

        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The clip keeps the source file name but lives in AudioCutter under external storage.
        String clip = Environment.getExternalStorageDirectory() + "/AudioCutter/song.mp3";
        assertEquals(Arrays.asList(clip), AppData.selectedPaths);
        assertEquals(clip, AppData.lastOutputPath);
        long clipMs = AppData.mediaDurations.get(0);
        // The 2 s to 6 s range should give 4000 ms, within 150 ms. The next line probes the
        // written file itself and checks it agrees with the recorded length to within 0.2 s.
        assertEquals(4000, clipMs, 150);
        assertEquals(clipMs / 1000.0, MainActivity.converter.probeMedia(new MediaInfo(clip)).durationSeconds, 0.2);

        // Gives TestMedia the clip's length before MainActivity lists it.
        TestMedia.registerLength(clip, (int) clipMs);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ListView list = (ListView) main.findViewById(R.id.d_list);
        // One clip yields two children: the list always holds one child beyond its clips.
        TestMedia.waitFor(() -> list.getChildCount() == 2);
        assertEquals("song.mp3", text(list.getChildAt(0), R.id.tv_audio_title));
        // The sleep plus a trivially true waitFor lets delayed work run, so the null check also
        // catches an error dialog that appears late.
        Thread.sleep(1500);
        TestMedia.waitFor(() -> true);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void unreadableSongIsRefused() throws Exception {
        File bad = new File(external, "Music/bad.mp3");
        FileWriter writer = new FileWriter(bad);
        writer.write("not audio");
        writer.close();
        MusicEdit editor = openEditor(bad.getPath());
        assertEquals(editor.getString(R.string.read_file_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.findViewById(R.id.btn_save).isEnabled());
        // A refused file must add nothing to the merge list.
        assertTrue(AppData.selectedPaths.isEmpty());

        // Pointing lastOutputPath at the bad file makes MainActivity examine it on start. The
        // refusal then surfaces as a dialog carrying the same read_file_failed text.
        AppData.lastOutputPath = bad.getPath();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestMedia.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.read_file_failed),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void mergeListSaysWhenTheClipCannotBeProbed() throws Exception {
        MainActivity.initConverter(RuntimeEnvironment.getApplication());
        // Deleting the ffmpeg binary from the app's "bin" directory after the converter is set up
        // makes probing fail even for a valid song.
        new File(RuntimeEnvironment.getApplication().getDir("bin", 0), "ffmpeg").delete();
        AppData.lastOutputPath = song;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestMedia.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(main.getString(R.string.read_file_failed),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void mergeListWithNoClipSaysTheFileDoesNotExist() {
        // With no output path recorded, opening the merge list only toasts file_not_exist.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.file_not_exist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editorOpensTheSongPickedInTheAudioList() throws Exception {
        TestMedia.setDeviceAudio(new Object[]{song, "song.mp3", 8000});
        AudioActivity audio = Robolectric.buildActivity(AudioActivity.class).setup().get();
        ListView list = (ListView) audio.findViewById(R.id.lstaudio);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent edit = shadowOf(audio).getNextStartedActivity();
        // AudioActivity passes a "filename" that begins with "{" rather than a plain path.
        // MusicEdit must still resolve it to the song's name and 00:08 length.
        assertTrue(edit.getStringExtra("filename").startsWith("{"));

        MusicEdit editor = Robolectric.buildActivity(MusicEdit.class, edit).setup().get();
        TestMedia.waitFor(() -> editor.findViewById(R.id.btn_save).isEnabled());
        assertEquals("song.mp3", text(editor.getWindow().getDecorView(), R.id.tv_song_name));
        assertEquals("00:08", text(editor.getWindow().getDecorView(), R.id.tv_end_time));
    }
}

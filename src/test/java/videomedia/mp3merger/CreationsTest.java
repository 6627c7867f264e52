/*
 * Robolectric tests for MyCreation, which lists the files in the AudioMerger folder, and for the
 * Exit screen. merged writes a generated file and records its length, so that rows can be checked
 * against formatSize and formatDuration. assertRowsShowTheirOwnFiles checks that each row's name,
 * size, length, share target and open target all belong to the same file. That catches rows that
 * show one file's details but act on another. Other tests cover an empty folder, delete
 * confirmation, a second visit, going home, and Exit's ripple-delayed close and more-apps grid.
 */
package videomedia.mp3merger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CreationsTest {

    private File folder;
    /**
     * File name to expected length in ms, filled by merged and read when rows are checked.
     */
    private final HashMap<String, Integer> lengths = new HashMap<String, Integer>();

    @Before
    public void setUp() {
        // The creations folder is AudioMerger under the fresh storage root. It is not created
        // until merged writes into it.
        folder = new File(TestMedia.reset(), "AudioMerger");
    }

    /** A merged file of the given length in seconds, its length known to the media player. */
    private File merged(String name, int seconds) throws Exception {
        File file = TestMedia.sine(new File(folder, name), seconds);
        // The same length is registered for the player and recorded in lengths, so the expected
        // and shown durations agree.
        TestMedia.registerLength(file.getPath(), seconds * 1000);
        lengths.put(name, seconds * 1000);
        return file;
    }

    private MyCreation open() throws Exception {
        MyCreation creations = Robolectric.buildActivity(MyCreation.class).setup().get();
        // The condition is already true, so this only lets the list's queued loading finish before
        // the activity is returned.
        TestMedia.waitFor(() -> true);
        return creations;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Every row shows, shares and opens its own file. */
    private void assertRowsShowTheirOwnFiles(MyCreation creations, int count) {
        ListView list = (ListView) creations.findViewById(R.id.listvideo);
        assertEquals(count, list.getChildCount());
        for (int i = 0; i < count; i++) {
            View row = list.getChildAt(i);
            // The row's name text is resolved inside the folder, and that file must exist.
            File file = new File(folder, text(row, R.id.vidName));
            assertTrue(file.getName(), file.exists());
            assertEquals(FormatUtils.formatSize(file.length()), text(row, R.id.vidSize));
            assertEquals(FormatUtils.formatDuration(lengths.get(file.getName())), text(row, R.id.duration));

            // The scanned paths are snapshotted before sharing. The difference afterwards must be
            // exactly this row's file, so sharing scans its own file and no other.
            Set<String> scanned = new HashSet<String>(ShadowMediaScannerConnection.getSavedPaths());
            row.findViewById(R.id.share).performClick();
            Set<String> shared = new HashSet<String>(ShadowMediaScannerConnection.getSavedPaths());
            shared.removeAll(scanned);
            assertEquals(Collections.singleton(file.getPath()), shared);

            // Tapping a row must start ACTION_VIEW for the same file, typed audio/mpeg.
            list.performItemClick(row, i, i);
            Intent view = shadowOf(creations).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(file.getPath(), view.getData().getPath());
            assertEquals("audio/mpeg", view.getType());
        }
    }

    @Test
    public void creationsListsMergedFilesAndClearsCutClips() throws Exception {
        merged("one.mp3", 1);
        merged("two.mp3", 2);
        // A clip left in AudioCutter must be deleted when the creations screen opens.
        File cut = TestMedia.sine(new File(Environment.getExternalStorageDirectory(), "AudioCutter/clip.mp3"), 1);
        MyCreation creations = open();
        assertRowsShowTheirOwnFiles(creations, 2);
        assertFalse(cut.exists());
    }

    @Test
    public void noFolderShowsNoAudio() throws Exception {
        MyCreation creations = open();
        // With no folder at all, the screen shows the No Audio toast and an empty list.
        assertEquals("No Audio", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) creations.findViewById(R.id.listvideo)).getCount());
    }

    @Test
    public void deleteAsksFirstAndEveryRowLeftShowsItsOwnFile() throws Exception {
        merged("one.mp3", 1);
        merged("two.mp3", 2);
        merged("three.mp3", 3);
        MyCreation creations = open();
        ListView list = (ListView) creations.findViewById(R.id.listvideo);
        File first = new File(folder, text(list.getChildAt(0), R.id.vidName));

        // The negative button keeps the file. The positive one deletes it once queued work has
        // run, and the two rows left must still match their own files.
        list.getChildAt(0).findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(first.exists());

        list.getChildAt(0).findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestMedia.waitFor(() -> true);
        assertFalse(first.exists());
        assertRowsShowTheirOwnFiles(creations, 2);
    }

    @Test
    public void secondVisitShowsEveryFileAsItsOwn() throws Exception {
        merged("one.mp3", 1);
        merged("two.mp3", 2);
        // The first visit is discarded. A file added afterwards must appear on the next visit,
        // with all three rows tied to their own files.
        open();
        merged("three.mp3", 3);
        assertRowsShowTheirOwnFiles(open(), 3);
    }

    @Test
    public void backAndBackArrowReturnHome() throws Exception {
        MyCreation creations = open();
        creations.onBackPressed();
        // Both back paths start Splash1 with CLEAR_TOP, and the two started intents are checked in
        // order.
        creations.findViewById(R.id.back).performClick();
        for (int i = 0; i < 2; i++) {
            Intent home = shadowOf(creations).getNextStartedActivity();
            assertEquals(Splash1.class.getName(), home.getComponent().getClassName());
            assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        }
    }

    private static void tap(View view) {
        // Sends a real touch down and up at the centre, so the view's own touch handling runs,
        // which performClick would skip.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
    }

    @Test
    public void exitClosesTheTaskAfterTheRipple_cancelAndBackArrowClose() throws Exception {
        Exit exit = Robolectric.buildActivity(Exit.class).setup().get();
        // With an empty more-apps list the exit panel shows, the grid is gone, and back does not
        // finish the screen.
        assertEquals(View.VISIBLE, exit.findViewById(R.id.ll_exit).getVisibility());
        assertEquals(View.GONE, exit.findViewById(R.id.gridView1).getVisibility());
        exit.onBackPressed();
        assertFalse(exit.isFinishing());

        View button = exit.findViewById(R.id.set_exit);
        tap(button);
        assertFalse(exit.isFinishing());
        // The tap alone does not finish the screen. The button is drawn up to 100 times to advance
        // the ripple until the activity finishes.
        Canvas canvas = new Canvas(Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 100 && !exit.isFinishing(); i++) button.draw(canvas);
        assertTrue(exit.isFinishing());

        for (int id : new int[]{R.id.set_cancel, R.id.back}) {
            Exit screen = Robolectric.buildActivity(Exit.class).setup().get();
            // Broadcasts are cleared, so the first one recorded comes from this screen. Cancel and
            // the back arrow must both send ACTION_CLOSE and finish.
            shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
            View control = screen.findViewById(id);
            if (id == R.id.back) control.performClick();
            else {
                tap(control);
                for (int i = 0; i < 100 && !screen.isFinishing(); i++) control.draw(canvas);
            }
            assertEquals("ACTION_CLOSE", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void exitShowsMoreAppsAndOpensTheirLinks() {
        // Filling moreAppList before Exit starts hides the exit panel and shows one grid cell per
        // entry, in list order.
        for (String name : new String[]{"First", "Second"}) {
            HashMap<String, String> app = new HashMap<String, String>();
            app.put(Splash1.appNameKey, name);
            app.put(Splash1.appIconKey, "file:///none.png");
            app.put(Splash1.appLinkKey, "https://example.org/" + name);
            Splash1.moreAppList.add(app);
        }
        Exit exit = Robolectric.buildActivity(Exit.class).setup().get();
        GridView grid = (GridView) exit.findViewById(R.id.gridView1);
        assertEquals(View.GONE, exit.findViewById(R.id.ll_exit).getVisibility());
        assertEquals("First", text(grid.getChildAt(0), R.id.appname));
        assertEquals("Second", text(grid.getChildAt(1), R.id.appname));

        // Tapping the second cell must open that entry's own link as ACTION_VIEW.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        Intent link = shadowOf(exit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.org/Second", link.getDataString());
    }
}

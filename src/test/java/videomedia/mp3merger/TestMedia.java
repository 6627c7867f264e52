/*
 * Gives each Robolectric test a known start and real media: reset clears the app's statics and the
 * fake media store, reinstalls Provider and roots external storage at the parent of the app's
 * audio folder. Tests then make MP3s with sine, register their lengths with the shadow
 * MediaPlayer, and list them through setDeviceAudio or setMedia, whose static tables Provider
 * serves on each query.
 */
package videomedia.mp3merger;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import videomedia.mp3merger.utils.FileUtils;
import videomedia.mp3merger.utils.MediaUtils;

/** Test helper: shared state reset, audio made with ffmpeg, and waiting on the main looper. */
public class TestMedia {

    /** Resets the shared state and points external storage at the folder the app's paths use. */
    public static File reset() {
        AppData.selectedPaths.clear();
        AppData.mediaDurations.clear();
        AppData.filePathList.clear();
        AppData.lastOutputPath = null;
        AppData.selectedPath = null;
        Splash1.moreAppList.clear();
        MainActivity.converter = null;
        MyService.taskRemoved = false;
        // The tables are static, so they are emptied here; setMedia must therefore come after
        // reset.
        Provider.COLUMNS.clear();
        Provider.ROWS.clear();
        Robolectric.setupContentProvider(Provider.class, MediaStore.AUTHORITY);
        // This must precede the deletion below, which finds AudioCutter through Environment and
        // would otherwise search the old root.
        File external = new File(MediaUtils.audioDirectory).getParentFile();
        ShadowEnvironment.setExternalStorageDirectory(external.toPath());
        FileUtils.deleteRecursively(MediaUtils.audioDirectory);
        FileUtils.deleteRecursively(Environment.getExternalStorageDirectory() + "/AudioCutter");
        external.mkdirs();
        return external;
    }

    /** Makes an MP3 sine of the given length with ffmpeg. */
    public static File sine(File file, int seconds) throws Exception {
        file.getParentFile().mkdirs();
        // -y overwrites an existing file; lavfi's sine source gives a 440 Hz tone of the given
        // seconds.
        Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "sine=frequency=440:duration=" + seconds, "-acodec", "libmp3lame", file.getPath())
                .redirectErrorStream(true).start();
        // If ffmpeg is not on the PATH, start throws instead.
        assertTrue("ffmpeg failed", p.waitFor() == 0 && file.length() > 0);
        return file;
    }

    /** Tells Robolectric's MediaPlayer the length of a file. */
    public static void registerLength(String path, int ms) {
        // MediaInfo takes the duration in ms and a preparation delay, here 0; it applies to a
        // player whose source is this file Uri.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.fromFile(new File(path))), new ShadowMediaPlayer.MediaInfo(ms, 0));
    }

    /** Idles the main looper until the condition holds, for at most 30 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Idling runs work posted to the main thread, and the time check follows the
            // condition, so a condition met on the last pass still returns.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The device's media store: each query gets a new cursor of the rows set for its address. */
    public static class Provider extends ContentProvider {
        static final Map<Uri, String[]> COLUMNS = new HashMap<Uri, String[]>();
        static final Map<Uri, Object[][]> ROWS = new HashMap<Uri, Object[][]>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (!COLUMNS.containsKey(uri)) return null;
            MatrixCursor cursor = new MatrixCursor(COLUMNS.get(uri));
            // Selection text and sort order are ignored: args {"2"} keeps the row whose first
            // value is 2, and null args keep all rows.
            for (Object[] row : ROWS.get(uri)) {
                // A selection picks rows by their first column.
                if (args == null || String.valueOf(row[0]).equals(args[0])) cursor.addRow(row);
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    public static void setMedia(Uri uri, String[] columns, Object[]... rows) {
        // MatrixCursor.addRow throws if a row's length differs from the column count.
        Provider.COLUMNS.put(uri, columns);
        Provider.ROWS.put(uri, rows);
    }

    /** Sets the device audio: rows of path, display name and length in ms. */
    public static void setDeviceAudio(Object[]... rows) {
        Object[][] full = new Object[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            // Ids count from 1 by position and _size is read from disk now, so {"/a.mp3","a",3000}
            // becomes {1,"/a.mp3","a",size,3000}; a missing file gives size 0.
            full[i] = new Object[]{i + 1, rows[i][0], rows[i][1], new File((String) rows[i][0]).length(), rows[i][2]};
        }
        setMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "_data", "_display_name", "_size", "duration"}, full);
    }
}

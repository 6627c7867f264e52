package videomedia.mp3merger;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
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
        Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "sine=frequency=440:duration=" + seconds, "-acodec", "libmp3lame", file.getPath())
                .redirectErrorStream(true).start();
        assertTrue("ffmpeg failed", p.waitFor() == 0 && file.length() > 0);
        return file;
    }

    /** Tells Robolectric's MediaPlayer the length of a file. */
    public static void registerLength(String path, int ms) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.fromFile(new File(path))), new ShadowMediaPlayer.MediaInfo(ms, 0));
    }

    /** Idles the main looper until the condition holds, for at most 30 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}

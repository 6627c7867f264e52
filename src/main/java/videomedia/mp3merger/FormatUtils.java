/*
 * Turns byte counts and millisecond lengths into display text, and builds the lists that the
 * browser and creations screens show. The two device queries ask the media store for rows newest
 * first. They copy each row's columns into a MediaItem or MediaInfo and close the cursor before
 * returning. getVideoList runs one extra thumbnail query for every video row. The folder variant
 * of getAudioList reads the file system directly, for folders such as audioPath.
 */
package videomedia.mp3merger;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import videomedia.mp3merger.media.info.MediaInfo;
import videomedia.mp3merger.media.info.MediaItem;
import videomedia.mp3merger.utils.MediaUtils;

/**
 * Formatting and media listing helpers shared by the screens.
 */
public class FormatUtils {

    /** The folder of merged files, which My Creations lists. */
    public static String audioPath = MediaUtils.audioDirectory;

    /**
     * Each unit is 1024 times the one before it. The last entry caps the loop, so larger sizes
     * stay in GB: for example, 2^42 bytes shows as "4096.0 GB".
     */
    private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB"};

    /**
     * Number and unit are split by one space, for example "1.5 MB"; callers may strip it.
     */
    public static String formatSize(long bytes) {
        // Below 1024 the count stays in whole bytes with no decimal, so 512 gives "512 B".
        if (bytes < 1024) return bytes + " " + SIZE_UNITS[0];
        double size = bytes;
        int unit = 0;
        // For example, 1572864 bytes divides twice, to 1536 and then 1.5, leaving unit 2 and
        // giving "1.5 MB".
        while (size >= 1024 && unit < SIZE_UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        // Locale.US keeps the decimal separator a dot whatever the device locale is.
        return String.format(Locale.US, "%.1f %s", size, SIZE_UNITS[unit]);
    }

    /**
     * Formats a length in ms as "mm:ss".
     */
    public static String formatDuration(long ms) {
        // Integer division drops leftover milliseconds, and minutes never roll into hours. So
        // 61000 gives "01:01" and 3725000 gives "62:05".
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String fileName(String path) {
        return new File(path).getName();
    }

    /**
     * An unreadable file makes MediaPlayer.create return null, and the NullPointerException that
     * follows is left to the caller.
     */
    public static String getDuration(Context context, String path) {
        // MediaPlayer.create returns a prepared player, so this blocks the calling thread while
        // the file is opened. The player is released as soon as its length has been read.
        MediaPlayer player = MediaPlayer.create(context, Uri.fromFile(new File(path)));
        int duration = player.getDuration();
        player.release();
        return formatDuration(duration);
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The paths of the folder's entries, in listFiles() order; empty when the folder is missing.
     */
    public static ArrayList<String> getAudioList(String folder) {
        ArrayList<String> paths = new ArrayList<String>();
        // listFiles returns null for a missing or unreadable folder, and the check turns that into
        // an empty list. Subfolders are listed like files.
        File[] files = new File(folder).listFiles();
        if (files != null) {
            for (File file : files) {
                paths.add(file.getPath());
            }
        }
        return paths;
    }

    /**
     * Device audio, newest first. size holds the size in bytes and duration the length in ms;
     * path and album hold the file path.
     */
    public static ArrayList<MediaItem> getAudioList(Context context) {
        ArrayList<MediaItem> items = new ArrayList<MediaItem>();
        String[] columns = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE};
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Audio.Media.DATE_ADDED + " DESC");
        // A null cursor, meaning the provider gave no answer, yields an empty list instead of an
        // error.
        if (cursor == null) return items;
        while (cursor.moveToNext()) {
            MediaItem item = new MediaItem();
            // getColumnIndexOrThrow throws if a requested column is absent from the cursor.
            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
            item.setPath(path);
            item.setAlbum(path);
            item.setName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)));
            item.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE)));
            item.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)));
            items.add(item);
        }
        cursor.close();
        return items;
    }

    /**
     * Device video, newest first. size holds the size in bytes, duration the length in ms, and
     * artist the path of the thumbnail image where the media store has one.
     */
    public static ArrayList<MediaInfo> getVideoList(Context context) {
        ArrayList<MediaInfo> items = new ArrayList<MediaInfo>();
        String[] columns = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE};
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        if (cursor == null) return items;
        while (cursor.moveToNext()) {
            MediaInfo info = new MediaInfo();
            info.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
            info.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE)));
            info.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)));
            info.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)));
            // The thumbnail query runs on the caller's thread for each video. A video with no
            // thumbnail row gets a null artist.
            info.setArtist(getVideoThumbnail(context, cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID))));
            items.add(info);
        }
        cursor.close();
        return items;
    }

    /**
     * Returns the DATA path of the first thumbnail row whose VIDEO_ID matches, or null when the
     * query returns no cursor or no rows. The id is passed as a selection argument, not spliced
     * into the SQL.
     */
    private static String getVideoThumbnail(Context context, long videoId) {
        String thumbnail = null;
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Thumbnails.DATA}, MediaStore.Video.Thumbnails.VIDEO_ID + " = ?",
                new String[]{String.valueOf(videoId)}, null);
        if (cursor == null) return null;
        if (cursor.moveToFirst()) thumbnail = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
        cursor.close();
        return thumbnail;
    }
}

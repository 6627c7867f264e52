/*
 * Static Android helpers for time parsing and formatting, file names and extensions, content URIs,
 * and intents that open audio, the store listing, a ringtone editor or the media scanner.
 */
package videomedia.mp3merger.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Class for media related utilities that can be used from anywhere
 */
public class MediaUtils {
	public static final String audioDirectory = Environment.getExternalStorageDirectory() + "/AudioMerger";
	/**
	 * Characters that are not allowed in file names
	 */
	static final String[] invalidFileChars = {"|", "/", "\\", "?", "*", "<", "\"", ":", ">"};

	/**
	 * Parses a clock value as a time on 1970-01-01 in UTC, so the result is its length in
	 * milliseconds; with pattern 'mm:ss', '01:30' gives 90000. Returns -1 if parsing fails.
	 */
	public static long parseTimeMillis(String timeFormat, String value) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd " + timeFormat);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		long ms = -1;
		try {
			value = "1970-01-01 " + value;
			ms = sdf.parse(value).getTime();
		} catch (ParseException e) {
			Log.i("time message", e.getMessage());
		}
		return ms;
	}

	public static Uri getFileUri(File file, Context context) {
		if (file == null) return null;

		Uri fileUri;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
			fileUri = Uri.fromFile(file);
		else
			fileUri = FileProvider.getUriForFile(context, "", file);


		return fileUri;
	}

	/**
	 * Formats a millisecond length as HH:mm:ss.SS. SimpleDateFormat works in the default time
	 * zone, so its raw offset is subtracted first; 90500 gives '00:01:30.500'. Lengths of a day or
	 * more wrap around. Returns null on error.
	 */
	public static String formatDuration(long millis) {
		String time = null;
		try {


			SimpleDateFormat sdf = new SimpleDateFormat(
					"HH:mm:ss.SS", Locale.ENGLISH);
			time = sdf.format(millis - TimeZone.getDefault().getRawOffset());

		} catch (Exception e) {
		}
		return time;
	}

	/**
	 * Applies the same offset adjustment as formatDuration, with the caller's pattern and the
	 * default locale.
	 */
	public static String formatTime(String timeFormat, long dateMillis) {
		String time = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(timeFormat, Locale.getDefault());
			time = sdf.format(dateMillis - TimeZone.getDefault().getRawOffset());
		} catch (Exception e) {
		}
		return time;
	}


	/**
	 * Looking up the package succeeds only if it is installed; NameNotFoundException means it is
	 * not.
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * filename must be non-null; any one of the listed characters makes it invalid.
	 */
	public static boolean isValidFileName(String filename) {
		for (String invalid : invalidFileChars) {
			if (filename.contains(invalid))
				return false;
		}

		return true;
	}

	/**
	 * Get File extension with dot
	 *
	 * @param filePath with or without extension
	 * @return the extension including the dot, an empty string if there is none, or null for a null path
	 */
	public static String getFileExtension(String filePath) {
		if (filePath == null) return null;


		// Uses the last dot, so 'archive.tar.gz' gives '.gz'.
		int extensionPos = filePath.lastIndexOf(".");


		if (extensionPos >= 0) {

			return filePath.substring(extensionPos);

		}

		return "";
	}

	public static void openInMarket(Context context, String packageName) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
			intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
			// NEW_TASK lets this start an activity from a non-activity context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception anfe) {
			// If the store app can't be opened, falls back to the store's web page.
			openInBrowser(context, packageName);
		}
	}

	public static void openInBrowser(Context context, String packageName) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
					"https://play.google.com/store/apps/details?id=" + packageName));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception f) {
			f.printStackTrace();
		}
	}

	public static Intent createAudioIntent(Context context, String path) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);


		// Get URI of the audio file
		Uri uri = MediaUtils.getFileUri(new File(path), context);

		// A wildcard audio type lets any installed audio player take the intent.
		String mime = "audio/*";

		// view the audio file
		intent.setDataAndType(uri, mime);

		return intent;
	}
	public static void openRingtoneEditor(Context context, String path) {

		try {
			Uri uri = Uri.parse(path);

			Intent intent = new Intent(
					Intent.ACTION_EDIT,
					uri);

			intent.putExtra("was_get_content_intent", false);
			intent.setClassName("", "");
			context.startActivity(intent);
		} catch (Exception ex) {
			Log.e("Ringtone", "Couldn't start editor");
		}
	}
	public static void scanMediaFile(Context context, String path)
	{
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		// Asks the media scanner to index the file so other apps can see it.
		intent.setData(Uri.fromFile(new File(path)));
		context.sendBroadcast(intent);
	}
}

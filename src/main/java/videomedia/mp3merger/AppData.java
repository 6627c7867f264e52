/*
 * Holds static state that every screen reads and writes directly, so a merge list built in one
 * activity is still there in the next within the same process. selectedPaths and mediaDurations
 * are always appended together, so one index refers to the same clip in both.
 */
package videomedia.mp3merger;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

/**
 * State shared between the screens.
 */
public class AppData {

    /** The clips to merge, in merge order. */
    public static ArrayList<String> selectedPaths = new ArrayList<String>();
    /** The clips' lengths in ms, in the same order as selectedPaths. */
    public static ArrayList<Long> mediaDurations = new ArrayList<Long>();
    /** The last clip written by MusicEdit. */
    public static String lastOutputPath;
    public static ArrayList<String> filePathList = new ArrayList<String>();
    public static String selectedPath;
    public static String selectedAudioJson;
    public static String pickedAudioJson;
    public static int listMode;
    /**
     * Both ad unit ids start empty, and nothing here assigns them.
     */
    public static String adUnitId = "";
    public static String interstitialAdUnitId = "";

    /**
     * Ads are shown only when a network is connected or connecting.
     */
    public static boolean shouldShowAds(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo returns null and this gives false instead
        // of throwing.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
}

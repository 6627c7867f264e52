// Stand-in for the ad service's video controller (not rebuilt): there is never a video.
package com.google.android.gms.ads;

public class VideoController {
    /**
     * Drops the callbacks; onVideoEnd never fires.
     */
    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    /** Whether the ad has video content: never. */
    public boolean hasVideoContent() {
        return false;
    }

    public static abstract class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}

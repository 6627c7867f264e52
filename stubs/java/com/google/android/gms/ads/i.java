// Stand-in for the ad service's video controller (not rebuilt): there is never a video.
package com.google.android.gms.ads;

public class i {
    public void a(a callbacks) {
    }

    /** Whether the ad has video content: never. */
    public boolean a() {
        return false;
    }

    public static abstract class a {
        public void a() {
        }
    }
}

// Stand-in for the ad service's video options (not rebuilt).
package com.google.android.gms.ads;

public class j {
    public static class a {
        public a a(boolean startMuted) {
            return this;
        }

        public j a() {
            return new j();
        }
    }
}

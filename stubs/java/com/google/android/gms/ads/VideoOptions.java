// Stand-in for the ad service's video options (not rebuilt).
package com.google.android.gms.ads;

public class VideoOptions {
    public static class Builder {
        /**
         * Ignored, unlike the real builder.
         */
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}

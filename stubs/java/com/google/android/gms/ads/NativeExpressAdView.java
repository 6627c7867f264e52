// Stand-in for the ad service's native ad view (not rebuilt): it stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeExpressAdView extends FrameLayout {
    private final VideoController videoController = new VideoController();

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoController getVideoController() {
        return videoController;
    }

    public void setVideoOptions(VideoOptions options) {
    }

    public void setAdListener(AdListener listener) {
    }

    /**
     * Fetches nothing; the real view requests and shows an ad.
     */
    public void loadAd(AdRequest request) {
    }
}

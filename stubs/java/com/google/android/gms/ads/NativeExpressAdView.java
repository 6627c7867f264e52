// Stand-in for the ad service's native ad view (not rebuilt): it stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeExpressAdView extends FrameLayout {
    private final i videoController = new i();

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public i getVideoController() {
        return videoController;
    }

    public void setVideoOptions(j options) {
    }

    public void setAdListener(a_2 listener) {
    }

    public void a(c_2 request) {
    }

    public void loadAd(AdRequest request) {
    }
}

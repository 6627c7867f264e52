// Stand-in for the ad service's interstitial ad (not rebuilt): it never loads, so it never shows.
package com.google.android.gms.ads;

import android.content.Context;

public class h {
    public h(Context context) {
    }

    public void a(String adUnitId) {
    }

    public void a(c_2 request) {
    }

    public void a(a_2 listener) {
    }

    /** Whether an ad has loaded: never. */
    public boolean a() {
        return false;
    }

    public void b() {
    }
}

// Stand-in for the ad service's ad listener (not rebuilt): the stand-ins never call it.
package com.google.android.gms.ads;

public abstract class a_2 {
    public void a() {
    }

    public void a(int errorCode) {
    }
}

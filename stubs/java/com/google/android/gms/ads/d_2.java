// Stand-in for the ad service's ad size (not rebuilt).
package com.google.android.gms.ads;

public class d_2 {
    public static final d_2 g = new d_2();
}

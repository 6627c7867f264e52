// Stand-in for the ad service's ad request (not rebuilt): no ad is ever loaded.
package com.google.android.gms.ads;

public class c_2 {
    public static final String a_4 = "emulator";

    public static class a {
        public a b(String testDevice) {
            return this;
        }

        public c_2 a() {
            return new c_2();
        }
    }
}

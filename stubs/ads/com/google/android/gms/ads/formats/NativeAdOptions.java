// Stand-in for the ads SDK (not rebuilt here): just the members the app calls; it loads and shows no ad.
package com.google.android.gms.ads.formats;

public class NativeAdOptions {
    public static class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}

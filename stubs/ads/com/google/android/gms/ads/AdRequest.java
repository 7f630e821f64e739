// Stand-in for the ads SDK (not rebuilt here): just the members the app calls; it loads and shows no ad.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

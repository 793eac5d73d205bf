// Stand-in for the Google Mobile Ads SDK (not the real SDK; ads never fill).
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

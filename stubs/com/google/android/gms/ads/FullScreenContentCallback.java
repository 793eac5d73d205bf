// Stand-in for the Google Mobile Ads SDK (not the real SDK; ads never fill).
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdClicked() {
    }

    public void onAdShowedFullScreenContent() {
    }
}

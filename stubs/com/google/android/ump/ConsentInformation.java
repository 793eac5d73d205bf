// Stand-in for the Google User Messaging Platform SDK (not the real SDK; ads never fill).
package com.google.android.ump;

public interface ConsentInformation {

    boolean canRequestAds();
}

// Stand-in for the Google User Messaging Platform SDK (not the real SDK; ads never fill).
package com.google.android.ump;

import android.content.Context;

/** There is no consent form in the stand-in, so ads may always be requested. */
public final class UserMessagingPlatform {

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation() {
            @Override
            public boolean canRequestAds() {
                return true;
            }
        };
    }
}

// Stand-in for Firebase Analytics (no Firebase service is reachable here): a no-op that
// records and sends nothing. Written from this project's calls only.

package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** Does nothing. */
    public void logEvent(String name, Bundle params) {
    }
}

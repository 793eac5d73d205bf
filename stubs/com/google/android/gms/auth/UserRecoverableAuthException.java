// Stand-in for Google Play services sign-in (not the real service): a token request the user can
// fix through the screen started by getIntent(). The stand-in token source never throws it; it
// exists because GoogleAccountCredential catches it and wraps it in UserRecoverableAuthIOException.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}

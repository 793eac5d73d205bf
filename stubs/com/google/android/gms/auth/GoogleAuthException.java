// Stand-in for Google Play services sign-in (not the real service): a token request failed.
// Referenced by google-api-client-android's GoogleAccountCredential.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}

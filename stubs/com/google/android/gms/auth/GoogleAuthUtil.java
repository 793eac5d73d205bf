// Stand-in for Google Play services sign-in (not the real service): OAuth tokens for
// google-api-client-android's GoogleAccountCredential, which calls exactly
// getToken(Context, String accountName, String scope) and clearToken(Context, String).
//
// Token format: "standin-token:" + accountName, e.g. "standin-token:user@example.com". It is
// deterministic, holds no secret and ignores the scope; requests carry it as
// "Authorization: Bearer standin-token:<account name>". A real Google server rejects it; only the
// local Drive replacement accepts it. No AccountManager lookup is made, so the account does not
// have to exist on the device.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
    private static final String TOKEN_PREFIX = "standin-token:";

    private GoogleAuthUtil() {}

    /** Throws GoogleAuthException when no account name is given (no account selected). */
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        if (accountName == null || accountName.isEmpty()) {
            throw new GoogleAuthException("No account selected");
        }
        return TOKEN_PREFIX + accountName;
    }

    /** Nothing is cached, so there is nothing to clear. */
    public static void clearToken(Context context, String token) throws GoogleAuthException, IOException {
    }
}

// Stand-in for Google Play services sign-in (not the real service): a signed-in account with the
// scopes granted to it when this object was made.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInAccount {
    /** Account type of Google accounts in Android's AccountManager. */
    static final String ACCOUNT_TYPE = "com.google";

    private final String email;
    private final String displayName;
    final Set<String> grantedScopes;

    GoogleSignInAccount(String email, String displayName, Set<String> grantedScopes) {
        this.email = email;
        this.displayName = displayName;
        this.grantedScopes = new LinkedHashSet<>(grantedScopes);
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The account to hand to GoogleAccountCredential.setSelectedAccount; null without an e-mail. */
    public Account getAccount() {
        return email == null ? null : new Account(email, ACCOUNT_TYPE);
    }
}

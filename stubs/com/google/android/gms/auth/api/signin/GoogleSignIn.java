// Stand-in for Google Play services sign-in (not the real service). No Google server is asked:
//
// - The sign-in screen (GoogleSignInClient.getSignInIntent(), action
//   "com.google.android.gms.auth.standin.SIGN_IN") must hand back an Intent whose extra
//   "authAccount" (AccountManager.KEY_ACCOUNT_NAME) is the e-mail; an optional "displayName" extra
//   names the user (the e-mail is used otherwise). getSignedInAccountFromIntent signs that account
//   in with the scopes "email" and "profile"; a null Intent or a missing e-mail gives a failed Task
//   with ApiException 12501 (sign-in cancelled).
// - The signed-in account (e-mail, name, granted scopes) is kept in the SharedPreferences file
//   "gms_signin_standin" until GoogleSignInClient.signOut().
// - requestPermissions grants the scopes at once and then starts the permission screen (action
//   "com.google.android.gms.auth.standin.GRANT_PERMISSIONS", extras "authAccount" and "scopes")
//   for a result, so the caller's onActivityResult still runs with the request code once the
//   screen returns, whatever it returns.
// - SignInActivity is a plain form of both screens, declared in the app's manifest.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public final class GoogleSignIn {
    private static final String PREFS = "gms_signin_standin";
    private static final String ACTION_GRANT = "com.google.android.gms.auth.standin.GRANT_PERMISSIONS";
    private static Context lastContext;

    private GoogleSignIn() {}

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        remember(context);
        return new GoogleSignInClient(context);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return load(context);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        TaskCompletionSource<GoogleSignInAccount> source = new TaskCompletionSource<>();
        String email = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (email == null || email.isEmpty()) {
            source.setException(new ApiException(12501, "Sign-in cancelled: no account returned"));
            return source.getTask();
        }
        String name = data.getStringExtra("displayName");
        Set<String> scopes = new LinkedHashSet<>(Arrays.asList("email", "profile"));
        Context context = context(null);
        GoogleSignInAccount previous = context == null ? null : load(context);
        if (previous != null && email.equals(previous.getEmail())) scopes.addAll(previous.grantedScopes);
        GoogleSignInAccount account = new GoogleSignInAccount(email, name == null ? email : name, scopes);
        if (context != null) save(context, account);
        source.setResult(account);
        return source.getTask();
    }

    /** True when all scopes are granted to the account, now or when it was signed in. */
    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        if (account == null) return false;
        Set<String> granted = new HashSet<>(account.grantedScopes);
        Context context = context(null);
        GoogleSignInAccount current = context == null ? null : load(context);
        if (current != null && current.getEmail().equals(account.getEmail())) granted.addAll(current.grantedScopes);
        for (Scope scope : scopes) {
            if (!granted.contains(scope.getScopeUri())) return false;
        }
        return true;
    }

    public static void requestPermissions(Activity activity, int requestCode, GoogleSignInAccount account, Scope... scopes) {
        remember(activity);
        String[] uris = new String[scopes.length];
        for (int i = 0; i < scopes.length; i++) uris[i] = scopes[i].getScopeUri();
        if (account != null) {
            account.grantedScopes.addAll(Arrays.asList(uris));
            GoogleSignInAccount current = load(activity);
            if (current != null && current.getEmail().equals(account.getEmail())) {
                current.grantedScopes.addAll(Arrays.asList(uris));
                save(activity, current);
            }
        }
        Intent intent = new Intent(ACTION_GRANT).putExtra("scopes", uris);
        if (account != null) intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, account.getEmail());
        activity.startActivityForResult(intent, requestCode);
    }

    static GoogleSignInAccount load(Context context) {
        SharedPreferences prefs = prefs(context);
        String email = prefs.getString("email", null);
        if (email == null) return null;
        return new GoogleSignInAccount(email, prefs.getString("displayName", email),
                prefs.getStringSet("scopes", new HashSet<>()));
    }

    static void clear(Context context) {
        prefs(context).edit().clear().commit();
    }

    private static void save(Context context, GoogleSignInAccount account) {
        prefs(context).edit()
                .putString("email", account.getEmail())
                .putString("displayName", account.getDisplayName())
                .putStringSet("scopes", new HashSet<>(account.grantedScopes))
                .commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context(context).getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void remember(Context context) {
        if (context != null) lastContext = context.getApplicationContext();
    }

    /** The given context, else the running Application, else the last context seen. */
    private static Context context(Context given) {
        if (given != null) {
            remember(given);
            return given;
        }
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (app != null) return (Context) app;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
        return lastContext;
    }
}

// Stand-in for Google Play services sign-in (not the real service): starts the sign-in screen and
// reads or clears the account remembered by GoogleSignIn.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class GoogleSignInClient {
    /** Action of the sign-in screen's intent; see GoogleSignIn for the result it must return. */
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.standin.SIGN_IN";

    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    /**
     * Completes at once with the remembered account. Without one the Task is returned pending and
     * fails (ApiException 4, sign-in required) on the main looper, as a real silent sign-in that
     * has to ask the server does; callers that read getResult() after isComplete() never see it.
     */
    public Task<GoogleSignInAccount> silentSignIn() {
        TaskCompletionSource<GoogleSignInAccount> source = new TaskCompletionSource<>();
        GoogleSignInAccount account = GoogleSignIn.load(context);
        if (account != null) {
            source.setResult(account);
        } else {
            new Handler(Looper.getMainLooper()).post(
                    () -> source.setException(new ApiException(4, "Sign-in required")));
        }
        return source.getTask();
    }

    /** Forgets the account and its granted scopes. */
    public Task<Void> signOut() {
        GoogleSignIn.clear(context);
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }
}

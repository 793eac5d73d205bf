// Stand-in for Google Play services sign-in (not the real service): the account screen and the
// consent screen that Play services shows. The app's manifest declares it for the actions of
// GoogleSignInClient.getSignInIntent() ("com.google.android.gms.auth.standin.SIGN_IN": the user
// types the e-mail of the account, handed back as "authAccount") and of
// GoogleSignIn.requestPermissions ("com.google.android.gms.auth.standin.GRANT_PERMISSIONS": shows
// the account and the scopes asked for; GoogleSignIn has granted them already). Its views are
// made in code with framework ids: the e-mail field android:id/edit, the buttons android:id/button1
// (Sign in / Allow) and android:id/button2 (Cancel).
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SignInActivity extends Activity {
    private EditText email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean signIn = GoogleSignInClient.ACTION_SIGN_IN.equals(getIntent().getAction());
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(this);
        title.setId(android.R.id.title);
        title.setTextSize(22);
        title.setText(signIn ? "Sign in with Google" : "Allow access to your Google Account");
        layout.addView(title);

        TextView message = new TextView(this);
        message.setId(android.R.id.message);
        message.setPadding(0, pad / 2, 0, pad / 2);
        if (signIn) {
            message.setText("Choose the account the app may use.");
        } else {
            StringBuilder text = new StringBuilder(String.valueOf(getIntent().getStringExtra(AccountManager.KEY_ACCOUNT_NAME)))
                    .append("\nThe app asks for:");
            String[] scopes = getIntent().getStringArrayExtra("scopes");
            if (scopes != null) {
                for (String scope : scopes) text.append("\n").append(scope);
            }
            message.setText(text);
        }
        layout.addView(message);

        if (signIn) {
            email = new EditText(this);
            email.setId(android.R.id.edit);
            email.setHint("E-mail");
            email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            layout.addView(email, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        Button ok = new Button(this);
        ok.setId(android.R.id.button1);
        ok.setText(signIn ? "Sign in" : "Allow");
        ok.setOnClickListener(v -> {
            if (!signIn) {
                setResult(RESULT_OK);
                finish();
            } else if (!Patterns.EMAIL_ADDRESS.matcher(email.getText().toString().trim()).matches()) {
                email.setError("Enter the e-mail of a Google Account");
            } else {
                setResult(RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email.getText().toString().trim()));
                finish();
            }
        });
        layout.addView(ok);

        Button cancel = new Button(this);
        cancel.setId(android.R.id.button2);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        layout.addView(cancel);
        setContentView(layout);
    }
}

/*
 * Resets the diary password by e-mail. Pressing send checks that the typed address is non-empty,
 * well formed and equal, ignoring case, to the address stored in DiaryStore. If a Wi-Fi or mobile
 * connection is up, a new key from Utils.getRandomPIN is posted to the reset server through
 * Volley. Only a reply containing SUCCESS stores that key as the new password, and both outcomes
 * end in an alert whose OK button finishes the activity. The progress dialog shown during the
 * request also tells showAlert whether the activity is still alive.
 */
package com.cyveno.diary;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.HashMap;
import java.util.Map;

public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener {


    private ProgressDialog mProgressDlg;
    private String mServerUrl = "https://www.diaryserver.example/webserver/drypswdreset.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default address is passed through Utils.resetServerUrl, and requests go to whatever
        // it returns.
        mServerUrl = Utils.resetServerUrl(this, mServerUrl);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.forgot_password_layout);
        mProgressDlg = new ProgressDialog(this);
        mProgressDlg.setMessage("Sending new password to your e-mail");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        init();

        addInset();
    }


    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog window from outliving the activity. Nulling the field
        // makes later response callbacks skip both the dismissal and showAlert.
        if ( mProgressDlg != null && mProgressDlg.isShowing() ) {
            mProgressDlg.dismiss();
        }
        mProgressDlg = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void init() {
        Button button = (Button) findViewById(R.id.fp_password_send_button);
        button.setOnClickListener(this);
        button = (Button) findViewById(R.id.fp_password_cancel_button);
        button.setOnClickListener(this);
    }

    /**
     *
     * @return true -> success false -> error
     */
    private boolean verifyEmails(StringBuffer errorMsg) {
        // The checks run in order and stop at the first failure, which marks the field or shows a
        // toast. Blank or whitespace-only input fails before the format check, and a null stored
        // address never matches.
        DiaryStore store = new DiaryStore(this);
        String email = store.getPasswordEmail();

        EditText field = (EditText) findViewById(R.id.fp_email_field);
        String entered = field.getText().toString();

        if(TextUtils.isEmpty(entered) || TextUtils.isEmpty(entered.trim())) {
            field.setError("Cannot be empty");
            return false;
        }
        entered = entered.trim();
        if(!Utils.isValidEmail(entered)) {
            field.setError("Invalid e-mail");
            return false;
        }

        boolean verified = false;

        if(email != null && email.equalsIgnoreCase(entered)) {
            verified = true;
        }
        if(!verified) {
            Toast.makeText(this, "This e-mail address is not verified!", Toast.LENGTH_SHORT).show();
        }
        return verified;
    }

    private void sendKey() {
        if(isNetworkAvailable()) {
            EditText field = (EditText) findViewById(R.id.fp_email_field);
            // The field is read and trimmed again; on the click path it has already passed
            // verifyEmails.
            String email = field.getText().toString().trim();
            if(Utils.isValidEmail(email)) {
                // The key lives only in the request callbacks until the server confirms; saveKey
                // runs later, in onResponse.
                String key = Utils.getRandomPIN();
                sendEmail(email, key);
            } else {
                field.setError("Invalid e-mail");
            }
        } else {
            showAlert("No Internet", "Please check your internet settings.\nInternet connection is required to send the password to your e-mail address.", false, android.R.drawable.ic_dialog_alert);
        }
    }

    public boolean isNetworkAvailable() {
        // Only the Wi-Fi and mobile network types are checked, Wi-Fi first. A null
        // ConnectivityManager counts as no network.
        boolean hasNetwork = false;
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            NetworkInfo wifiOrEtherNetInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            hasNetwork = (wifiOrEtherNetInfo != null && wifiOrEtherNetInfo.isConnected());
            if (!hasNetwork) {
                NetworkInfo netInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                hasNetwork = (netInfo != null && netInfo.isConnected());
            }
        }
        return hasNetwork;
    }

    private void saveKey(String key) {
        DiaryStore store = new DiaryStore(this);
        store.persistPassword(key);
    }

    @Override
    public void onClick(View v) {
        // The local check comes first, so an address that doesn't match never reaches the network
        // check or the server.
        if(v.getId() == R.id.fp_password_send_button) {
            StringBuffer errorMessage = new StringBuffer();
            if(verifyEmails(errorMessage)) {
                sendKey();
            }
        } else if(v.getId() == R.id.fp_password_cancel_button) {
            finish();
        }
    }

    private void showAlert(String title, String message, final boolean isFinish, int iconRes ) {
        // mProgressDlg is null only after onDestroy, so no dialog is built for a destroyed
        // activity.
        if ( mProgressDlg != null ) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setMessage(message).setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (isFinish) {
                                finish();
                            }
                        }
                    });
            if(!TextUtils.isEmpty(title)) {
                builder.setTitle(title);
            }
            builder.setIcon(iconRes);
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    private void sendEmail(final String email, final String key) {
        mProgressDlg.show();
        // The progress dialog stays up until one of the two listeners dismisses it.
        StringRequest request = new StringRequest(Request.Method.POST, mServerUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (mProgressDlg != null) {
                    mProgressDlg.dismiss();
                }

                boolean sent = false;

                // A null or empty reply counts as failure, and a reply containing SUCCESS anywhere
                // in its text counts as success.
                if(!TextUtils.isEmpty(response)) {
                    if(response.contains("SUCCESS")) {
                        sent = true;
                    } else {
                        sent = false;
                    }

                }

                if(sent) {

                    // The local password changes only after the server reports success, so a
                    // failed send leaves the old password working.
                    saveKey(key);

                    showAlert("Congratulations", "You password has been reset successfully!\nWe have sent a new password to your e-mail adress. " +
                            "Please use that to log-in to the Diary", true, android.R.drawable.ic_dialog_email);
                } else {
                    showAlert("Sorry", "Could not send new password to your e-mail! Please try again later", true, android.R.drawable.ic_dialog_alert);
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (mProgressDlg != null) {
                    mProgressDlg.dismiss();
                }
                // Timeouts, HTTP errors and connection failures all end here with the same message
                // as a failed reply.
                showAlert("Sorry", "Could not send new password to your e-mail! Please try again later", true, android.R.drawable.ic_dialog_alert);
            }
        }
        ) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // Sent as form fields: the command name, the trimmed address and the new key.
                map.put("command", "forgotPassword");
                map.put("email", email);
                map.put("key", key);
                return map;
            }
        };
        // One attempt with a 180000 ms (three-minute) timeout and zero retries, so Volley never
        // resends the same key on its own.
        request.setRetryPolicy(new DefaultRetryPolicy(180000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        SingletonRequestQueue.getInstance(getApplication()).addToRequestQueue(request);
    }
}

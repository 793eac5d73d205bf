/*
 * Lets the user register a recovery e-mail address and prove they own it by typing back a PIN that
 * a remote server mails to it. The Done button validates the address, checks connectivity,
 * generates a random PIN and sends address and PIN in a GET request. Only when the reply contains
 * "SUCCESS" are the PIN and address stored in default preferences under "verifyKey" and
 * "verifyEmail", with the verified flag cleared. The verify button later compares the typed key
 * with that stored PIN and, on a match, erases it, saves the address to DiaryStore, marks it
 * verified and returns RESULT_OK carrying the "set_password" extra it was started with. An account
 * picker can fill the address field instead of typing.
 */
package com.cyveno.diary;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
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

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class PasswordRecoveryActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Read by createEmailPicker's click handler, which looks up the tapped row index here, so it
	 * must hold the same items in the same order as the list given to that method.
	 */
	ArrayList<String> mEmails;
	EditText passEmailField;
    private ProgressDialog mProgressDlg;
    /**
     * Template with two %s slots, filled in order by sendEmail with the URL-encoded e-mail and
     * key; setupViews passes it through Utils.resetServerUrl before any use.
     */
    private String mServerUrl = "https://www.diaryserver.example/webserver/drypswdreset.php?command=emailVerify&email=%s&key=%s"; 
    EditText mKeyText;
    /**
     * Copied from the launching intent and echoed back in the result so the caller can tell
     * whether it asked for a password to be set next.
     */
    boolean mSetpassword = false;
    /**
     * Toggled by onResume and onPause so showAlert skips dialogs when a network reply arrives
     * while the screen is not in the foreground.
     */
    boolean mIsActivityActive = true;
    
    public static final int REQUEST_ACCOUNT_PICK = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupViews();
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
        case android.R.id.home:
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
    	super.finish();
    }
    
    @Override
    protected void onResume() {
    	mIsActivityActive = true;
    	super.onResume();
    }

    @Override
    protected void onPause() {
    	mIsActivityActive = false;
    	super.onPause();
    }

    
    private void setupViews() {
    	// Keeps the keyboard hidden when the screen first opens.
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    	Intent intent = getIntent();
    	mSetpassword = intent.getBooleanExtra("set_password", false);
		mServerUrl = Utils.resetServerUrl(this, mServerUrl);
		setContentView(R.layout.password_recovery_options_layout);
		setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		addInset();
		mProgressDlg = new ProgressDialog(this);
		// Non-cancelable, so it stays up while the request is pending; only the response and error
		// callbacks dismiss it.
		mProgressDlg.setCancelable(false);
		mProgressDlg.setMessage("Sending verification key to your e-mail address...");
		mKeyText = (EditText)findViewById(R.id.key);
		passEmailField = (EditText)findViewById(R.id.diary_password_email_field);
		findViewById(R.id.verify_key).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
	    		verifyKey();
				
			}
		});
		
		TextView statusView = (TextView)findViewById(R.id.diary_password_email_verify_status);		
		findViewById(R.id.diary_password_recovery_cancel_button).setOnClickListener(this);
		findViewById(R.id.diary_password_recovery_done_button).setOnClickListener(this);
		DiaryStore ds = new DiaryStore(this);
		String previousEmail =  ds.getPasswordEmail();
		// A stored address made only of whitespace is treated as none.
		if(!TextUtils.isEmpty(previousEmail) && !TextUtils.isEmpty(previousEmail.trim())) {
			passEmailField.setText(previousEmail);
		}
		// The status text reflects the stored flag, which sendEmail clears on every successful
		// send and verifyKey sets on a match.
		if(ds.getEmailVerificationStatus()) {
			statusView.setText(getString(R.string.email_vrified));
		} 
		else statusView.setText(getString(R.string.email_not_vrified));
		findViewById(R.id.select_email).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				createAccountPicker();
			}
		});
		

    }
    
    void createEmailPicker(ArrayList<String> emailIds) {
    	// Rows are filled from emailIds, but a tap resolves its index against mEmails.
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_multichoice);
    	for (String id : emailIds) {
    	    adapter.add(id);
    	}
    	MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
    	builder.setTitle(getString(R.string.select_email));

    	builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int which) {
    	        passEmailField.setText(mEmails.get(which));
    	    }
    	});
    	builder.show();
    }
    
    @Override    
    public void onClick(View v) {
    	// The address is trimmed before validation; an invalid one only sets a field error and
    	// sends nothing.
    	if(v.getId() == R.id.diary_password_recovery_done_button) {

    		String email = passEmailField.getText().toString().trim();
    		if (!Utils.isValidEmail(email)) {
				passEmailField.setError("Invalid e-mail address");
				return;
			}
    		proceedForVerification(email);
    	}else if(v.getId() == R.id.diary_password_recovery_cancel_button) {
    		finish();
    	}
    }

    private void proceedForVerification(String email) {
    	// A new PIN is generated on every attempt, so a later successful send overwrites the
    	// pending "verifyKey" and the earlier PIN stops matching.
    	if(isNetworkAvailable()) {    		
			String key = Utils.getRandomPIN();
			sendEmail(email, key);
		} else {
			showAlert("No Internet", "Please check your internet settings." +
					"\nInternet connection is required to send " +
					"the key to your e-mail address.", false, android.R.drawable.ic_dialog_alert);
		}
    }
    

    /**
     * Checks Wi-Fi first, then mobile data; a null ConnectivityManager or null NetworkInfo counts
     * as offline, and no other network type is consulted.
     */
    public boolean isNetworkAvailable() {
    	ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (cm != null) {
	        NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	        boolean isConnected = ni != null ? ni.isConnected() : false;
	 
	        if (!isConnected) {
	        	 ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	 	         isConnected = ni != null ? ni.isConnected() : false ;
	        }
        	return isConnected;
        } else return false;
    }
    
	
	private void showAlert(String title, String message, boolean finishOnExit, int icon) {
		
		// While paused the message is dropped, not queued for later.
		if(mIsActivityActive) {
			MaterialAlertDialogBuilder alertBuilder = new MaterialAlertDialogBuilder(this);
			alertBuilder.setMessage(message)
					.setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							if(finishOnExit) finish();
						}
					});
			if(!TextUtils.isEmpty(title)) alertBuilder.setTitle(title);
			alertBuilder.setIcon(icon);
			AlertDialog alert = alertBuilder.create();
			alert.show();
		}
	}
	
    private void verifyKey(){    	
    	String userKey = mKeyText.getText().toString();
    	
    	SharedPreferences prefs = PreferenceManager
    			.getDefaultSharedPreferences(this);
    	// The empty default means no pending key; the empty check below then rejects every input,
    	// including an empty one.
    	String sentKey = prefs.getString("verifyKey", "");
    	
    	Utils.log("Verifying the key entered by the user");
    	// verify if the given key is valid or the same we sent
    	if(!TextUtils.isEmpty(sentKey) && sentKey.equalsIgnoreCase(userKey)){
    		SharedPreferences.Editor editor = prefs.edit();
    		// Blanking the key makes it single-use: repeating the same value afterwards fails the
    		// empty check.
    		editor.putString("verifyKey", "");// erase the key which matched
    		editor.commit();
    		
        	DiaryStore ds = new DiaryStore(this);
        	// The address persisted is the one the PIN was sent to, read from preferences, not
        	// whatever the field currently holds.
        	String email = prefs.getString("verifyEmail", "");
        	ds.persistEmail(email);
        	ds.setEmailVerificationStatus(true);
			// Setting the result and finishing wait until the user taps the dialog's button.
			showError(getString(R.string.email_verified) , new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					intent.putExtra("set_password", mSetpassword);
			        setResult(RESULT_OK, intent);
			        PasswordRecoveryActivity.this.finish();					
				}
			});
    		
    	}
    	
    	else {
    		// Any mismatch clears the field so the user retypes the whole key.
    		mKeyText.setText("");
    		Toast.makeText(this, "Invalid Key!", Toast.LENGTH_SHORT).show();
    	}  	
    	
    }
    
	private void saveEmailVerificationKey(String key) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("verifyKey", key);
		editor.commit();
	}

    /**
     * The progress dialog stays up until a callback dismisses it. A body containing SUCCESS stores
     * the pending state, any other body shows a failure alert and keeps the screen open, and a
     * transport error shows an alert that closes the screen on OK.
     */
    private void sendEmail(String email, final String key) {
    	mProgressDlg.show();
        //Create the url
        String url = String.format(mServerUrl, URLEncoder.encode(email), URLEncoder.encode(key));

        SingletonRequestQueue queue = SingletonRequestQueue.getInstance(getApplication());

        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    	if(mProgressDlg != null) mProgressDlg.dismiss();
                        // Success if response contains the keyword SUCCESS
		                    	if(!TextUtils.isEmpty(response) && response.contains("SUCCESS")){
		                    		// mail sent; mark the e-mail as not yet verified
		                    		DiaryStore ds = new DiaryStore(PasswordRecoveryActivity.this);
		                    		// The flag is cleared and the key saved only after the server
		                    		// confirms the send, so a failed send leaves the previous
		                    		// pending key and status untouched.
		                    		ds.setEmailVerificationStatus(false);
		                    		// Save Key
		                    		saveEmailVerificationKey(key);
		                    		PreferenceManager.getDefaultSharedPreferences(PasswordRecoveryActivity.this).edit()
		                    				.putString("verifyEmail", email).commit();
		                    		showAlert("Success", "Verification key has been sent to your e-mail address. Please check your e-mail.", false, android.R.drawable.ic_dialog_email);
		                    	}
		                    	else {
		                    		// mail sending failed
		                    		showAlert("Failure", "Could not send verification key to your e-mail address!" , false, android.R.drawable.ic_dialog_alert);
		                    	}
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	if(mProgressDlg != null) 
                    		mProgressDlg.dismiss();
						showAlert("Sorry", "Could not send new password to your e-mail! Please try again later", true, android.R.drawable.ic_dialog_alert);
                    }
                }
        ){
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String,String>  params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                return params;
            }
        };

        // One attempt with a 180000 ms timeout and zero retries, so a single slow or failed
        // attempt goes straight to the error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(180000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        //Add to the request to the Queue.
        queue.addToRequestQueue(request);
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
			case REQUEST_ACCOUNT_PICK:
			// Any other outcome, such as backing out of the chooser, re-enables the field and
			// shows the "select valid email" error.
			if(resultCode == RESULT_OK && data != null && data.getExtras() != null) {
				String selectedAccountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				String accountType = data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE);
				Utils.log("account type : " + accountType);
					Pattern emailPattern = Patterns.EMAIL_ADDRESS;
					// Disabled before the check and re-enabled only on the invalid branches, so a
					// valid pick leaves the field filled and locked against typing.
					passEmailField.setEnabled(false);
					if(emailPattern.matcher(selectedAccountName).matches()) {
						passEmailField.setText(selectedAccountName);
					}  else {
						mDestroyed = false;
						passEmailField.setEnabled(true);
						showError(getString(R.string.select_valid_email), null);
					}
			} else {
				mDestroyed = false;
				passEmailField.setEnabled(true);
				showError(getString(R.string.select_valid_email), null);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Opens the system account chooser limited to a fixed list of account types with nothing
	 * preselected; the chosen name comes back in onActivityResult under REQUEST_ACCOUNT_PICK.
	 */
	void createAccountPicker() {
		String[] types = new String[] {"com.google", "com.dropbox.android.account", "com.evernote", 
				"com.dropbox.android.account"};
		Intent intent = AccountManager.newChooseAccountIntent(null, null, types, null, null, null, null);
		startActivityForResult(intent, REQUEST_ACCOUNT_PICK);
	}
	
	/**
	 * Returns the names of all device accounts that match the standard e-mail pattern, in the
	 * order AccountManager lists them; names that do not match are logged and skipped.
	 */
	ArrayList<String> getAccountEmails() {
		
		ArrayList<String> possibleEmails = new ArrayList<String>();

		Pattern emailPattern = Patterns.EMAIL_ADDRESS; // API level 8+
		Account[] accounts = AccountManager.get(this).getAccounts();
		Utils.log("Account size : " + accounts.length);
		for (Account account : accounts) {
			Utils.log("email : " + account.name);
		    if (emailPattern.matcher(account.name).matches()) {
		        possibleEmails.add(account.name);
		    }
		}
		return possibleEmails;
	}

}

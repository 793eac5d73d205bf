/*
 * Lets the user set a diary password with a required hint, or change or remove an existing one,
 * and offers fingerprint options. setupViews reads the stored password from DiaryStore once and
 * uses whether it is empty to pick between the "new password" and "change password" layouts. It
 * records that choice in mIsNewPassword, which the Done button handler then branches on. Writes go
 * through savePassword, which hands the password and hint to DiaryStore. The fingerprint link
 * opens EnableFingerprintActivity for a result, and onActivityResult re-runs updateFPStatus so the
 * link can hide itself once fingerprint is on.
 */
package com.cyveno.diary;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class PasswordActivity extends BaseActivity{
	
    /**
     * True when no password is stored yet; set in setupViews and read by the Done button to choose
     * between the set and change flows.
     */
    boolean mIsNewPassword = false;
    DiaryStore store;
    CheckBox mShowFp;
    View mEnableFp;
    /**
     * Request code passed to startActivityForResult in enableFp and matched in onActivityResult.
     */
    public static final int ACTIVITY_ENABLE_FP = 1;
    public ProgressDialog mProgressDlg;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.password_layout);
		mProgressDlg = new ProgressDialog(this);
		mProgressDlg.setMessage("Sending an e-mail verification PIN to your e-mail address...");
		setupViews();
		addInset();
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
	    
	private void setupViews() {

		setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mShowFp = (CheckBox) findViewById(R.id.show_fp);
		mEnableFp = findViewById(R.id.enable_fp_link);
		
		Intent intent = getIntent();
		// The checkbox and enable link stay visible only when the launching intent passes
		// "fpsensor" as true; a missing extra counts as false.
		if(!intent.getBooleanExtra("fpsensor", false)) {
			mShowFp.setVisibility(View.GONE);
			mEnableFp.setVisibility(View.GONE);
		} 
		mEnableFp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				enableFp();
			}
		});
		
		// The "showfp" flag defaults to true, so the box starts ticked until the user changes it;
		// the listener below writes every change back to the same preferences file.
		SharedPreferences sp = getSharedPreferences("tos_prefs", Context.MODE_PRIVATE);
		boolean showFp = sp.getBoolean("showfp", true);
		
		if(showFp) mShowFp.setChecked(true);
		else mShowFp.setChecked(false);
		// Attached after setChecked, so loading the initial state does not trigger a write.
		mShowFp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				SharedPreferences sp = getSharedPreferences("tos_prefs", Context.MODE_PRIVATE);
				sp.edit().putBoolean("showfp", isChecked).apply();				
			}
		});
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		final TextView oldPwdTitle = (TextView)findViewById(R.id.diary_enter_old_password_title);
		final EditText oldPwdField = (EditText)findViewById(R.id.diary_enter_old_password_field);
		final TextView pwdTitle = (TextView)findViewById(R.id.diary_enter_password_title);
		final EditText pwdField = (EditText)findViewById(R.id.diary_enter_password_field);
		final EditText pwdHintField = (EditText)findViewById(R.id.diary_password_hint_field);
		
		TextView passwordMoreText = (TextView)findViewById(R.id.diary_password_recovery_more);
		passwordMoreText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(PasswordActivity.this, 
							PasswordRecoveryActivity.class);
					startActivity(intent);
				}
			});

		
		store = new DiaryStore(this);
		
		// Read once here; the Done handler compares the old-password field against this captured
		// value, not a fresh read.
		String password = store.getPassword();
		// An empty stored password means none is set, so the old-password inputs are hidden and
		// only a fresh password is asked for.
		if (TextUtils.isEmpty(password)) {
			oldPwdTitle.setVisibility(View.GONE);
			oldPwdField.setVisibility(View.GONE);
			pwdTitle.setText(getString(R.string.password));
			mIsNewPassword = true;
		} else {
			getSupportActionBar().setTitle(getString(R.string.change_password));
			pwdTitle.setText(getString(R.string.new_password));
			pwdField.setHint(getString(R.string.tip_to_clear_password));
			// In change mode the existing hint is shown but locked; the watcher below unlocks it
			// only while the new-password field has text, because an empty new password means
			// removal and needs no hint.
			pwdHintField.setText(store.getPasswordHint());
			pwdHintField.setEnabled(false);
			pwdField.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
	
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
	
				@Override
				public void afterTextChanged(Editable s) {
					if(s != null && TextUtils.isEmpty(s.toString())) pwdHintField.setEnabled(false);
					else pwdHintField.setEnabled(true);					
				}
			});
			mIsNewPassword = false;
		}
		
		Button buttonDone = (Button)findViewById(R.id.diary_password_done_button);
		buttonDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				// The new password is trimmed but the hint is not, so a password of only spaces
				// counts as empty.
				String hint = pwdHintField.getText().toString();
				String newPwd = pwdField.getText().toString().trim();
				if (mIsNewPassword) {
					if(!TextUtils.isEmpty(newPwd)){
						// In set mode a hint made only of whitespace is rejected.
						if (TextUtils.isEmpty(hint) || TextUtils.isEmpty(hint.trim())) {
							pwdHintField.setError("Cannot be empty");
							return;
						}
						savePassword(newPwd, hint);
						Toast.makeText(PasswordActivity.this, "Password set successfully!", Toast.LENGTH_SHORT).show();
						PasswordActivity.this.finish();
					}else {
						pwdField.setError("Cannot be empty");
					}
				} else {
					// The old password is not trimmed and must match exactly, so "abc " does not
					// match a stored "abc".
					String oldPwd = oldPwdField.getText().toString();
					if(!TextUtils.isEmpty(password) && !TextUtils.isEmpty(oldPwd)){
						if(oldPwd.compareTo(password) != 0) {
							Toast.makeText(PasswordActivity.this, "Password mismatch!", Toast.LENGTH_SHORT).show();
							return;
						}
						// Reached only after the old password matched; an empty new field clears
						// both password and hint.
						if (TextUtils.isEmpty(newPwd)) {
							// Implies removal of current password
							savePassword("", "");
							Toast.makeText(PasswordActivity.this, "Password removed successfully!", Toast.LENGTH_SHORT).show();
							PasswordActivity.this.finish();
							return;
						}
						// Unlike the set flow, a hint of only spaces passes this check in change
						// mode.
						if (!TextUtils.isEmpty(hint)) {
							savePassword(newPwd, hint);
							Toast.makeText(PasswordActivity.this, "Password changed successfully!", Toast.LENGTH_SHORT).show();
							PasswordActivity.this.finish();
						} else {
							pwdHintField.setError("Cannot be empty");
							return;					
						}
					}else {
						oldPwdField.setError("Cannot be empty");
					}
				}
			}
		});

		Button buttonCancel = (Button)findViewById(R.id.diary_password_cancel_button);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				PasswordActivity.this.finish();
			}
		});
		 
		// Run once the views are wired so the link reflects the stored fingerprint state on first
		// display.
		updateFPStatus();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ACTIVITY_ENABLE_FP:
			// Update visibility settings
			updateFPStatus();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

    /**
     * Acts only while the link is visible, so once hidden here or by a missing "fpsensor" extra it
     * stays hidden. The link remains only when fingerprint is off and mIapComplete is false.
     */
    void updateFPStatus() {
    	if(mEnableFp.getVisibility() == View.VISIBLE) {
	    	boolean enabled = store.getFingerprintStatus();
			if(!enabled && !mIapComplete) mEnableFp.setVisibility(View.VISIBLE);
			else mEnableFp.setVisibility(View.GONE);
    	}
    }
    
    void enableFp() {
    	Intent fpintent = new Intent(this, EnableFingerprintActivity.class);
    	startActivityForResult(fpintent, ACTIVITY_ENABLE_FP);
    }
	
	private void savePassword(String newPwd, String hint) {
    	// Uses a fresh DiaryStore rather than the field; the third argument to persistPassword is
    	// always empty from this screen.
    	DiaryStore store = new DiaryStore(this);
    	store.persistPassword(newPwd, hint, "");		
	}
	
	/**
	 * Builds a non-cancelable dialog with a single OK button; finishOnExit decides whether OK also
	 * closes the activity, and the title is set only when non-empty.
	 */
	private void showAlert(String title, String message, boolean finishOnExit) {
		MaterialAlertDialogBuilder alertBuilder = new MaterialAlertDialogBuilder(this);
		alertBuilder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if(finishOnExit) finish();
					}
				});
		if(!TextUtils.isEmpty(title)) alertBuilder.setTitle(title);
		AlertDialog alert = alertBuilder.create();
		alert.show();
	}
	

	/**
	 * Writes under "verifyKey" in default shared preferences, the same entry
	 * PasswordRecoveryActivity.verifyKey reads; commit writes synchronously.
	 */
	private void saveEmailVerificationKey(String key) {
 		SharedPreferences preferences = PreferenceManager
 				.getDefaultSharedPreferences(this);
 		SharedPreferences.Editor editor = preferences.edit();
 		editor.putString("verifyKey", key);
 		editor.commit();    	
 	}

}

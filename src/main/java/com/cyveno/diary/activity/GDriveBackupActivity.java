/*
 * Lets the user sign in to Google, grant access to the Drive app-data folder, and then run a sync
 * through DriveSyncTask, delete every online backup, or see when the last backup was made. Sign-in
 * state lives in mGoogleAccount and the Drive client in googleDriveService. init() starts a silent
 * sign-in, and the sign-in and consent screens report back through onActivityResult, which routes
 * on RC_SIGN_IN and RC_PERMISSION. A sync needs initDriveService() to have run first, because
 * startDownloader() hands that client to the task. Progress and outcome arrive as local
 * broadcasts, which the receiver registered in init() turns into dialog messages and an activity
 * result until onDestroy() unregisters it.
 */
package com.cyveno.diary.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.safedk.android.utils.Logger;
import com.cyveno.diary.BaseActivity;
import com.cyveno.diary.DiaryStore;
import com.cyveno.diary.R;
import com.cyveno.diary.Utils;
import com.cyveno.diary.sync.DriveSyncTask;

import java.io.IOException;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

public class GDriveBackupActivity extends BaseActivity {
	/**
	 * Built in init() with email-only options; it is used for silent sign-in, the sign-in intent
	 * and sign-out.
	 */
	GoogleSignInClient mGoogleSignInClient;
	/**
	 * Request codes matched in onActivityResult: RC_SIGN_IN for the account picker and
	 * RC_PERMISSION for the Drive consent screen.
	 */
	private static final int RC_SIGN_IN = 1;
	private static final int RC_PERMISSION = 2;
	/**
	 * Preference keys; logout() removes the first four of these from "tos_prefs".
	 */
	public static final String GDRIVE_WRITE_PERMISSION = "DRIVE_WRITE_PERMISSION";
	public static final String LAST_BACKUP = "DRIVE_LAST_BACKUP";
	public static final String SYNC_FAILED = "gdrive_sync_failed";  
	public static final String GDRIVE_SIGNIN_COMPLETE = "gdrive_signed_in";
	public static final String ATTACHMENT_WIFI_ONLY = "attachment_over_wifi";

	/**
	 * Null until initDriveService() runs with a non-null account; OnlineDeleter returns false
	 * while it is null.
	 */
	Drive googleDriveService;
	BroadcastReceiver mBroadcastReceiver;
	LocalBroadcastManager mLocalBroadcastManager;
	ProgressDialog mProgressDialog;
	TextView mUserName;
	Button mLogin;
	Button mSync;
	/**
	 * Id of the diary database file found by searchForBackup(); OnlineDeleter clears it after a
	 * successful delete.
	 */
	String mDbFileId;

	/**
	 * The app-data scope is the only Drive scope requested, so every Drive call here works inside
	 * "appDataFolder".
	 */
	Scope SCOPE_DRIVE = new Scope(DriveScopes.DRIVE_APPDATA);

	/**
	 * Name to Drive id of every app-data file except the database file, filled by
	 * searchForBackup().
	 */
	HashMap<String, String> mOnlineFilesList = new HashMap<>();
	CheckBox mWifiSync;
	/**
	 * True means a full sync; it becomes false only when the user picks the data-only choice in
	 * confirmSyncType().
	 */
	boolean mCompleteSyncSelected = true;
	/**
	 * Set by the SYNC_SUCCESS broadcast and returned to the caller as the "isRestore" extra.
	 */
	boolean mSyncSuccess = false;
	/**
	 * Count of taps on the Drive logo; it is never reset.
	 */
	int mLogClick = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gdrivebackup);
		init();
	}
	/**
	 * Deletes every file in the Drive app-data folder behind a non-cancelable progress dialog.
	 */
	class OnlineDeleter extends android.os.AsyncTask<Void, Void, Boolean>{
		@Override
		protected void onPreExecute() {
			if(mProgressDialog == null){
				mProgressDialog = new ProgressDialog(GDriveBackupActivity.this);
			}
			mProgressDialog.setMessage("Deleting online backup");
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
			super.onPreExecute();
		}
		/**
		 * Lists the folder 100 files per page and follows nextPageToken until it is empty. A
		 * failed single delete is logged and skipped, but a failed listing aborts with false and
		 * leaves mDbFileId and mOnlineFilesList untouched.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			// Signed out there is nothing to delete; signed in before Drive was allowed there is no
			// Drive client yet.
			if(mGoogleAccount == null || googleDriveService == null)
				return false;
			try {
				String token = null;
				do {
					FileList result = googleDriveService.files().list()
							.setSpaces("appDataFolder")
							.setFields("nextPageToken, files(id, name)")
							.setPageSize(100)
							.setPageToken(token).execute();
					if (result != null) {
						Utils.log("file count : " + result.getFiles().size());
						for (File file: result.getFiles()) {
							String fileId = file.getId();
							try{
								Utils.log("Deleting - " + file.getName()); 
								googleDriveService.files().delete(fileId).execute();
							}catch(IOException ioe){
								Utils.log("Problem deleting - " + file.getName());
								ioe.printStackTrace();
							}
						}
						token = result.getNextPageToken();
					}
				} while(!TextUtils.isEmpty(token));
				mDbFileId = null;
				mOnlineFilesList.clear();
			} catch (IOException e) {
				Utils.log("exception : " + e.getMessage());
				e.printStackTrace();
				return false;
			}
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			// The dialog is dismissed whether or not deletion succeeded; a failure is then shown.
			mProgressDialog.dismiss();
			if(!result)
				showError(getString(R.string.delete_online_failed), null);
			super.onPostExecute(result);
		}
	}
	/**
	 * mUserName is nulled so that sign-in and search callbacks finishing after destruction skip
	 * their text updates.
	 */
	@Override
	protected void onDestroy() {
		mUserName = null;
		mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * A signed-in account without the app-data scope means setup stopped halfway, so back asks
	 * whether to request consent again or just close.
	 */
	@Override
	public void onBackPressed() {
		GoogleSignInAccount currAcc = GoogleSignIn.getLastSignedInAccount(this);
		if(currAcc != null && !GoogleSignIn.hasPermissions(currAcc, SCOPE_DRIVE)){
			showError(null, getString(R.string.drive_login_incomplete), getString(R.string.ok), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					requestPermission(true);
				}
			}, getString(R.string.cancel), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
		}else{
			super.onBackPressed();
		}
	}
	/**
	 * Sets up the views and listeners, starts silent sign-in, and registers the sync-progress
	 * receiver.
	 */
	void init(){
		addInset();
		setSupportActionBar(findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		findViewById(R.id.drive_logo).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mLogClick++;
				// Only the fifth tap turns logging on. Taps 1 to 4 and every tap from the sixth
				// onward store false, so one more tap after enabling turns it off again.
				if(mLogClick == 5){
					mSP.edit().putBoolean("log_enabled", true).apply();
					Utils.LOG_ENABLED = true;
				}else{
					mSP.edit().putBoolean("log_enabled", false).apply();
					Utils.LOG_ENABLED = false;
				}
				Utils.cLog("Enabled " + Utils.LOG_ENABLED);
			}
		});
		mUserName = findViewById(R.id.username);
		mLogin = findViewById(R.id.authorize);
		mSync = findViewById(R.id.restore);
		
		mWifiSync = findViewById(R.id.wifi_sync_attachments);
		mWifiSync.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mSP.edit().putBoolean(ATTACHMENT_WIFI_ONLY, isChecked).commit();
			}
		});
		
		SharedPreferences sp = GDriveBackupActivity.this.getSharedPreferences("tos_prefs", MODE_PRIVATE);
		mWifiSync.setChecked(sp.getBoolean(ATTACHMENT_WIFI_ONLY, false));
		
		// The same button signs in or out depending on whether an account is held; sign-in first
		// requires a network.
		mLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mGoogleAccount == null){
					if( Utils.getNetworkInfo(GDriveBackupActivity.this) == null){
						showError(getString(R.string.offline_message), null);
						return;
					}
					login();
				}else{
					logout();
				}
				
			}
		});
		
		mSync.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if( Utils.getNetworkInfo(GDriveBackupActivity.this) == null){
					showError(getString(R.string.offline_message), null);
					return;
				}
				prepareSync(true);
			}
		});
		// Runs without a network or sign-in check; OnlineDeleter handles a missing account or
		// client by reporting failure.
		findViewById(R.id.delete_online).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new OnlineDeleter().execute();
			}
		});
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail()
				.build();



		// Build a GoogleSignInClient with the options specified by gso.
		mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
		// If the silent sign-in has already succeeded, its result is read at once; otherwise, pending
		// or failed, the listener below handles it.
		Task<GoogleSignInAccount> login = mGoogleSignInClient.silentSignIn();

		// An account already holding the scope goes straight to searchForBackup(); one without it
		// is sent to the consent screen first.
		if(login.isSuccessful()){
			mGoogleAccount = login.getResult();
			if(mGoogleAccount != null){
				initDriveService(mGoogleAccount);
				updateUI(mGoogleAccount);
				if(!GoogleSignIn.hasPermissions(mGoogleAccount, SCOPE_DRIVE)) {
					requestPermission(true);
				} else {
					searchForBackup();
				}
				Utils.log("silent sign already complete write permission : " + GoogleSignIn.hasPermissions(mGoogleAccount, SCOPE_DRIVE));
			}else{
				updateUI(null);
			}
		}else{
			Utils.log("silent sign in not complete");
			// This branch searches without checking the scope. A missing grant surfaces as
			// UserRecoverableAuthIOException in searchForBackup(), which then asks for consent.
			login.addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
				@Override
				public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
					try {
						mGoogleAccount = task.getResult();
						if(mGoogleAccount != null){
							initDriveService(mGoogleAccount);
							updateUI(mGoogleAccount);
							searchForBackup();
							Utils.log("silent sign complete. success");
						}else{
							Utils.log("silent sign complete. fail");
							updateUI(null);
						}
					}catch(Exception e){
						updateUI(null);
						Utils.log("exception : " + e.getMessage());
					}
				}
			});
		}
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		// Maps each DriveSyncTask action to a dialog message. Missing "current" or "total" extras
		// show as 0. Success and failure also dismiss the dialog and persist the SYNC_FAILED flag.
		mBroadcastReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if(DriveSyncTask.DOWNLOADING_DATA.equals(action)){
					setProgressMessage(getString(R.string.download_progress_gdrive));
				}else if(DriveSyncTask.DOWNLOADING_ATTACHMENTS.equals(action)){
					setProgressMessage(String.format(getString(R.string.downloading_attachments), intent.getIntExtra("current", 0), intent.getIntExtra("total", 0)));
				}else if(DriveSyncTask.SYNC_FAILED.equals(action)){
					mSP.edit().putBoolean(SYNC_FAILED, true).apply();
					if(mProgressDialog != null){
						mProgressDialog.dismiss();
					}
					showError(getString(R.string.problem_download), null);
				}else if(DriveSyncTask.SYNC_SUCCESS.equals(action)){
					mSP.edit().putBoolean(SYNC_FAILED, false).apply();
					mSyncSuccess = true;
					// Reuses the launching intent as the result so the caller gets RESULT_OK with
					// isRestore set to true.
					Intent result = GDriveBackupActivity.this.getIntent();
					result.putExtra("isRestore", mSyncSuccess);
					GDriveBackupActivity.this.setResult(RESULT_OK, result);
					if(mProgressDialog != null){
						mProgressDialog.dismiss();
					}
					showError(getString(R.string.gdrive_sync_success), null);
				}else if(DriveSyncTask.UPLOADING_ATTACHMENTS.equals(action)){
					setProgressMessage(String.format(getString(R.string.uploading_attachments), intent.getIntExtra("current", 0), intent.getIntExtra("total", 0)));
				}else if(DriveSyncTask.UPLOADING_DATA.equals(action)){
					setProgressMessage(getString(R.string.uploading_progress));
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(DriveSyncTask.DOWNLOADING_ATTACHMENTS);
		filter.addAction(DriveSyncTask.DOWNLOADING_DATA);
		filter.addAction(DriveSyncTask.SYNC_FAILED);
		filter.addAction(DriveSyncTask.SYNC_SUCCESS);
		filter.addAction(DriveSyncTask.UPLOADING_ATTACHMENTS);
		filter.addAction(DriveSyncTask.UPLOADING_DATA);
		
		mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, filter);

		ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.scroll_root), (view, windowInsets) -> {
			Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
			((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin = insets.top;
			Utils.log("Insets applied..." + insets.toString());
			// Return CONSUMED so the window insets don't keep passing down
			// to descendant views.
			return WindowInsetsCompat.CONSUMED;
		});
	}
	/**
	 * Broadcasts that arrive before the dialog is shown, or after it is dismissed, are dropped
	 * here.
	 */
	void setProgressMessage(String msg){
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.setMessage(msg);
		}
	}
	/**
	 * With the scope held, a full sync starts at once unless attachments are set to Wi-Fi only and
	 * Wi-Fi is off, in which case the user chooses. Without the scope, only forceSync true opens
	 * the consent screen; false does nothing.
	 */
	void prepareSync(boolean forceSync){
		Scope scope = new Scope(DriveScopes.DRIVE_APPDATA);
		if(GoogleSignIn.hasPermissions(mGoogleAccount, scope)) {
			SharedPreferences sp = GDriveBackupActivity.this.getSharedPreferences("tos_prefs", MODE_PRIVATE); 
			if(sp.getBoolean(ATTACHMENT_WIFI_ONLY, false) && !Utils.isConnectedWifi(GDriveBackupActivity.this)){
				confirmSyncType();
			}else{
				mCompleteSyncSelected = true;
				startDownloader();
			}
		}else{
			if(forceSync){
				requestPermission(true);
			}
		}
	}
	/**
	 * signOut() is not awaited; the UI and stored flags are reset straight away, and commit()
	 * writes the removals synchronously.
	 */
	void logout() {
		mLogin.setText(R.string.login);
		mGoogleSignInClient.signOut();
		mGoogleAccount = null;
		updateUI(mGoogleAccount);
		SharedPreferences.Editor editor = GDriveBackupActivity.this.getSharedPreferences("tos_prefs", MODE_PRIVATE).edit();
		editor.remove(GDRIVE_WRITE_PERMISSION);
		editor.remove(GDRIVE_SIGNIN_COMPLETE);
		editor.remove(LAST_BACKUP);
		editor.remove(SYNC_FAILED);
		editor.commit();
	}
	/**
	 * The first button limits the sync to data (mCompleteSyncSelected false); the second syncs
	 * everything. Both start the task.
	 */
	void confirmSyncType(){
		showError(getString(R.string.data_alert), getString(R.string.wifi_warning), getString(R.string.sync_data), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mCompleteSyncSelected = false;
				startDownloader();
			}
		}, getString(R.string.sync_everything), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mCompleteSyncSelected = true;
				startDownloader();
			}
		});
	}
	/**
	 * The dialog is shown before the task runs so progress broadcasts have something to update;
	 * the receiver dismisses it on success or failure.
	 */
	void startDownloader(){
		if(mProgressDialog == null){
			mProgressDialog = new ProgressDialog(GDriveBackupActivity.this);
		}
		mProgressDialog.show();
		mProgressDialog.setCancelable(false);
		DriveSyncTask dSync = new DriveSyncTask();
		// The task uses the Drive client built by initDriveService(), so that must run before a sync
		// starts.
		dSync.googleDriveService = googleDriveService;
		dSync.mCompleteSyncSelected = mCompleteSyncSelected;
		dSync.mContext = GDriveBackupActivity.this;
		dSync.execute();
	}
	/**
	 * Results of the sign-in and consent screens return here; other request codes are ignored
	 * apart from logging.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Utils.log("onActivityResult : requestCode " + requestCode + " result code : " + resultCode);
		switch (requestCode) {
		case RC_SIGN_IN:
			Task<GoogleSignInAccount> account = GoogleSignIn.getSignedInAccountFromIntent(data);
			handleSignInResult(account);
			break;
		case RC_PERMISSION:
			// Checks the scope on the last signed-in account, then builds the client from
			// mGoogleAccount.
			GoogleSignInAccount currAcc = GoogleSignIn.getLastSignedInAccount(this);
			Scope scope = new Scope(DriveScopes.DRIVE_APPDATA);
			if(GoogleSignIn.hasPermissions(currAcc, scope)) {
				initDriveService(mGoogleAccount);
				updateUI(mGoogleAccount);
				mSP.edit().putBoolean(GDRIVE_WRITE_PERMISSION, true).commit();
				// The scope is now held, so prepareSync(false) starts a sync without any further
				// consent request.
				prepareSync(false);
			}else{
				showError(getString(R.string.provide_drive_permission), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						logout();
					}
				});
			}
			break;
		}
	}
	/**
	 * getResult(ApiException.class) throws when sign-in failed, which leaves the UI signed out.
	 * requestPermission(false) returns false only when the scope is already held and the client is
	 * built, so the sync starts here. Otherwise it waits for the RC_PERMISSION result.
	 */
	private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
		try {
			mGoogleAccount = completedTask.getResult(ApiException.class);
			updateUI(mGoogleAccount);
			if(!requestPermission(false)){
				prepareSync(true);
			}
		} catch (ApiException e) {
			Utils.cLog("signInResult:failed code=" + e.getStatusCode());
			updateUI(null);
		}
	}

	/**
	 * Current signed-in account, or null when signed out; the login button and OnlineDeleter
	 * branch on it.
	 */
	GoogleSignInAccount mGoogleAccount;

	/**
	 * A null account leaves any existing client in place. The credential carries only the app-data
	 * scope. The builder is passed through DriveSyncTask.atServer before the application name is
	 * set and it is built.
	 */
	void initDriveService(GoogleSignInAccount account){
		if(account != null){
			GoogleAccountCredential credential =
					GoogleAccountCredential.usingOAuth2(
							this, Collections.singleton(DriveScopes.DRIVE_APPDATA));
			credential.setSelectedAccount(account.getAccount());
			googleDriveService =
					DriveSyncTask.atServer(this, new Drive.Builder(
							AndroidHttp.newCompatibleTransport(),
							new GsonFactory(),
							credential))
							.setApplicationName("AppName")
							.build();
		}
	}
	/**
	 * Signing in also records GDRIVE_SIGNIN_COMPLETE. The signed-out branch leaves the login
	 * button text alone; logout() sets it.
	 */
	void updateUI(GoogleSignInAccount account) {
		if (account != null) {
			// mUserName is null after onDestroy, when a late sign-in still lands here.
			if( mUserName != null)
				mUserName.setText(account.getDisplayName() + "\n" + account.getEmail());
			mLogin.setText(R.string.logout);
			mSync.setEnabled(true);
			getSharedPreferences("tos_prefs", MODE_PRIVATE).edit().putBoolean(GDRIVE_SIGNIN_COMPLETE, true).commit();
			Utils.log("name "+account.getDisplayName());
			Utils.log("email "+account.getEmail());
		} else {
			if( mUserName != null){
				mUserName.setText("");
				mSync.setEnabled(false);
			}
		}
	}
	void login(){
		Intent signInIntent = mGoogleSignInClient.getSignInIntent();
		safedkStartActivityForResult(this, signInIntent, RC_SIGN_IN);
	}
	/**
	 * Returns false when the scope is already held and force is false, after building the client,
	 * starting a backup search and storing the permission flag. Otherwise it opens the consent
	 * screen, whose answer comes back as RC_PERMISSION, and returns true. With force true the
	 * screen opens even if the scope is already granted.
	 */
	boolean requestPermission(boolean force){
		Scope scope = new Scope(DriveScopes.DRIVE_APPDATA);
		if(GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(this), scope) && !force){
			initDriveService(GoogleSignIn.getLastSignedInAccount(this));
			searchForBackup();
			mSP.edit().putBoolean(GDRIVE_WRITE_PERMISSION, true).commit();
			Toast.makeText(this, "Already has permissions", Toast.LENGTH_SHORT).show();
			return false;
		}else{
			GoogleSignIn.requestPermissions(this, RC_PERMISSION, GoogleSignIn.getLastSignedInAccount(this), scope);
		}
		return true;
	}
	/**
	 * Lists the app-data folder 50 files per page. A file named DiaryStore.DATABASE_NAME gives the
	 * last backup time, and every other file goes into mOnlineFilesList.
	 */
	void searchForBackup(){
		new AsyncTask<Void, Void, Long>() {
			String fileID = null;
			boolean mNoPermission = false;
			@Override
			protected Long doInBackground(Void... voids) {
				long lastBackup = 0;
				try {
					String token = null;
					do{
						FileList result = googleDriveService.files().list()
								.setSpaces("appDataFolder")
								.setFields("nextPageToken, files(id, name, modifiedTime)")
								.setPageSize(50)
								.setPageToken(token).execute();
						if (result != null) {
							Utils.log("file count : " + result.getFiles().size());
							for (File file: result.getFiles()) {
								if(DiaryStore.DATABASE_NAME.equals(file.getName())){
									fileID = file.getId();
									mDbFileId = file.getId();
									// If several files carry the database name, the last one
									// listed sets the id and time.
									lastBackup = file.getModifiedTime().getValue();
									Utils.log("modified time : " + file.getModifiedTime().toString());
								}else{
									mOnlineFilesList.put(file.getName(), file.getId());
								}
								Utils.log(String.format("Found file: %s (%s)\n",
										file.getName(), file.getId()));
							}
							token = result.getNextPageToken();
						}
						Utils.log("token : " + token);
					}while(!TextUtils.isEmpty(token));

				} catch (UserRecoverableAuthIOException uraCause){
					mNoPermission = true;
					Utils.log("No permission exception " + uraCause.getMessage());
					uraCause.printStackTrace();
				}catch (IOException e) {
					Utils.log("IO exception " + e.getMessage());
					e.printStackTrace();
				}
				// Stays 0 when no database file is found or listing fails, which is shown as "NA".
				return lastBackup;
			}
			@Override
			protected void onPostExecute(Long lastBackup) {
				// The last-backup line is appended to the name text, formatted as hour, minutes,
				// AM/PM marker, short month, day and year. The consent request is skipped once
				// mUserName has been nulled in onDestroy.
				if(mUserName != null){
					if(lastBackup != 0){
						Date date = new Date(lastBackup);
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat("h:mm a, MMM d yyyy");
						mUserName.setText(mUserName.getText() + "\n" + String.format(getString(R.string.last_backup), simpleDateFormat.format(date)));
					}else{
						mUserName.setText(mUserName.getText() + "\n" + String.format(getString(R.string.last_backup), "NA"));
					}
					if(mNoPermission){
						requestPermission(true);
					}
				}
				super.onPostExecute(lastBackup);
			}
		}.execute();
		new Thread(){
			@Override
			public void run() {
				super.run();
			}
		}.start();
	}
	/**
	 * Never returns null: empty input, no match, or a null from either lookup all give "".
	 */
	public static String getMimeType(String url) {
		String type = "";
		if (!TextUtils.isEmpty(url)) {
			try {
				// The extension lookup runs only if this call throws, not when it just returns
				// null.
				type = URLConnection.getFileNameMap().getContentTypeFor(url);
			} catch (Exception e) {
				e.printStackTrace();
				try {
					//mimetypemap.
					String ext = url.substring(url.lastIndexOf('.')+1, url.length());
					type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
				} catch (Exception ex) {
					e.printStackTrace();
				}
			}
		}
		return (!TextUtils.isEmpty(type)) ? type : "";
	}
	/**
	 * Logs the call through the imported Logger, then starts the activity for a result unless the
	 * intent is null.
	 */
	public static void safedkStartActivityForResult(GDriveBackupActivity activity, Intent intent, int requestCode) {
		Logger.d("SafeDK-Special|SafeDK: Call> Lcom/cyveno/diary/activity/GDriveBackupActivity;->startActivityForResult(Landroid/content/Intent;I)V");
		if (intent == null) {
			return;
		}
		activity.startActivityForResult(intent, requestCode);
	}
}

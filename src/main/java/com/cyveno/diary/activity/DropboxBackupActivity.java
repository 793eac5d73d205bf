/*
 * Links a Dropbox account through the OAuth2 PKCE flow, keeps the resulting tokens and account
 * details in the "tos_prefs" preferences, and offers restore/sync, deletion of the online backup,
 * token refresh and logout. The login button starts Auth.startOAuth2PKCE, and the token comes back
 * in onResume, which stores it, builds mDbxClient, shows the account and starts TimeCheckTask to
 * read the last backup time from the remote time file. Restore goes through prepareSync, then
 * optionally confirmSyncType, then startDownloader, which runs a DropboxSyncTask. That task
 * reports progress through local broadcasts to the receiver that init registers and onDestroy
 * unregisters. Worker tasks and threads share mDbxClient, mProgressDialog and mUserName with the
 * UI thread.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.oauth.DbxRefreshResult;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.users.FullAccount;
import com.cyveno.diary.BaseActivity;
import com.cyveno.diary.DiaryStore;
import com.cyveno.diary.R;
import com.cyveno.diary.Utils;
import com.cyveno.diary.sync.DropboxSyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class DropboxBackupActivity extends BaseActivity {

  Button mLogin;
  TextView mUserName;
  DiaryStore mDbManager;
  Button mRestore;
  CheckBox mWifiSync;

  /**
   * Built only when null by initDropBoxClient, and rebuilt unconditionally by validateAccessToken
   * on worker threads whenever a token is saved; getClient throws until it exists.
   */
  public DbxClientV2 mDbxClient;

  /**
   * Preference names for the key/secret pair that getKeys reads together.
   */
  final static public String ACCESS_KEY_NAME = "ACCESS_KEY";

  final static public String ACCESS_SECRET_NAME = "ACCESS_SECRET";
  final static public String ACCOUNT_USER_NAME = "USER_NAME";
  public final static String ACCOUNT_USER_EMAIL = "USER_EMAIL";
  public final static String LAST_BACKUP = "LAST_BACKUP";
  public final static String SYNC_FAILED = "db_sync_failed";

  /**
   * Preference names for the OAuth credential; EXPIRES_AT holds epoch millis as a long, and -1
   * means no known expiry.
   */
  public final static String ACCESS_TOKEN = "ACCESS_TOKEN";
  public final static String EXPIRES_AT = "EXPIRES_AT";
  public final static String REFRESH_TOKEN = "REFRESH_TOKEN";

  final static public String APP_KEY = "YOUR_DROPBOX_APP_KEY";

  final static public String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
  /**
   * 0 means the remote time has not been read yet; TimeCheckTask sets it to the stored time, to -1
   * when no time file exists, or leaves 0 after an error, so only 0 makes onResume check again.
   */
  long mLastBackup = 0;
  /**
   * Copied into each DropboxSyncTask; false is the data-only choice offered when attachments are
   * limited to Wi-Fi and Wi-Fi is off.
   */
  boolean mCompleteSyncSelected = true;
  LocalBroadcastManager mLocalBroadcastManager;
  BroadcastReceiver mBroadcastReceiver;
  /**
   * One dialog is created lazily and reused by startDownloader and OnlineDeleter; the broadcast
   * receiver dismisses it when a sync ends.
   */
  ProgressDialog mProgressDialog;
  boolean mSyncSuccess = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_dropboxbackup);

    init();
  }

  @Override
  protected void onDestroy() {
    // Clearing the field lets logout, loadUserName and updateBackupTime skip view updates when a
    // task finishes after the screen is gone.
    mUserName = null;
    // Pairs with the registerReceiver call in init; without it the receiver would keep a reference
    // to this destroyed activity.
    mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);

    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
    }
    return super.onOptionsItemSelected(item);
  }

  void init() {
    addInset();
    Toolbar tb = findViewById(R.id.toolbar);

    setSupportActionBar(tb);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    mUserName = findViewById(R.id.username);

    mDbManager = new DiaryStore(this);

    mRestore = findViewById(R.id.restore);

    mLogin = findViewById(R.id.authorize);

    mWifiSync = findViewById(R.id.wifi_sync_attachments);
    // Writes the Wi-Fi-only preference synchronously on each toggle; prepareSync reads the same
    // key. Because the listener is attached before setChecked below, restoring a stored true fires
    // it and rewrites the same value.
    mWifiSync.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        getSharedPreferences("tos_prefs", Context.MODE_PRIVATE).edit().putBoolean(GDriveBackupActivity.ATTACHMENT_WIFI_ONLY, isChecked).commit();
      }
    });

    SharedPreferences sp = getSharedPreferences("tos_prefs", Context.MODE_PRIVATE);

    mWifiSync.setChecked(sp.getBoolean(GDriveBackupActivity.ATTACHMENT_WIFI_ONLY, false));

    mLogin.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A non-empty stored access token is what marks the account as logged in, so the same
        // button logs out or starts authorization.
        if (!TextUtils.isEmpty(getKey(ACCESS_TOKEN))) {
          logout();
        }
        else {
          if (Utils.getNetworkInfo(DropboxBackupActivity.this) == null) {
            showError(getString(R.string.offline_message), null);

            return;
          }
          reqAuthToDropbox();
        }
      }
    });
    findViewById(R.id.delete_online).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // No network check here; the task itself returns false when no access token is stored,
        // which shows the delete-failed message.
        new OnlineDeleter().execute();
      }
    });
    mRestore.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (Utils.getNetworkInfo(DropboxBackupActivity.this) == null) {
          showError(getString(R.string.offline_message), null);

          return;
        }
        prepareSync();
      }
    });
    mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
    // Maps DropboxSyncTask broadcast actions to dialog text; the "current" and "total" extras
    // default to 0 when missing, so the message reads 0 of 0.
    mBroadcastReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (DropboxSyncTask.DOWNLOADING_DATA.equals(action)) {
          setProgressMessage(getString(R.string.download_progress_dropbox));
        }
        else if (DropboxSyncTask.DOWNLOADING_ATTACHMENTS.equals(action)) {
          setProgressMessage(String.format(getString(R.string.downloading_attachments), intent.getIntExtra("current", 0),
              intent.getIntExtra("total", 0)));
        }
        else if (DropboxSyncTask.SYNC_FAILED.equals(action)) {
          // The failure flag is persisted; a later success resets it and clearKeys removes it.
          mSP.edit().putBoolean(SYNC_FAILED, true).apply();
          // A sync that the background worker started has no dialog here.
          if (mProgressDialog != null)
            mProgressDialog.dismiss();
          showError(getString(R.string.problem_download), null);
        }
        else if (DropboxSyncTask.SYNC_SUCCESS.equals(action)) {
          mSP.edit().putBoolean(SYNC_FAILED, false).apply();
          mSyncSuccess = true;
          // The activity's own launch intent is returned with isRestore true, so the caller
          // receives RESULT_OK once this screen finishes.
          Intent i = getIntent();
          i.putExtra("isRestore", mSyncSuccess);
          DropboxBackupActivity.this.setResult(RESULT_OK, i);
          if (mProgressDialog != null)
            mProgressDialog.dismiss();
          showError(getString(R.string.dropbox_sync_success), null);
        }
        else if (DropboxSyncTask.UPLOADING_ATTACHMENTS.equals(action)) {
          setProgressMessage(String.format(getString(R.string.uploading_attachments), intent.getIntExtra("current", 0),
              intent.getIntExtra("total", 0)));
        }
        else if (DropboxSyncTask.UPLOADING_DATA.equals(action)) {
          setProgressMessage(getString(R.string.uploading_progress));
        }
      }
    };

    IntentFilter i = new IntentFilter();
    i.addAction(DropboxSyncTask.DOWNLOADING_ATTACHMENTS);
    i.addAction(DropboxSyncTask.DOWNLOADING_DATA);
    i.addAction(DropboxSyncTask.SYNC_FAILED);
    i.addAction(DropboxSyncTask.SYNC_SUCCESS);
    i.addAction(DropboxSyncTask.UPLOADING_ATTACHMENTS);
    i.addAction(DropboxSyncTask.UPLOADING_DATA);
    mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, i);
    findViewById(R.id.refresh_token).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        refreshAccessToken();
      }
    });
  }

  /**
   * Preferences are always cleared and revocation started, even when the views are already gone.
   */
  void logout() {
    clearKeys();
    // After onDestroy only the keys are cleared.
    if (mUserName == null)
      return;

    mUserName.setText("");
    mLogin.setText(R.string.login);
    mRestore.setEnabled(false);
  }

  /**
   * Broadcasts that arrive while no dialog is showing are dropped rather than reopening it.
   */
  void setProgressMessage(String message) {
    if (mProgressDialog != null && mProgressDialog.isShowing()) {
      mProgressDialog.setMessage(message);
    }
  }

  /**
   * Returns early when a client exists, so a client already built keeps its credential even when
   * onResume stores a new token. Missing values come through as -1 expiry and "" refresh token via
   * the getters' defaults.
   */
  private void initDropBoxClient(String accessToken) {
    if (mDbxClient != null) {
      return;
    }

    DbxRequestConfig config = DbxRequestConfig.newBuilder("examples-v2-demo")
        .withHttpRequestor(new OkHttp3Requestor(DropboxSyncTask.httpClient(this)))
        .build();

    DbxCredential credential = new DbxCredential(accessToken,
        getLongKey(EXPIRES_AT),
        getKey(REFRESH_TOKEN),
        APP_KEY);

    mDbxClient = new DbxClientV2(config, credential);
  }

  /**
   * Throws IllegalStateException until onResume has found a token and built the client.
   */
  public DbxClientV2 getClient() {
    if (mDbxClient == null) {
      throw new IllegalStateException("Client not initialized.");
    }
    return mDbxClient;
  }

  /**
   * Asks the user only when attachments are limited to Wi-Fi and the device is not on Wi-Fi;
   * otherwise a complete sync starts directly.
   */
  void prepareSync() {
    SharedPreferences sp = getSharedPreferences("tos_prefs", Context.MODE_PRIVATE);

    if (sp.getBoolean(GDriveBackupActivity.ATTACHMENT_WIFI_ONLY, false) && !Utils.isConnectedWifi(this)) {
      confirmSyncType();
    }
    else {
      mCompleteSyncSelected = true;
      startDownloader();
    }
  }

  /**
   * Both buttons start the downloader; they differ only in the flag passed to the task, with
   * data-only setting false and everything setting true.
   */
  void confirmSyncType() {
    showError(getString(R.string.data_alert), getString(R.string.wifi_warning), getString(R.string.sync_data),
        new DialogInterface.OnClickListener() {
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
   * The dialog cannot be cancelled, so it stays until the receiver sees SYNC_SUCCESS or
   * SYNC_FAILED. The task receives this activity as its context.
   */
  void startDownloader() {
    if (mProgressDialog == null) {
      mProgressDialog = new ProgressDialog(this);
    }
    mProgressDialog.setCancelable(false);
    mProgressDialog.show();
    DropboxSyncTask task = new DropboxSyncTask();
    task.mCompleteSyncSelected = mCompleteSyncSelected;
    task.mContext = this;
    task.execute();
  }

  /**
   * Show current account name
   */
  private void loadUserName() {
    // With both name and email stored, it shows them on two lines. Otherwise it shows whatever
    // email exists and fetches the account; that task stores both values and calls back here,
    // which then takes the first branch. setText replaces any last-backup line appended earlier.
    String userName = getSharedPreferences("tos_prefs", MODE_PRIVATE).getString(ACCOUNT_USER_NAME, null);
    String emailId = getSharedPreferences("tos_prefs", MODE_PRIVATE).getString(ACCOUNT_USER_EMAIL, null);
    if (mUserName != null) {
      if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(emailId)) {
        mUserName.setText(userName + "\n" + emailId);
        mLogin.setText(R.string.logout);
      }
      else {
        mUserName.setText(emailId);
        mLogin.setText(R.string.logout);
        new GetCurrentAccountTask().execute();
      }
    }
  }

  /**
   * This will start the OAuth2 PKCE flow to authorize the account
   */
  private void reqAuthToDropbox() {
    // The token from this flow is collected in onResume through Auth.getOAuth2Token when the
    // browser returns to this activity.
    DbxRequestConfig config = DbxRequestConfig.newBuilder(APP_KEY)
        .withHttpRequestor(new OkHttp3Requestor(DropboxSyncTask.httpClient(this)))
        .build();
    Auth.startOAuth2PKCE(this, APP_KEY, config);
  }

  /**
   * Fetches the account on a worker thread after validateAccessToken has rebuilt, and if needed
   * refreshed, the client. An error message containing "expired_access_token" makes onPostExecute
   * log out on the UI thread.
   */
  class GetCurrentAccountTask extends AsyncTask<Void, Void, FullAccount> {

    private Exception mException;

    boolean mLogout = false;

    @Override
    protected void onPostExecute(FullAccount result) {
      super.onPostExecute(result);
      if (result != null) {
        String name = result.getName().getDisplayName();
        storeKeys(ACCOUNT_USER_NAME, name);
        storeKeys(ACCOUNT_USER_EMAIL, result.getEmail());
        loadUserName();

      }
      if (mLogout) {
        logout();
      }
    }

    @Override
    protected FullAccount doInBackground(Void... voids) {
      try {
        validateAccessToken();
        return mDbxClient.users().getCurrentAccount();
      }
      catch (DbxException e) {
        mException = e;
        if (String.valueOf(e.getMessage()).contains("expired_access_token")) {
          mLogout = true;
        }
      }
      return null;
    }
  }

  /**
   * Runs the refresh on a plain thread and stores the new expiry and token; the stored values feed
   * later validateAccessToken and initDropBoxClient calls. A failure is only logged.
   */
  void refreshAccessToken() {
    // Without a login there is no token to refresh.
    if (TextUtils.isEmpty(getKey(ACCESS_TOKEN)))
      return;
    new Thread() {
      @Override
      public void run() {
        try {
          Utils.log("Refreshing access token");
          DbxRefreshResult result = mDbxClient.refreshAccessToken();
          storeKeys(EXPIRES_AT, result.getExpiresAt());
          storeKeys(ACCESS_TOKEN, result.getAccessToken());
          Utils.log("Access token refreshed");
        }
        catch (DbxException dbxException) {
          Utils.log("Refresh exception : " + dbxException.getMessage());
          dbxException.printStackTrace();
        }
        super.run();
      }
    }.start();
  }

  @Override
  protected void onResume() {
    // After a completed PKCE flow the library returns the token and credential here; otherwise the
    // token is empty and the saved one is used.
    String token = Auth.getOAuth2Token();
    DbxCredential credential = Auth.getDbxCredential();
    Utils.log("last backup : " + mLastBackup + " token : " + (TextUtils.isEmpty(token) ? "none" : "received") + " Refresh : " + (credential != null && credential.getRefreshToken() != null ? "received" : "null"));
    if (!TextUtils.isEmpty(token)) {
      storeKeys(ACCESS_TOKEN, token);
      // A null credential stores -1 and "", which validateAccessToken treats as having no refresh
      // data and so builds a bare-token client.
      storeKeys(EXPIRES_AT, credential != null ? credential.getExpiresAt() : -1);
      storeKeys(REFRESH_TOKEN, credential != null ? credential.getRefreshToken() : "");
      initDropBoxClient(token);

      loadUserName();
      // Only a zero mLastBackup triggers a network read; a known time or -1 is redrawn from
      // memory.
      if (mLastBackup == 0) {
        new TimeCheckTask().execute();
      }
      else {
        // updateBackupTime appends to the user-name text, so loadUserName must run first. Every
        // call adds another line.
        updateBackupTime(mLastBackup);
      }
      mRestore.setEnabled(true);

    }
    else {
      //check if there is already an access token saved
      final String access = getKey(ACCESS_TOKEN);
      Utils.log("Using saved access token");
      // Same steps as the fresh-token branch, without rewriting the preferences.
      if (!TextUtils.isEmpty(access)) {
        initDropBoxClient(access);
        loadUserName();
        if (mLastBackup == 0) {
          new TimeCheckTask().execute();
        }
        else {
          updateBackupTime(mLastBackup);
        }
        mRestore.setEnabled(true);
      }
      else {
        // Without any token, restore stays disabled until login.
        mRestore.setEnabled(false);
      }
    }
    super.onResume();
  }

  /**
   * Returns a two-element array of key then secret only when both are stored, and null when either
   * is missing.
   */
  public static String[] getKeys(Context context) {
    SharedPreferences prefs = context.getSharedPreferences("tos_prefs", Context.MODE_PRIVATE);
    String key = prefs.getString(ACCESS_KEY_NAME, null);
    String secret = prefs.getString(ACCESS_SECRET_NAME, null);
    if (key != null && secret != null) {
      String[] ret = new String[2];
      ret[0] = key;
      ret[1] = secret;
      return ret;
    }
    else {
      return null;
    }
  }

  /**
   * Commits synchronously to "tos_prefs", so the value is readable by the next getKey call.
   */
  private void storeKeys(String key, String token) {
    SharedPreferences.Editor edit = getSharedPreferences("tos_prefs", MODE_PRIVATE).edit();
    edit.putString(key, token);
    edit.commit();
  }

  /**
   * Writes through mSP and logs the value as a local time; a -1 expiry logs the instant one
   * millisecond before the epoch.
   */
  private void storeKeys(String key, long token) {
    SharedPreferences.Editor edit = mSP.edit();
    edit.putLong(key, token);
    edit.commit();

    SimpleDateFormat sdf = new SimpleDateFormat("h:mm a dd MMM yyyy");
    Calendar c = Calendar.getInstance();
    c.setTimeInMillis(token);
    Utils.log("Expires at : " + sdf.format(c.getTime()));
  }

  /**
   * Removes all seven account keys in one commit, then revokes the current client's token on a
   * background thread; failures are only logged.
   */
  private void clearKeys() {
    SharedPreferences.Editor edit = getSharedPreferences("tos_prefs", MODE_PRIVATE).edit();
    edit.remove(ACCESS_TOKEN);
    edit.remove(EXPIRES_AT);
    edit.remove(REFRESH_TOKEN);
    edit.remove(ACCOUNT_USER_NAME);
    edit.remove(ACCOUNT_USER_EMAIL);
    edit.remove(LAST_BACKUP);
    edit.remove(SYNC_FAILED);
    edit.commit();

    new Thread() {
      @Override
      public void run() {
        if (mDbxClient != null) {
          try {
            // Revoke the token when logging out
            mDbxClient.auth().tokenRevoke();
          }
          catch (DbxException e) {
            Utils.log("Logout exception");
            e.printStackTrace();
          }
          catch (Exception e) {
            e.printStackTrace();
          }
        }
        super.run();
      }
    }.start();
  }

  /**
   * The "" default makes a missing key read as logged out through TextUtils.isEmpty.
   */
  private String getKey(String key) {
    return getSharedPreferences("tos_prefs", MODE_PRIVATE).getString(key, "");
  }

  /**
   * The -1 default matches the "no expiry" value that validateAccessToken checks.
   */
  private long getLongKey(String key) {
    return getSharedPreferences("tos_prefs", MODE_PRIVATE).getLong(key, -1);
  }

  /**
   * Appends a line to the current text instead of replacing it. A time of 0 or -1 shows "NA"; any
   * other value is formatted as "h:mm a, MMM d yyyy" in the default time zone.
   */
  void updateBackupTime(long time) {
    if (mUserName != null)
    {
      if (time != 0) {
        if (time == -1)
          mUserName.setText(mUserName.getText() + "\n" + String.format(getString(R.string.last_backup), "NA"));
        else {
          Date date = new Date(time);
          SimpleDateFormat dt = new SimpleDateFormat("h:mm a, MMM d yyyy");
          mUserName.setText(mUserName.getText() + "\n" + String.format(getString(R.string.last_backup), dt.format(date)));
        }
      }
      else {
        mUserName.setText(mUserName.getText() + "\n" + String.format(getString(R.string.last_backup), "NA"));
      }
    }
  }

  /**
   * Called on worker threads before each API use. With a saved token, an expiry other than -1 and
   * a refresh token, it builds a refreshable client and refreshes it when now is past the expiry.
   * With only a token it builds a bare-token client. With no token it leaves mDbxClient unchanged.
   */
  void validateAccessToken() {
    // Retrieve saved credentials
    String accessToken = mSP.getString(ACCESS_TOKEN, null);
    String refreshToken = mSP.getString(REFRESH_TOKEN, null);
    long expiresAt = mSP.getLong(EXPIRES_AT, -1);

    if (!TextUtils.isEmpty(accessToken)) {
      DbxRequestConfig clientConfig = DbxRequestConfig.newBuilder("examples-v2-demo")
          .withHttpRequestor(new OkHttp3Requestor(DropboxSyncTask.httpClient(this)))
          .build();

      if (expiresAt != -1 && !TextUtils.isEmpty(refreshToken)) {
        // We have full credentials including refresh token
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a dd MMM yyyy");
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(expiresAt);
        Utils.log("Access token expires at : " + sdf.format(c.getTime()));

        DbxCredential credential = new DbxCredential(
            accessToken,
            expiresAt,
            refreshToken,
            APP_KEY
        );

        mDbxClient = new DbxClientV2(clientConfig, credential);

        // Check if access token is expired
        if (System.currentTimeMillis() > expiresAt) {
          Utils.log("Access token expired. Attempting to refresh...");
          try {
            DbxRefreshResult refreshResult = mDbxClient.refreshAccessToken();

            // Save the new tokens
            SharedPreferences.Editor editor = mSP.edit();
            editor.putLong(EXPIRES_AT, refreshResult.getExpiresAt());
            editor.putString(ACCESS_TOKEN, refreshResult.getAccessToken());
            editor.apply();

            // Create a new client with the refreshed token
            credential = new DbxCredential(
                refreshResult.getAccessToken(),
                refreshResult.getExpiresAt(),
                refreshToken,
                APP_KEY
            );

            mDbxClient = new DbxClientV2(clientConfig, credential);
            Utils.log("Token refresh success!");
          }
          catch (DbxException e) {
            Utils.log("Exception refreshing access token... " + e.getMessage());
            e.printStackTrace();
          }
        }
        else {
          Utils.log("Have valid refresh token");
        }
      }
      else {
        // No refresh token or expiry saved: use the access token alone
        mDbxClient = new DbxClientV2(clientConfig, accessToken);
      }
    }
  }

  /**
   * Deletes every entry that one listFolder call returns for the app's root, one request per
   * entry.
   */
  class OnlineDeleter extends AsyncTask<Void, Void, Boolean> {
    @Override
    protected void onPreExecute() {
      if (mProgressDialog == null) {
        mProgressDialog = new ProgressDialog(DropboxBackupActivity.this);
      }
      mProgressDialog.setMessage("Deleting online backup");
      mProgressDialog.setCancelable(false);
      mProgressDialog.show();
      super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
      Utils.log("searching for backup...");
      // Without a login there is no client, or only the one whose token logout revoked.
      if (TextUtils.isEmpty(getKey(ACCESS_TOKEN)))
        return false;
      try {
        // Get files and folder from root
        List<Metadata> result = mDbxClient.files().listFolder("").getEntries();
        Utils.log("file count : " + result.size());
        for (Metadata md : result) {
          mDbxClient.files().delete(md.getPathLower());
        }
        return true;
      }
      catch (DbxException e) {
        e.printStackTrace();
      }
      return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
      // Assumes onPreExecute created the dialog; false shows the delete-failed message.
      mProgressDialog.dismiss();
      if (!result)
        showError(getString(R.string.delete_online_failed), null);
      super.onPostExecute(result);
    }
  }

  /**
   * Reads the backup time from the remote time file; the result is the file's "time" value, -1
   * when the file is absent, or 0 when the field is missing or any exception occurs.
   */
  public class TimeCheckTask extends AsyncTask<Void, String, Long> {
    boolean mLogout = false;

    @Override
    protected Long doInBackground(Void... params) {
      long now = System.currentTimeMillis();
      long backupTime = 0;
      File f = null;

      // Validate token before operations
      validateAccessToken();

      Utils.log("abt to download time");
      try {
        // Get files from root
        List<Metadata> result = mDbxClient.files().listFolder("").getEntries();
        Metadata timefile = null;
        // If several entries match the name, the last one listed wins.
        for (Metadata de : result) {
          Utils.log("file name : " + de.getName());
          if (Utils.TIME_FILE.equals(de.getName())) {
            timefile = de;
          }
        }

        // The download overwrites the local copy in the app's files directory each time.
        f = new File(getFilesDir(), Utils.TIME_FILE);

        // If time.json was found
        if (timefile != null) {
          // Download the file
          try (FileOutputStream outputStream = new FileOutputStream(f)) {
            mDbxClient.files().download(timefile.getPathLower()).download(outputStream);
          }

          String txt = convertStreamToString(new FileInputStream(f));
          JSONObject time = new JSONObject(txt);
          if (time.has("time")) {
            backupTime = time.getLong("time");
          }
        }
        else {
          backupTime = -1;
        }
      }
      catch (DbxException e) {
        // An expired token leads to logout in onPostExecute instead of showing a time.
        if (String.valueOf(e.getMessage()).contains("expired_access_token")) {
          mLogout = true;
        }
        e.printStackTrace();
      }
      catch (FileNotFoundException e) {
        e.printStackTrace();
      }
      catch (IOException e) {
        e.printStackTrace();
      }
      catch (Exception e) {
        e.printStackTrace();
      }
      Utils.log("time taken to check time : " + (System.currentTimeMillis() - now) + "ms");

      return backupTime;
    }

    @Override
    protected void onPostExecute(Long result) {
      // Storing 0 after an error makes the next onResume check again, while -1 is kept.
      mLastBackup = result;
      if (mLogout) {
        logout();
      }
      else {
        updateBackupTime(result);
      }
      super.onPostExecute(result);
    }

    /**
     * Appends "\n" after every line, including the last; the trailing newline does not disturb
     * JSONObject parsing. Closing the reader also closes the stream.
     */
    public String convertStreamToString(InputStream is) throws Exception {
      BufferedReader reader = new BufferedReader(new InputStreamReader(is));
      StringBuilder sb = new StringBuilder();
      String line;
      while ((line = reader.readLine()) != null) {
        sb.append(line).append("\n");
      }
      reader.close();
      return sb.toString();
    }
  }
}

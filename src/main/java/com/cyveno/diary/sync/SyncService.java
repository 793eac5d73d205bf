/*
 * Runs one backup pass as a foreground service and then stops itself. If an earlier Google sign-in
 * was recorded and the Drive app-data scope is granted, it backs up to Drive first; every other
 * path goes straight to Dropbox. Both sync tasks report back through local broadcasts, and the
 * receiver set up in onCreate moves the pass along. A Drive result starts Dropbox, and a Dropbox
 * result, or a missing Dropbox token, sends SYNC_FINISHED with both statuses. The receiver must be
 * registered before any task starts, so onCreate sets it up first.
 */
package com.cyveno.diary.sync;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.cyveno.diary.R;
import com.cyveno.diary.Utils;
import com.cyveno.diary.activity.DropboxBackupActivity;
import com.cyveno.diary.activity.GDriveBackupActivity;

import java.util.Collections;

public class SyncService extends Service {

    /**
     * Set only by handleSignIn when silent sign-in returns an account; it is then used to build
     * the Drive client.
     */
    GoogleSignInAccount mGoogleAccount;

    public static final String SYNC_FINISHED = "sync_finished";

    SharedPreferences mSP;
    LocalBroadcastManager mLocalBroadcastManager;

    BroadcastReceiver mBroadcastReceiver;

    /**
     * Per-provider outcome sent in the final intent: 0 means not run or no result yet, -1 means
     * failed and 1 means succeeded. For example, if Drive is skipped and Dropbox succeeds, the
     * intent carries gdrive=0 and dropbox=1.
     */
    int mDropboxStatus = 0, mGdriveStatus = 0;

    /**
     * Built by initDriveService and handed to the DriveSyncTask; it stays null when no account was
     * obtained.
     */
    Drive googleDriveService;

    GoogleSignInClient mGoogleSignInClient;


    @Override
    public void onCreate() {
        mSP = getSharedPreferences("tos_prefs", MODE_PRIVATE);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Drive results store a failure flag and hand off to Dropbox. Dropbox results end the
        // pass. The progress actions (downloading or uploading data and attachments) are
        // registered below but match no branch here, so they are ignored.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Utils.log("Action : " + action);
                if (DriveSyncTask.SYNC_FAILED.equals(action)) {
                    // commit writes synchronously, so the failure flag is saved before the Dropbox
                    // step begins.
                    mSP.edit().putBoolean(GDriveBackupActivity.SYNC_FAILED, true).commit();
                    mGdriveStatus = -1;
                    // google - sync failed.
                    Utils.log("drive sync failed. starting drobox");
                    startDropboxUploader();
                } else if (DriveSyncTask.SYNC_SUCCESS.equals(action)) {
                    // google - sync success.
                    Utils.log("drive sync success. starting drobox");
                    mGdriveStatus = 1;
                    mSP.edit().putBoolean(GDriveBackupActivity.SYNC_FAILED, false).commit();
                    startDropboxUploader();
                } else if (DropboxSyncTask.SYNC_FAILED.equals(action)) {
                    // dropbox - sync failed.
                    mDropboxStatus = -1;
                    mSP.edit().putBoolean(DropboxBackupActivity.SYNC_FAILED, true).commit();
                    mLocalBroadcastManager.sendBroadcast(getFinalIntent());
                    // Stopping leads to onDestroy, which unregisters this receiver, so later
                    // broadcasts are no longer seen.
                    stopSelf();
                } else if (DropboxSyncTask.SYNC_SUCCESS.equals(action)) {
                    // dropbox - sync success.
                    mDropboxStatus = 1;
                    mSP.edit().putBoolean(DropboxBackupActivity.SYNC_FAILED, false).commit();
                    mLocalBroadcastManager.sendBroadcast(getFinalIntent());
                    stopSelf();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DriveSyncTask.DOWNLOADING_ATTACHMENTS);
        intentFilter.addAction(DriveSyncTask.DOWNLOADING_DATA);
        intentFilter.addAction(DriveSyncTask.SYNC_FAILED);
        intentFilter.addAction(DriveSyncTask.SYNC_SUCCESS);
        intentFilter.addAction(DriveSyncTask.UPLOADING_ATTACHMENTS);
        intentFilter.addAction(DriveSyncTask.UPLOADING_DATA);
        intentFilter.addAction(DropboxSyncTask.DOWNLOADING_ATTACHMENTS);
        intentFilter.addAction(DropboxSyncTask.DOWNLOADING_DATA);
        intentFilter.addAction(DropboxSyncTask.SYNC_FAILED);
        intentFilter.addAction(DropboxSyncTask.SYNC_SUCCESS);
        intentFilter.addAction(DropboxSyncTask.UPLOADING_ATTACHMENTS);
        intentFilter.addAction(DropboxSyncTask.UPLOADING_DATA);
        // Registered before googleSilentSignIn can start either task, so their result broadcasts
        // have a receiver waiting.
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, intentFilter);

        // Keeps the service running in the foreground for the whole pass under notification id 1.
        startForeground(1, getNotification());

        googleSilentSignIn();

        super.onCreate();
    }

    /**
     * Builds the completion broadcast from the current status fields. For example, if Drive failed
     * and there is no Dropbox token, it carries gdrive=-1 and dropbox=0.
     */
    Intent getFinalIntent() {
        Intent intent = new Intent(SYNC_FINISHED);
        intent.putExtra("gdrive", mGdriveStatus);
        intent.putExtra("dropbox", mDropboxStatus);

        return intent;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Utils.log("Backup service end...");
        mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        // The overload that takes a flag exists only from API 24, so older devices skip this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            stopForeground(STOP_FOREGROUND_REMOVE);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, never bound, so it gives no binder.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        // No work is done per start: the pass begins in onCreate, which runs once per service
        // instance, so a repeat start while a pass is running does not begin a second one.
        return super.onStartCommand(intent, flags, startId);
    }

    void googleSilentSignIn() {
        // Drive is tried only after an earlier interactive sign-in has recorded completion;
        // otherwise the pass goes straight to Dropbox.
        if (mSP.getBoolean(GDriveBackupActivity.GDRIVE_SIGNIN_COMPLETE, false)) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).
                    requestEmail().
                    build();
            mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
            Task<GoogleSignInAccount> task = mGoogleSignInClient.silentSignIn();
            // A silent sign-in can succeed synchronously, so its account is handled at once instead
            // of waiting for a listener. One that already failed goes to the listener too.
            if (task.isSuccessful()) {
                handleSignIn(task.getResult());
                Utils.log("silent sign already complete");
            } else {
                Utils.log("silent sign in not complete");
                task.addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                        try {
                            // getResult throws when the task failed, and the catch sends that case
                            // to Dropbox instead of Drive.
                            GoogleSignInAccount account = task.getResult();
                            handleSignIn(account);
                        } catch (Exception ex) {
                            Utils.log("exception : " + ex.getMessage());
                            // start drobox backup
                            Utils.log("drive sign in failed. Starting dropbox uploader");
                            startDropboxUploader();
                        }
                    }
                });
            }
        } else {
            startDropboxUploader();
        }
    }

    /**
     * Chooses the first provider. With a null account or no app-data scope the choice is Dropbox;
     * otherwise it is Drive. The Drive client is built before the scope check, so it exists even
     * when Dropbox is chosen.
     */
    void handleSignIn(GoogleSignInAccount account) {
        if (account != null) {
            mGoogleAccount = account;

            initDriveService(mGoogleAccount);

            Scope driveScope = new Scope(DriveScopes.DRIVE_APPDATA);
            if (GoogleSignIn.hasPermissions(mGoogleAccount, driveScope)) {
                startGDriveUploader();
            } else {
                // no permission for writing.
                // start drobox backup
                Utils.log("no drive upload... no permissions. starting dropbox uploader");
                startDropboxUploader();
            }

        } else {
            // user didn't sign in.
            // start drobox backup
            Utils.log("no drive upload... sign in problem. starting dropbox uploader");
            startDropboxUploader();
        }
    }

    void initDriveService(GoogleSignInAccount account) {
        if (account != null) {
            // The credential asks only for the app-data scope and is bound to the signed-in
            // account.
            GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                    this, Collections.singleton(DriveScopes.DRIVE_APPDATA));
            credential.setSelectedAccount(account.getAccount());
            googleDriveService = DriveSyncTask.atServer(this, new com.google.api.services.drive.Drive.Builder(
                    AndroidHttp.newCompatibleTransport(),
                    new GsonFactory(),
                    credential))
                    .setApplicationName("AppName")
                    .build();
        }
    }

    /**
     * Starts the Dropbox task if an access token is saved and returns whether it did. With the
     * Wi-Fi-only preference on and the device not on Wi-Fi, completeSyncSelected is false. With
     * the preference off, it stays true.
     */
    boolean startDropboxUploader() {
        boolean result = false;
        SharedPreferences prefs = getSharedPreferences("tos_prefs", MODE_PRIVATE);
        boolean completeSyncSelected = true;
        if (prefs.getBoolean(GDriveBackupActivity.ATTACHMENT_WIFI_ONLY, false)) {
            completeSyncSelected = Utils.isConnectedWifi(this);
        }

        String accessToken = prefs.getString(DropboxBackupActivity.ACCESS_TOKEN, "");
        if (!TextUtils.isEmpty(accessToken)) {
            DropboxSyncTask dSync = new DropboxSyncTask();
            dSync.mCompleteSyncSelected = completeSyncSelected;
            dSync.mContext = this;
            dSync.execute();
            result = true;
        }
        // Without a task no Dropbox broadcast will come, so the pass is finished and stopped here.
        // Otherwise the service would stay in the foreground indefinitely.
        if (!result) {
            mLocalBroadcastManager.sendBroadcast(getFinalIntent());
            stopSelf();
        }
        Utils.log("Starting Dropbox uploader : " + result);
        return result;
    }

    /**
     * Applies the same Wi-Fi-only rule as the Dropbox path, then hands the Drive client to the
     * task. Its success or failure broadcast later starts Dropbox through the receiver.
     */
    void startGDriveUploader() {
        Utils.log("Starting Drive uploader");
        boolean completeSyncSelected = true;
        SharedPreferences prefs = getSharedPreferences("tos_prefs", MODE_PRIVATE);
        if (prefs.getBoolean(GDriveBackupActivity.ATTACHMENT_WIFI_ONLY, false)) {
            completeSyncSelected = Utils.isConnectedWifi(this);
        }

        DriveSyncTask dSync = new DriveSyncTask();
        dSync.googleDriveService = googleDriveService;
        dSync.mCompleteSyncSelected = completeSyncSelected;
        dSync.mContext = this;
        dSync.execute();
    }

    /**
     * Builds the ongoing notification that startForeground shows on the "diary_sync" channel for
     * the length of the pass.
     */
    Notification getNotification() {
        NotificationCompat.Builder nBuilder =
                new NotificationCompat.Builder(this, "diary_sync")
                        .setCategory(NotificationCompat.CATEGORY_SERVICE)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(getString(R.string.data_sync))
                        .setSmallIcon(R.drawable.ic_backup_grey600_18dp)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.icon))
                        .setAutoCancel(true)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setOngoing(true)
                        .setChannelId("diary_sync")
                        .setColor(0x00E15B55);

        return nBuilder.build();
    }
}

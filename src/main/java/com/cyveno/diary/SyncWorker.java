/*
 * Runs a background sync as a WorkManager ListenableWorker: a Google Drive sync first, then a
 * Dropbox sync, then one finish broadcast. startWork hands back a future whose completer is kept
 * in a field. onCreate registers a local broadcast receiver and starts a silent Google sign-in.
 * The sign-in paths that skip Drive, and both Drive result broadcasts, lead to
 * startDropboxUploader. A Dropbox result, or an absent Dropbox token, leads to the SYNC_FINISHED
 * broadcast and to stopSelf, which completes the future. Results and failure flags are kept in the
 * "tos_prefs" preferences.
 */
package com.cyveno.diary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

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
import com.google.common.util.concurrent.ListenableFuture;
import com.cyveno.diary.activity.DropboxBackupActivity;
import com.cyveno.diary.activity.GDriveBackupActivity;
import com.cyveno.diary.sync.DriveSyncTask;
import com.cyveno.diary.sync.DropboxSyncTask;

import java.util.Collections;

public class SyncWorker extends ListenableWorker{
    /**
     * Action of the broadcast sent when the worker ends; its "gdrive" and "dropbox" extras carry
     * the two status codes.
     */
    public static final String SYNC_FINISHED = "sync_finished";

    LocalBroadcastManager mLocalBroadcastManager;
    BroadcastReceiver mBroadcastReceiver;
    SharedPreferences mSP;
    /**
     * Status codes are 0 for no result received, 1 for success and -1 for failure; only the
     * receiver changes them.
     */
    int mDropboxStatus = 0, mGdriveStatus = 0;
    Drive googleDriveService;
    GoogleSignInAccount mGoogleAccount;
    GoogleSignInClient mGoogleSignInClient;

    /**
     * Set inside getFuture before onCreate runs; the work stays pending until stopSelf sets its
     * result.
     */
    CallbackToFutureAdapter.Completer<Result> mCompleter;

    public SyncWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @Override
    public ListenableFuture<Result> startWork(){
        return loginToGoogle();
    }

    ListenableFuture<Result> loginToGoogle(){
        // getFuture runs this lambda at once, and the returned string only labels the future for
        // debugging.
        return CallbackToFutureAdapter.getFuture(completer->{
            SyncWorker.this.mCompleter = completer;

            onCreate();

            return "AsyncApi.load operation";
        });
    }

     /**
      * Unregistering first means no later sync broadcast reaches this worker. The result is
      * success even when a status is -1.
      */
     void stopSelf(){
        mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        mCompleter.set(Result.success());
        Utils.log("Sync worker complete!");
    }

    public void onCreate() {

        mSP = getApplicationContext().getSharedPreferences("tos_prefs", Context.MODE_PRIVATE);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());

        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Utils.log("SyncWorker - Action : "+action);
                // Drive results chain into the Dropbox step after recording the failure flag,
                // while Dropbox results end the worker. The progress actions in the filter match
                // no branch and are only logged.
                if(DriveSyncTask.SYNC_FAILED.equals(action)){
                    // commit writes synchronously, so the flag is stored before the Dropbox step
                    // starts.
                    mSP.edit().putBoolean(GDriveBackupActivity.SYNC_FAILED, true).commit();
                    mGdriveStatus = -1;
                    Utils.log("drive sync failed. starting drobox");
                    startDropboxUploader();
                }else if(DriveSyncTask.SYNC_SUCCESS.equals(action)){
                    Utils.log("drive sync success. starting drobox");
                    mGdriveStatus = 1;
                    mSP.edit().putBoolean(GDriveBackupActivity.SYNC_FAILED, false).commit();
                    startDropboxUploader();
                }else if(DropboxSyncTask.SYNC_FAILED.equals(action)) {
                    mDropboxStatus = -1;
                    mSP.edit().putBoolean(DropboxBackupActivity.SYNC_FAILED, true).commit();
                    mLocalBroadcastManager.sendBroadcast(getFinalIntent());
                    stopSelf();
                }else if(DropboxSyncTask.SYNC_SUCCESS.equals(action)) {
                    mDropboxStatus = 1;
                    mSP.edit().putBoolean(DropboxBackupActivity.SYNC_FAILED, false).commit();
                    mLocalBroadcastManager.sendBroadcast(getFinalIntent());
                    stopSelf();
                }
            }
        };

        // setup local broadcast for any sync messages.
        IntentFilter filter = new IntentFilter();
        filter.addAction(DriveSyncTask.DOWNLOADING_ATTACHMENTS);
        filter.addAction(DriveSyncTask.DOWNLOADING_DATA);
        filter.addAction(DriveSyncTask.SYNC_FAILED);
        filter.addAction(DriveSyncTask.SYNC_SUCCESS);
        filter.addAction(DriveSyncTask.UPLOADING_ATTACHMENTS);
        filter.addAction(DriveSyncTask.UPLOADING_DATA);
        filter.addAction(DropboxSyncTask.DOWNLOADING_ATTACHMENTS);
        filter.addAction(DropboxSyncTask.DOWNLOADING_DATA);
        filter.addAction(DropboxSyncTask.SYNC_FAILED);
        filter.addAction(DropboxSyncTask.SYNC_SUCCESS);
        filter.addAction(DropboxSyncTask.UPLOADING_ATTACHMENTS);
        filter.addAction(DropboxSyncTask.UPLOADING_DATA);
        // Registered before any upload task is started, so no result broadcast can be sent before
        // the receiver exists.
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, filter);
        googleSilentSignIn();
    }

    /**
     * Takes the statuses as they are at the call; when Dropbox never starts, "dropbox" stays 0.
     */
    Intent getFinalIntent(){
        Intent intent = new Intent(SYNC_FINISHED);
        intent.putExtra("gdrive", mGdriveStatus);
        intent.putExtra("dropbox", mDropboxStatus);
        return intent;
    }

    void googleSilentSignIn() {
        // Drive is tried only after a stored sign-in flag; without it the worker goes straight to
        // Dropbox.
        if(mSP.getBoolean(GDriveBackupActivity.GDRIVE_SIGNIN_COMPLETE,false)) {
            GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();
            mGoogleSignInClient = GoogleSignIn.getClient(getApplicationContext(), signInOptions);
            Task<GoogleSignInAccount> task = mGoogleSignInClient.silentSignIn();
            // A cached sign-in can succeed synchronously, so its account is handled at once instead
            // of through a listener. A sign-in that already failed goes to the listener too.
            if (task.isSuccessful()) {
                handleSignIn(task.getResult());
                Utils.log("silent sign already complete");
            } else {
                Utils.log("silent sign in not complete");
                task.addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                        try {
                            // getResult throws when the sign-in task failed, and the catch then
                            // moves on to Dropbox.
                            handleSignIn(task.getResult());
                        }catch (Exception e){
                            Utils.log("exception : "+e.getMessage());
                            Utils.log("drive sign in failed. Starting dropbox uploader");
                            startDropboxUploader();
                        }
                    }
                });
            }
        }else{
            startDropboxUploader();
        }
    }


    /**
     * A null account and a missing DRIVE_APPDATA scope both skip Drive and go to Dropbox.
     */
    void handleSignIn(GoogleSignInAccount account){
        if(account!=null) {
            mGoogleAccount = account;
            // Built before the scope check, so googleDriveService is set when startGDriveUploader
            // copies it.
            initDriveService(mGoogleAccount);
            Scope driveScope = new Scope(DriveScopes.DRIVE_APPDATA);
            if(GoogleSignIn.hasPermissions(mGoogleAccount, driveScope)){
                startGDriveUploader();
            }else {
                Utils.log("no drive upload... no permissions. starting dropbox uploader");
                startDropboxUploader();
            }
        }else{
            Utils.log("no drive upload... sign in problem. starting dropbox uploader");
            startDropboxUploader();
        }
    }

    void initDriveService(GoogleSignInAccount account) {
        if (account != null) {
            // The credential asks only for the DRIVE_APPDATA scope and is bound to the signed-in
            // account.
            GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                    getApplicationContext(), Collections.singleton(DriveScopes.DRIVE_APPDATA));
            credential.setSelectedAccount(account.getAccount());
            // The builder goes through DriveSyncTask.atServer before the application name is set
            // and the service is built.
            googleDriveService = DriveSyncTask.atServer(getApplicationContext(), new Drive.Builder(
                    AndroidHttp.newCompatibleTransport(),
                    new GsonFactory(),
                    credential))
                    .setApplicationName("AppName")
                    .build();
        }
    }

    boolean startDropboxUploader() {
        boolean started = false;
        // Turned off only when the wifi-only attachment option is on and the current network is
        // not wifi, e.g. option on with mobile data gives false.
        boolean completeSyncSelected = true;

        SharedPreferences sp = getApplicationContext().getSharedPreferences("tos_prefs", Context.MODE_PRIVATE);
        if (sp.getBoolean(GDriveBackupActivity.ATTACHMENT_WIFI_ONLY, false)
                && !Utils.isConnectedWifi(getApplicationContext()))
            completeSyncSelected = false;

        // The empty default means Dropbox is not linked; then no task runs and the worker finishes
        // below.
        String accessToken = sp.getString(DropboxBackupActivity.ACCESS_TOKEN, "");
        if(!TextUtils.isEmpty(accessToken)) {
            DropboxSyncTask dropboxSyncTask = new DropboxSyncTask();
            dropboxSyncTask.mCompleteSyncSelected = completeSyncSelected;
            dropboxSyncTask.mContext = getApplicationContext();
            dropboxSyncTask.execute();
            started = true;
        }

        // This branch ends the worker itself; when the task did start, the receiver ends it on the
        // Dropbox result.
        if(!started){
            mLocalBroadcastManager.sendBroadcast(getFinalIntent());
            stopSelf();
        }
        Utils.log("Starting Dropbox uploader : "+started);
        return started;
    }

    /**
     * The Drive task reports back by broadcast to the receiver in onCreate, which then starts
     * Dropbox.
     */
    void startGDriveUploader(){
        Utils.log("Starting Drive uploader");
        boolean completeSyncSelected = true;
        SharedPreferences sp = getApplicationContext().getSharedPreferences("tos_prefs", Context.MODE_PRIVATE);
        if (sp.getBoolean(GDriveBackupActivity.ATTACHMENT_WIFI_ONLY, false)
                && !Utils.isConnectedWifi(getApplicationContext()))
            completeSyncSelected = false;

        DriveSyncTask driveSyncTask = new DriveSyncTask();
        // Comes from initDriveService, which runs before this for a signed-in account.
        driveSyncTask.googleDriveService = googleDriveService;
        driveSyncTask.mCompleteSyncSelected = completeSyncSelected;
        driveSyncTask.mContext = getApplicationContext();
        driveSyncTask.execute();
    }

}

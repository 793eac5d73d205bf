/*
 * Runs a two-way sync of the diary database and its attachment files with the root of a Dropbox
 * app folder, on an AsyncTask background thread. doInBackground first builds the client from
 * stored tokens (validateAccessToken). It then lists the folder root (searchForDB, which also
 * fills mOnlineFilesList) and downloads the remote database copy. Events and records are merged
 * with the local ones by id and timestamp, and the whole local database file is uploaded when
 * either side changed. Attachments are then reconciled against mOnlineFilesList when
 * mCompleteSyncSelected is set, and a JSON time file is uploaded last. Progress and outcome go out
 * as local broadcasts; mContext must be set before execute and is cleared in onPostExecute.
 */
package com.cyveno.diary.sync;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.oauth.DbxRefreshResult;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.WriteMode;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cyveno.diary.DeletedRecord;
import com.cyveno.diary.DiaryRecord;
import com.cyveno.diary.DiaryStore;
import com.cyveno.diary.Event;
import com.cyveno.diary.Utils;
import com.cyveno.diary.activity.DropboxBackupActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The Boolean result is true only when doInBackground ran to the end without catching an
 * exception; onPostExecute turns it into a SYNC_SUCCESS or SYNC_FAILED broadcast.
 */
public class DropboxSyncTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * These are Intent actions sent through LocalBroadcastManager to mark sync phases; the two
     * attachment actions also carry "total" and "current" int extras.
     */
    public static final String DOWNLOADING_DATA = "db_downloading_data";
    public static final String UPLOADING_DATA = "db_uploading_data";
    public static final String SYNC_SUCCESS = "db_sync_success";
    public static final String SYNC_FAILED = "db_sync_failed";
    public static final String DOWNLOADING_ATTACHMENTS = "db_downloading_attachments";
    public static final String UPLOADING_ATTACHMENTS = "db_uploading_attachments";
    /** tos_prefs setting: the base URL of a server that takes the Dropbox SDK's requests. */
    public static final String DROPBOX_SERVER = "dropbox_server";
    /**
     * The caller must assign this before execute, because doInBackground dereferences it on its
     * first line. onPostExecute sets it back to null.
     */
    public Context mContext;
    /**
     * Set in doInBackground, so it is null before the task starts; onPostExecute also uses it.
     */
    LocalBroadcastManager localBroadcastManager;
    /**
     * The "tos_prefs" preferences, opened in doInBackground and read by validateAccessToken, which
     * therefore must run after that assignment.
     */
    SharedPreferences mSp;
    /**
     * When false, only the database and time file are synced and syncAttachments is skipped.
     */
    public boolean mCompleteSyncSelected = true;
    /**
     * Created in validateAccessToken from the stored tokens; it stays null when no access token is
     * stored.
     */
    private DbxClientV2 mDbxClient;

    /**
     * The database entry found by searchForDB, or null when there is none. Null makes the run skip
     * the merge, forces an upload and keeps upload from deleting first.
     */
    public Metadata mDbFile;
    /**
     * Every non-database entry of the folder root, keyed by file name, filled only by searchForDB.
     * syncAttachments and deleteUnwantedOnlineFiles read it, so they rely on searchForDB having
     * run earlier in the same task.
     */
    public HashMap<String, Metadata> mOnlineFilesList = new HashMap<>();
    /**
     * Set only when a DbxException message contains "expired_access_token", and passed as the
     * extra of the SYNC_FAILED broadcast.
     */
    boolean mTokenExpired = false;

    /**
     * Records match by mRecordId. The newer mLastModified side wins, and a deletion stamp
     * (mDeleted) only beats a record it is newer than. Remote wins are queued for the local
     * database, and local wins only set somethingInsertedorUpdated, since uploading the local file
     * carries them online.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        mSp = mContext.getSharedPreferences("tos_prefs", Context.MODE_PRIVATE);
        localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        localBroadcastManager.sendBroadcast(new Intent(DOWNLOADING_DATA));
        try {

            // Must run before any mDbxClient call, since it is the only place the client is
            // created.
            validateAccessToken();
            // get file and folder ids in the app folder
            mDbFile = searchForDB();
            // if the db is found on Dropbox, download it to a temp location
            DiaryStore diaryStore = new DiaryStore(mContext);
            ArrayList<DiaryRecord> tobeInsertedOrUpdated = new ArrayList<>();
            ArrayList<DiaryRecord> tobeDeletedHere = new ArrayList<>();

            // This folder holds the downloaded database copy and the time file, so the live local
            // database is never overwritten by the download.
            File tempDir = new File(mContext.getFilesDir(), "temp");
            // True when the online copy lacks a local change (newer record, local-only record, or
            // differing deletion stamps), which forces an upload even with nothing to apply
            // locally.
            boolean somethingInsertedorUpdated = false;
            // The result of syncEvents, kept separate so event changes alone also trigger an
            // upload.
            boolean eventsChanged = false;
            if (mDbFile != null) {
                Utils.log("downloading data file... ");
                Utils.log("storage folder " + tempDir.getAbsolutePath());
                if (!tempDir.exists()) {
                    tempDir.mkdirs();
                }

                // The copy keeps the local database's file name but sits in the temp folder, so
                // the two files never collide.
                File outFile = new File(tempDir, DiaryStore.DATABASE_NAME);
                try (FileOutputStream out = new FileOutputStream(outFile)) {
                    mDbxClient.files().download(mDbFile.getPathLower()).download(out);
                }
                // Opened read-only because the downloaded copy is only queried, never changed.
                SQLiteDatabase downloadedDatabase = SQLiteDatabase.openDatabase(outFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
                if (downloadedDatabase != null) {
                    // Events are merged before the copy is read for records; both use the same
                    // open handle, so this must happen before the close below.
                    eventsChanged = syncEvents(downloadedDatabase, diaryStore);
                    ArrayList<DiaryRecord> allOnlineRecords = diaryStore.getRecords(downloadedDatabase);
                    Utils.log("no. of records online : " + allOnlineRecords.size());
                    ArrayList<DeletedRecord> deletedOnlineRecords = diaryStore.getDeletedRecords(downloadedDatabase);
                    Utils.log("no. of records deleted online : " + deletedOnlineRecords.size());
                    // All online rows and deletion stamps are already in memory here, so the copy
                    // can be closed before the local queries.
                    downloadedDatabase.close();
                    // now get all records from local db
                    ArrayList<DiaryRecord> allLocalRecords = diaryStore.getRecords(null);
                    Utils.log("no. of local records : " + allLocalRecords.size());
                    ArrayList<DeletedRecord> deletedLocalRecords = diaryStore.getDeletedRecords(null);
                    Utils.log("no. of records deleted locally : " + deletedLocalRecords.size());
                    // Every local record is compared with every online one. For example, local at
                    // 100 and online at 150 queues the online row to replace the local one. Local
                    // at 150 and online at 100 just sets the upload flag, and equal stamps change
                    // nothing.
                    for (DiaryRecord x : allLocalRecords) {
                        boolean foundinOnline = false;
                        for (DiaryRecord y : allOnlineRecords) {
                            if (TextUtils.equals(y.mRecordId, x.mRecordId)) {
                                foundinOnline = true;
                                if (y.mLastModified > x.mLastModified) {
                                    // this record has been updated recently - need to update this record
                                    Utils.log("online updated recently : " + y.mRecordId);
                                    tobeInsertedOrUpdated.add(y);
                                }

                                if (x.mLastModified > y.mLastModified) {
                                    // local record has been updated recently
                                    somethingInsertedorUpdated = true;
                                }
                            }
                        }
                        // A local record missing online is deleted here only if an online deletion
                        // stamp is newer than its last change. With a stamp of 200, a record
                        // changed at 180 is removed, while one changed at 250 stays and forces an
                        // upload.
                        if (!foundinOnline) {
                            // was the record deleted recently
                            boolean deletedOnline = false;
                            for (DeletedRecord y : deletedOnlineRecords) {
                                if (TextUtils.equals(y.mRecordId, x.mRecordId)) {
                                    if (y.mDeleted > x.mLastModified) {
                                        // need to delete this record
                                        tobeDeletedHere.add(x);
                                        deletedOnline = true;
                                        Utils.log("online deleted recently : " + y.mRecordId);
                                    }
                                }
                            }

                            if (!deletedOnline) {
                                // need to upload this record
                                somethingInsertedorUpdated = true;
                            }
                        }
                    }

                    // find candidates to add locally
                    for (DiaryRecord x : allOnlineRecords) {
                        // An online record absent locally is added here unless a local deletion
                        // stamp is newer than its last change; the break ends the search at the
                        // first such stamp.
                        boolean foundinLocal = false;
                        for (DiaryRecord y : allLocalRecords) {
                            if (TextUtils.equals(x.mRecordId, y.mRecordId)) {
                                foundinLocal = true;
                                Utils.log("record found in both places : " + x.mRecordId);
                            }
                        }
                        if (!foundinLocal) {
                            // need to add this
                            // but was it deleted locally?
                            boolean deletedLocally = false;
                            for (DeletedRecord y : deletedLocalRecords) {
                                if (TextUtils.equals(y.mRecordId, x.mRecordId)) {
                                    if (y.mDeleted > x.mLastModified) {
                                        Utils.log("record deleted locally  : " + x.mRecordId);
                                        deletedLocally = true;
                                        break;
                                    }
                                }
                            }
                            if (!deletedLocally) {
                                tobeInsertedOrUpdated.add(x);
                                Utils.log("new candidate : " + x.mRecordId);
                            }
                        }
                    }

                    // Deletion stamps are compared as well. A local stamp missing online, or one
                    // whose time differs, means the online copy's deletion list is out of date, so
                    // an upload is forced.
                    for (DeletedRecord x : deletedLocalRecords) {
                        boolean foundinOnline = false;
                        for (DeletedRecord y : deletedOnlineRecords) {
                            if (TextUtils.equals(y.mRecordId, x.mRecordId)) {
                                foundinOnline = true;
                                // find the latest deletion
                                if (x.mDeleted != y.mDeleted)
                                    somethingInsertedorUpdated = true;
                            }
                        }
                        if (!foundinOnline) {
                            // need to delete this online
                            somethingInsertedorUpdated = true;
                        }
                    }
                    // Applies all queued inserts, updates and deletions to the local database in
                    // one call, before upload reads that file.
                    diaryStore.syncrecords(tobeInsertedOrUpdated, tobeDeletedHere);
                    // Sent only on the path where a remote copy was merged; a first upload skips
                    // this broadcast.
                    localBroadcastManager.sendBroadcast(new Intent(UPLOADING_DATA));
                }

            }

            Utils.log("sync : " +
                    "\nLocal records to update : " + tobeInsertedOrUpdated.size() +
                    "\nLocal records to delete : " + tobeDeletedHere.size() +
                    "\nLocal changes detected : " + somethingInsertedorUpdated +
                    "\nFirst Upload : " + (mDbFile == null));

            // upload when something changed on either side or there is no backup yet
            if (tobeDeletedHere.size() != 0 || tobeInsertedOrUpdated.size() != 0 || mDbFile == null || somethingInsertedorUpdated
                    || eventsChanged) {

                // The local database now holds the merged result of both sides, so uploading the
                // whole file carries local changes online.
                upload();

            } else {
                Utils.log("No change in data - not uploading data");
            }

            // Attachments run after the database upload and read the records just merged, so files
            // of newly arrived records are downloaded in the same run.
            if (mCompleteSyncSelected) {
                syncAttachments(diaryStore);
            } else {
                Utils.log("Not syncing attachments");
            }
            // Gson writes BackupTime as an object whose one field, time, holds the current epoch
            // milliseconds.
            Gson gson = new GsonBuilder().create();
            // mkdirs is repeated because on a first upload the temp folder was never created
            // above.
            tempDir.mkdirs();
            File backupTimeFile = new File(tempDir, Utils.TIME_FILE);
            FileWriter fileWriter = new FileWriter(backupTimeFile.getAbsolutePath());
            gson.toJson(new BackupTime(System.currentTimeMillis()), fileWriter);
            fileWriter.close();
            // The time file is uploaded on every run that gets this far, even when no data
            // changed, and it is the last network step.
            uploadFile(backupTimeFile);

        } catch (FileNotFoundException e) {
            // This catch must stay before the IOException one, because FileNotFoundException is
            // its subclass and Java rejects a subclass catch after the superclass catch.
            Utils.log("File not found exception : " + e.getMessage());
            e.printStackTrace();
            return false;
        } catch (DbxException e) {
            Utils.log("DbxException : " + e.getMessage());
            // String.valueOf turns a null message into "null", so contains cannot throw here.
            if (String.valueOf(e.getMessage()).contains("expired_access_token"))
                mTokenExpired = true;
            // Any Dropbox error sets the "dropbox_warn" preference. commit writes synchronously,
            // which is acceptable on this background thread.
            mSp.edit().putBoolean("dropbox_warn", true).commit();
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            Utils.log("IOException : " + e.getMessage());
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Runs on the main thread after doInBackground returns.
     */
    @Override
    protected void onPostExecute(Boolean success) {
        Utils.log(success ? "Dropbox sync success" : "Dropbox sync failed");
        if (success) {
            localBroadcastManager.sendBroadcast(new Intent(SYNC_SUCCESS));
        } else {
            Intent intent = new Intent(SYNC_FAILED);
            // The receiver can tell an expired token from other failures through this extra.
            intent.putExtra("expired_access_token", mTokenExpired);
            localBroadcastManager.sendBroadcast(intent);
        }
        // Drops the Context so the finished task no longer holds it.
        mContext = null;
        super.onPostExecute(success);
    }

    /**
     * Streams the live local database file, found through DiaryStore's readable database path, to
     * the folder root under DATABASE_NAME.
     */
    void upload() throws IOException, DbxException {
        Utils.log("Uploading database to Dropbox...");
        DiaryStore diaryStore = new DiaryStore(mContext);
        // The file is opened before the remote delete, so a missing local file throws before
        // anything online is removed.
        try (FileInputStream is = new FileInputStream(diaryStore.getReadableDatabase().getPath())) {
            // An existing backup is removed before the new file is written at the same path.
            if (mDbFile != null)
                mDbxClient.files().delete("/" + DiaryStore.DATABASE_NAME);

            mDbxClient.files().uploadBuilder("/" + DiaryStore.DATABASE_NAME)
                    .withMode(WriteMode.OVERWRITE)
                    .uploadAndFinish(is);
        }
    }

    /**
     * Uploads into the folder root under the file's own name. OVERWRITE replaces any entry already
     * at that path, which is why the time file and attachments can be sent again.
     */
    void uploadFile(File tempFile) throws IOException, DbxException {
        try (FileInputStream is = new FileInputStream(tempFile.getAbsolutePath())) {
            mDbxClient.files().uploadBuilder("/" + tempFile.getName())
                    .withMode(WriteMode.OVERWRITE)
                    .uploadAndFinish(is);
        }
    }

    /**
     * Needed names come from each record's pipe-separated mAttachment list plus its mDrawingFile.
     * The steps run in order: download needed files missing locally, upload needed files missing
     * online, then delete unneeded local files and unneeded online entries. Matching is by plain
     * file name on both sides.
     */
    void syncAttachments(DiaryStore diaryStore) throws IOException, DbxException {
        ArrayList<DiaryRecord> records = diaryStore.getRecordsWithAttachments();
        File attachmentsFolder = new File(mContext.getFilesDir(), "attachments");

        if (!attachmentsFolder.exists())
            attachmentsFolder.mkdirs();

        // Listed before any download, so files fetched below are not in this array; they are
        // needed anyway, so the delete loop would skip them.
        File[] localAttachmentsfiles = attachmentsFolder.listFiles();
        // required files
        ArrayList<String> neededFiles = new ArrayList<>();
        // files that need to be downloaded to local storage from Dropbox
        HashMap<String, String> tobeDownloaded = new HashMap<>();
        // files need to be uploaded
        ArrayList<String> toBeUploaded = new ArrayList<>();
        for (DiaryRecord record : records) {
            neededFiles.addAll(loadAttachments(record.mAttachment));
            if (!TextUtils.isEmpty(record.mDrawingFile))
                neededFiles.add(record.mDrawingFile);
        }
        for (String needed : neededFiles) {
            File f = new File(attachmentsFolder, needed);
            if (!f.exists()) {
                // mOnlineFilesList is keyed by name, so a local file name matches the root entry
                // with exactly the same name.
                if (mOnlineFilesList.get(f.getName()) != null) {
                    Metadata onlineFile = mOnlineFilesList.get(f.getName());
                    // Keyed by the remote lower-case path, so a name needed by several records is
                    // downloaded once.
                    tobeDownloaded.put(onlineFile.getPathLower(), onlineFile.getName());
                } else
                    Utils.log("Attachment missing in both places : " + f.getName());
            }
        }
        downloadAttachments(tobeDownloaded);

        // Any needed name with no online entry is queued. A file missing in both places lands here
        // too, and uploadAttachments logs its FileNotFoundException and goes on.
        for (String needed : neededFiles) {
            if (mOnlineFilesList.get(needed) == null) {
                toBeUploaded.add(needed);
            }
        }

        uploadAttachments(toBeUploaded);

        // check if any files need to be deleted
        for (File f : localAttachmentsfiles) {
            // A linear contains over the needed list; local files no record references are
            // removed.
            if (!neededFiles.contains(f.getName())) {
                f.delete();
            }
        }

        // Runs last, after every needed file has been uploaded, so deleting online extras cannot
        // remove something still being synced.
        deleteUnwantedOnlineFiles(neededFiles);
    }

    /**
     * Keys are remote lower-case paths and values are local file names. One Intent is reused, and
     * "current" is updated before each send, so the first broadcast reports 1 of total.
     */
    void downloadAttachments(HashMap<String, String> tobeDownloaded) throws IOException, DbxException {
        Utils.log("Attachments to download : " + tobeDownloaded.size());
        File attachmentsFolder = new File(mContext.getFilesDir(), "attachments");
        Intent progressIntent = new Intent(DOWNLOADING_ATTACHMENTS);
        progressIntent.putExtra("total", tobeDownloaded.size());
        int counter = 0;
        // Files are written straight into the attachments folder under their remote name,
        // replacing any file of that name.
        for (String path : tobeDownloaded.keySet()) {
            counter++;
            progressIntent.putExtra("current", counter);
            localBroadcastManager.sendBroadcast(progressIntent);
            String filename = tobeDownloaded.get(path);
            Utils.log("Downloading file " + filename + " " + counter + " out of " + tobeDownloaded.size());

            File outFile = new File(attachmentsFolder, filename);
            try (FileOutputStream out = new FileOutputStream(outFile)) {
                mDbxClient.files().download(path).download(out);
            }
            Utils.log("Downloading success");
        }


    }

    /**
     * "current" is set before the counter increments, so the first broadcast and log both report
     * 1. A per-file FileNotFoundException is swallowed so the rest still upload, while other
     * IOException or DbxException errors end the sync.
     */
    void uploadAttachments(ArrayList<String> tobeUploaded) throws IOException, DbxException {
        Utils.log("Attachments to upload : " + tobeUploaded.size());
        File attachmentsFolder = new File(mContext.getFilesDir(), "attachments");
        Intent progressIntent = new Intent(UPLOADING_ATTACHMENTS);
        progressIntent.putExtra("total", tobeUploaded.size());
        int counter = 1;
        for (String filename : tobeUploaded) {
            progressIntent.putExtra("current", counter);
            counter++;
            Utils.log("Uploading file - " + filename + " " + (counter - 1) + " out of " + tobeUploaded.size());
            localBroadcastManager.sendBroadcast(progressIntent);
            File local = new File(attachmentsFolder, filename);
            try {
                uploadFile(local);
            } catch (FileNotFoundException e) {
                Utils.log("FileNotFoundException uploading file to Dropbox " + e.getMessage());
                e.printStackTrace();
            }
            Utils.log("Uploading success - " + filename);
        }

    }

    //  delete files on Dropbox which are not required anymore
    void deleteUnwantedOnlineFiles(ArrayList<String> requiredFiles) throws DbxException {
        // Every root entry whose name is not in requiredFiles is deleted. This includes a time
        // file from an earlier run, which doInBackground uploads again afterwards.
        for (String online : mOnlineFilesList.keySet()) {
            if (requiredFiles.contains(online))
                continue;
            Utils.log("delete online attachment: " + online);
            Metadata metadata = mOnlineFilesList.get(online);
            mDbxClient.files().delete(metadata.getPathLower());
        }
    }

    /**
     * Splits on '|', so "a.jpg|b.png" gives [a.jpg, b.png], and null gives an empty list. The
     * do-while always calls nextToken once; for an empty string that call throws, the exception is
     * swallowed and the list stays empty.
     */
    private ArrayList<String> loadAttachments(String attachmentStr) {
        ArrayList<String> files = new ArrayList<>();
        if (attachmentStr != null) {
            StringTokenizer tokenizer = new StringTokenizer(attachmentStr, "|");
            do {
                try {
                    files.add(tokenizer.nextToken());
                } catch (Exception e) {

                }
            } while (tokenizer.hasMoreTokens());
        }
        return files;
    }

    /**
     * Returns the database entry from the app folder root. Every other entry is put into
     * mOnlineFilesList keyed by name, and attachments are matched against it by name. A
     * DbxException here is logged and thrown on, so a failed listing fails the sync instead of
     * passing for no backup, which would replace the online database.
     */
    Metadata searchForDB() throws DbxException {
        Metadata backupDbFile = null;
        try {
            Utils.log("searching for backup...");
            // The empty path lists the root of the app folder; only the entries of this single
            // result are read.
            ListFolderResult result = mDbxClient.files().listFolder("");
            List<Metadata> onlineFiles = result.getEntries();
            Utils.log("file count : " + onlineFiles.size());
            for (Metadata onlineFile : onlineFiles) {
                // An exact name match; the matching entry is returned and kept out of
                // mOnlineFilesList, so attachment cleanup never deletes the database.
                if (DiaryStore.DATABASE_NAME.equals(onlineFile.getName())) {
                    Utils.log("Found old backup...");
                    backupDbFile = onlineFile;
                } else {
                    mOnlineFilesList.put(onlineFile.getName(), onlineFile);
                }
                Utils.log(String.format("Found file: %s\n", onlineFile.getName()));


            }

        } catch (DbxException e) {
            e.printStackTrace();
            throw e;
        }

        return backupDbFile;
    }

    /**
     * Uses the same three passes as the record merge in doInBackground, but over Event ids, and
     * applies them through diaryStore.syncEvents. It returns true when local data was changed
     * (hasdirtyRecords) or the online copy is out of date (eventsChanged). Unlike the record
     * merge, an online event kept out by a newer local deletion also counts as a change.
     */
    boolean syncEvents(SQLiteDatabase downloadedDatabase, DiaryStore diaryStore) {
        boolean eventsChanged = false, hasdirtyRecords = false;
        ArrayList<Event> addOrUpdate = new ArrayList<>();
        ArrayList<Event> removeData = new ArrayList<>();

        if (downloadedDatabase != null) {
            ArrayList<Event> allOnlineEvents = diaryStore.getAllEvents(downloadedDatabase);
            Utils.log("no. of events online : " + allOnlineEvents.size());
            ArrayList<DeletedRecord> deletedOnlineEvents = diaryStore.getDeletedEvents(downloadedDatabase);
            Utils.log("no. of events deleted online : " + deletedOnlineEvents.size());
            // now get all records from local db
            ArrayList<Event> allLocalEvents = diaryStore.getAllEvents(null);
            Utils.log("no. of local events : " + allLocalEvents.size());
            ArrayList<DeletedRecord> deletedLocalEvents = diaryStore.getDeletedEvents(null);
            Utils.log("no. of events deleted locally : " + deletedLocalEvents.size());
            for (Event x : allLocalEvents) {
                boolean foundinOnline = false;
                for (Event y : allOnlineEvents) {
                    if (TextUtils.equals(y.mId, x.mId)) {
                        foundinOnline = true;
                        if (y.mLastModified > x.mLastModified) {
                            // this record has been updated recently - need to update this record
                            Utils.log("online event updated recently : " + y.mId);
                            addOrUpdate.add(y);
                            // Local data changes here too, and that also counts toward an upload,
                            // since the upload sends the whole local database.
                            hasdirtyRecords = true;
                        }

                        if (x.mLastModified > y.mLastModified) {
                            // local record has been updated recently
                            eventsChanged = true;
                        }
                    }
                }
                if (!foundinOnline) {
                    // was the record deleted recently
                    boolean deletedOnline = false;
                    for (DeletedRecord y : deletedOnlineEvents) {
                        if (TextUtils.equals(y.mRecordId, x.mId)) {
                            if (y.mDeleted > x.mLastModified) {
                                // need to delete this record
                                removeData.add(x);
                                deletedOnline = true;
                                Utils.log("online event deleted recently : " + y.mRecordId);
                                hasdirtyRecords = true;
                            }
                        }
                    }

                    if (!deletedOnline) {
                        // need to upload this record
                        eventsChanged = true;
                    }
                }
            }

            // find candidates to add locally
            for (Event x : allOnlineEvents) {
                boolean foundinLocal = false;
                for (Event y : allLocalEvents) {
                    if (TextUtils.equals(x.mId, y.mId)) {
                        foundinLocal = true;
                        Utils.log("event found in both places : " + x.mId);
                    }
                }
                if (!foundinLocal) {
                    // need to add this
                    // but was it deleted locally?
                    boolean deletedLocally = false;
                    for (DeletedRecord y : deletedLocalEvents) {
                        if (TextUtils.equals(y.mRecordId, x.mId)) {
                            if (y.mDeleted > x.mLastModified) {
                                Utils.log("event deleted locally  : " + x.mId);
                                deletedLocally = true;
                                // The online copy still holds an event deleted locally, so its
                                // deletion must be uploaded.
                                eventsChanged = true;
                                break;
                            }
                        }
                    }
                    if (!deletedLocally) {
                        addOrUpdate.add(x);
                        Utils.log("new candidate event : " + x.mId);
                        hasdirtyRecords = true;
                    }
                }
            }

            for (DeletedRecord x : deletedLocalEvents) {
                boolean foundinOnline = false;
                for (DeletedRecord y : deletedOnlineEvents) {
                    if (TextUtils.equals(y.mRecordId, x.mRecordId)) {
                        foundinOnline = true;
                        // find the latest deletion
                        if (x.mDeleted != y.mDeleted)
                            eventsChanged = true;
                    }
                }
                if (!foundinOnline) {
                    // need to delete this online
                    eventsChanged = true;
                }
            }
            // Called even with empty lists; the queued event changes are written to the local
            // database before records are read.
            diaryStore.syncEvents(addOrUpdate, removeData);
        }
        // Either flag leads doInBackground to upload the database.
        return eventsChanged || hasdirtyRecords;
    }


    /**
     * Three cases: no stored access token returns before any client is built. A stored expiry plus
     * a refresh token builds a refreshable credential and refreshes it once the expiry has passed.
     * Anything else uses the access token alone.
     */
    void validateAccessToken() {
        String accessToken = mSp.getString(DropboxBackupActivity.ACCESS_TOKEN, null);
        String refreshToken = mSp.getString(DropboxBackupActivity.REFRESH_TOKEN, null);
        // -1 is the default when no expiry was stored, and it routes to the access-token-only
        // branch.
        long expiresAt = mSp.getLong(DropboxBackupActivity.EXPIRES_AT, -1);
        if (TextUtils.isEmpty(accessToken)) return;
        // The config is built with httpClient, so the DROPBOX_SERVER redirect applies to every SDK
        // call this task makes.
        DbxRequestConfig config = DbxRequestConfig.newBuilder("examples-v2-demo").withHttpRequestor(new OkHttp3Requestor(httpClient(mContext))).build();
        if (expiresAt != -1 && !TextUtils.isEmpty(refreshToken)) {
            DbxCredential credential = new DbxCredential(accessToken, expiresAt, refreshToken, DropboxBackupActivity.APP_KEY);
            mDbxClient = new DbxClientV2(config, credential);
            // expiresAt is compared with currentTimeMillis, so it is epoch milliseconds; a token
            // still inside its window is used as is.
            if (System.currentTimeMillis() > expiresAt) {
                Utils.log("Access token expired. Attempting to refresh...");
                try {
                    DbxRefreshResult refreshResult = mDbxClient.refreshAccessToken();
                    SharedPreferences.Editor editor = mSp.edit();
                    editor.putLong(DropboxBackupActivity.EXPIRES_AT, refreshResult.getExpiresAt());
                    editor.putString(DropboxBackupActivity.ACCESS_TOKEN, refreshResult.getAccessToken());
                    // apply writes in the background; the refreshed token and expiry are saved for
                    // later runs, while this run uses the new client built below.
                    editor.apply();
                    DbxCredential refreshedCredential = new DbxCredential(refreshResult.getAccessToken(), refreshResult.getExpiresAt(), refreshToken, DropboxBackupActivity.APP_KEY);
                    Utils.log("Token refresh success!");
                    mDbxClient = new DbxClientV2(config, refreshedCredential);
                } catch (DbxException e) {
                    // On failure the client keeps the stale credential, and the next request's
                    // DbxException decides the sync result.
                    Utils.log("Exception refreshing access token... " + e.getMessage());
                    e.printStackTrace();
                }
            } else {
                Utils.log("Have valid refresh token");
            }
        } else {
            // old style auth
            Utils.log("Old access token");
            // No refresh is possible on this path; a DbxException from an expired token is flagged
            // in doInBackground.
            mDbxClient = new DbxClientV2(config, accessToken);
        }
    }


    /**
     * The SDK's HTTP client. With the DROPBOX_SERVER setting its requests go to that server
     * instead of Dropbox's hosts.
     */
    public static OkHttpClient httpClient(Context context) {
        // The SDK's default OkHttp client, returned unchanged when no server is configured.
        OkHttpClient client = OkHttp3Requestor.defaultOkHttpClient();
        String server = context.getSharedPreferences("tos_prefs", Context.MODE_PRIVATE).getString(DROPBOX_SERVER, null);
        if (TextUtils.isEmpty(server)) {
            return client;
        }
        // Parsed once, outside the interceptor, so every request reuses the same base.
        final HttpUrl base = HttpUrl.parse(server);
        return client.newBuilder().addInterceptor(chain -> {
            Request request = chain.request();
            // Only scheme, host and port are replaced; path, query, headers and body stay as the
            // SDK built them. Any path in the configured base is ignored, so a call to
            // /2/files/list_folder keeps that path on the new host. HttpUrl.port() gives the
            // scheme's default port when the setting names none.
            HttpUrl url = request.url().newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
            return chain.proceed(request.newBuilder().url(url).build());
        }).build();
    }

    /**
     * The payload of the uploaded time file; Gson serializes its public field time.
     */
    static class BackupTime {
        public long time;

        BackupTime(long n) {
            time = n;
        }
    }


}

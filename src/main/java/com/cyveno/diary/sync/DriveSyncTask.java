/*
 * Syncs diary data in two directions between the local DiaryStore SQLite database and a copy kept
 * in the Drive appDataFolder, then syncs the attachment files. doInBackground first lists the
 * folder through searchForDB, which returns the database file id and fills mOnlineFilesList with
 * every other file's name and id; the attachment steps later rely on that map. If an online
 * database exists, it is downloaded to a temp file, and its events and records are merged with the
 * local ones by id, last-modified time and deletion time. The local database is uploaded when
 * anything differs or no online copy exists, and attachments follow when mCompleteSyncSelected is
 * set. Progress and the final result go out as LocalBroadcastManager intents whose actions are the
 * string constants.
 */
package com.cyveno.diary.sync;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import com.cyveno.diary.DeletedRecord;
import com.cyveno.diary.DiaryRecord;
import com.cyveno.diary.DiaryStore;
import com.cyveno.diary.Event;
import com.cyveno.diary.Utils;
import com.cyveno.diary.activity.GDriveBackupActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.StringTokenizer;

public class DriveSyncTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Broadcast action names; the two attachment actions also carry "total" and "current" int
     * extras.
     */
    public static final String UPLOADING_ATTACHMENTS = "uploading_attachments";
    public static final String UPLOADING_DATA = "uploading_data";
    public static final String SYNC_FAILED = "sync_failed";
    public static final String SYNC_SUCCESS = "sync_success";
    public static final String DOWNLOADING_ATTACHMENTS = "downloading_attachments";
    public static final String DOWNLOADING_DATA = "downloading_data";
    /** tos_prefs setting: the root URL of a server that takes the Drive client's requests. */
    public static final String GDRIVE_SERVER = "gdrive_server";
    /**
     * Never assigned in this class, so it must be set before execute; every Drive request in the
     * task goes through it.
     */
    public Drive googleDriveService;
    /**
     * Null when searchForDB finds no online database, in which case upload creates a new file
     * instead of updating one.
     */
    public String mDbFileId;
    /**
     * Assigned at the start of doInBackground and used again in onPostExecute, so the result
     * broadcast relies on doInBackground having run.
     */
    LocalBroadcastManager localBroadcastManager;
    public Context mContext;
    /**
     * When false, only the database is synced and attachment files are left alone.
     */
    public boolean mCompleteSyncSelected = true;
    /**
     * Maps file name to Drive id for every appDataFolder file except the database; a name listed
     * twice keeps the last id seen.
     */
    public HashMap<String, String> mOnlineFilesList = new HashMap<>();

    /**
     * With the GDRIVE_SERVER setting the client sends its requests to that server instead of
     * Google's; without it the builder keeps its own root URL.
     */
    public static Drive.Builder atServer(Context context, Drive.Builder builder) {
        // A missing or empty preference leaves the builder's root URL untouched.
        String server = context.getSharedPreferences("tos_prefs", Context.MODE_PRIVATE).getString(GDRIVE_SERVER, null);
        if (!TextUtils.isEmpty(server)) {
            builder.setRootUrl(server.endsWith("/") ? server : server + "/");
        }
        return builder;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Fetch data from the Google Drive app data folder.
        localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        localBroadcastManager.sendBroadcast(new Intent(DOWNLOADING_DATA));
        try {
            // Must run before anything else: it decides between create and update for the database
            // and fills the name map that syncAttachments reads.
            mDbFileId = searchForDB();

            DiaryStore diaryStore = new DiaryStore(mContext);
            ArrayList<DiaryRecord> toUpdate = new ArrayList<>();
            ArrayList<DiaryRecord> toDelete = new ArrayList<>();
            boolean isEventsChanged = false;
            boolean isDataChanged = false;
            // With no online database the merge is skipped, both lists stay empty, and the null id
            // forces an upload below.
            if (!TextUtils.isEmpty(mDbFileId)) {
                Utils.log("downloading data file... ");
                // download data
                File temp = new File(mContext.getFilesDir(), "temp");
                Utils.log("storage folder " + temp.getAbsolutePath());
                if (!temp.exists())
                    temp.mkdirs();
                java.io.File targetFile = new java.io.File(temp, DiaryStore.DATABASE_NAME);
                // try-with-resources closes the stream, so the download is complete on disk before
                // SQLite opens the file.
                try (FileOutputStream fileOutputStream = new FileOutputStream(targetFile)) {
                    googleDriveService.files().get(mDbFileId)
                            .executeMediaAndDownloadTo(fileOutputStream);
                }
                // Opened read-only, since the downloaded copy is only read for comparison.
                SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openDatabase(targetFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
                if (sqLiteDatabase != null) {
                    // Events are merged first, and their change flag is part of the upload
                    // decision further down.
                    isEventsChanged = syncEvents(sqLiteDatabase, diaryStore);

                    ArrayList<DiaryRecord> onlineRecords = diaryStore.getRecords(sqLiteDatabase);
                    Utils.log("no. of records online : " + onlineRecords.size());
                    ArrayList<DeletedRecord> onlineDeletedRecords = diaryStore.getDeletedRecords(sqLiteDatabase);
                    Utils.log("no. of records deleted online : " + onlineDeletedRecords.size());
                    // Both online lists are already in memory, so the database can be closed
                    // before the comparisons.
                    sqLiteDatabase.close();
                    ArrayList<DiaryRecord> localRecords = diaryStore.getRecords(null);
                    Utils.log("no. of local records : " + localRecords.size());
                    ArrayList<DeletedRecord> localDeletedRecords = diaryStore.getDeletedRecords(null);
                    Utils.log("no. of records deleted locally : " + localDeletedRecords.size());

                    // Pass one, local records against online ones with the same id. With local 100
                    // and online 200 the online version is queued; with local 300 and online 200
                    // only isDataChanged is set, so the upload carries the local edit; equal times
                    // do nothing.
                    for (DiaryRecord localRecord : localRecords) {
                        boolean candidateFound = false;
                        for (DiaryRecord remoteRecord : onlineRecords) {
                            if (TextUtils.equals(remoteRecord.mRecordId, localRecord.mRecordId)) {
                                if (remoteRecord.mLastModified > localRecord.mLastModified) {
                                    Utils.log("online updated recently : " + remoteRecord.mRecordId);
                                    toUpdate.add(remoteRecord);
                                }
                                if (localRecord.mLastModified > remoteRecord.mLastModified)
                                    isDataChanged = true;
                                candidateFound = true;
                            }
                        }
                        // A record that exists only locally is deleted when the online tombstone
                        // is newer than the local edit (deleted 500, modified 400); otherwise
                        // (modified 600) it counts as a local change.
                        if (!candidateFound) {
                            for (DeletedRecord deletedRecord : onlineDeletedRecords) {
                                if (TextUtils.equals(deletedRecord.mRecordId, localRecord.mRecordId)) {
                                    if (deletedRecord.mDeleted > localRecord.mLastModified) {
                                        toDelete.add(localRecord);
                                        Utils.log("online deleted recently : " + deletedRecord.mRecordId);
                                        candidateFound = true;
                                    }
                                }
                            }
                        }
                        if (!candidateFound)
                            isDataChanged = true;
                    }
                    // Pass two adds online records that are missing locally, unless a local
                    // deletion is newer than the online edit.
                    for (DiaryRecord remoteRecord : onlineRecords) {

                        boolean candidateFound = false;
                        for (DiaryRecord localRecord : localRecords) {
                            if (TextUtils.equals(remoteRecord.mRecordId, localRecord.mRecordId)) {
                                Utils.log("record found in both places : " + remoteRecord.mRecordId);
                                candidateFound = true;
                            }
                        }
                        if (!candidateFound) {
                            boolean isDeletionCandidate = false;
                            for (DeletedRecord deletedRecord : localDeletedRecords) {
                                if (TextUtils.equals(deletedRecord.mRecordId, remoteRecord.mRecordId)) {
                                    if (deletedRecord.mDeleted > remoteRecord.mLastModified) {
                                        isDeletionCandidate = true;
                                        Utils.log("record deleted locally  : " + deletedRecord.mRecordId);
                                        break;
                                    }
                                }
                            }
                            if (!isDeletionCandidate) {
                                toUpdate.add(remoteRecord);
                                Utils.log("new candidate : " + remoteRecord.mRecordId);
                            }
                        }
                    }

                    // Pass three: a local tombstone that is absent online, or carries a different
                    // deletion time, means the online copy is out of date.
                    for (DeletedRecord deletedRecord : localDeletedRecords) {
                        boolean candidateFound = false;
                        for (DeletedRecord remoteDeletedRecord : onlineDeletedRecords) {
                            if (TextUtils.equals(remoteDeletedRecord.mRecordId, deletedRecord.mRecordId)) {
                                if (deletedRecord.mDeleted != remoteDeletedRecord.mDeleted)
                                    isDataChanged = true;
                                candidateFound = true;
                            }
                        }
                        if (!candidateFound) {
                            isDataChanged = true;
                        }
                    }

                    // Changes are applied before the upload, so the uploaded file already holds
                    // the online changes that were merged in.
                    diaryStore.syncrecords(toUpdate, toDelete);
                    // Sent here even when the check below then skips the upload.
                    localBroadcastManager.sendBroadcast(new Intent(UPLOADING_DATA));
                    sqLiteDatabase.close();
                }
            }
            Utils.log("sync : \n" +
                    "Local records to update : " + toUpdate.size() + "\n" +
                    "Local records to delete : " + toDelete.size() + "\n" +
                    "Local changes detected : " + isDataChanged + "\n" +
                    "First Upload : " + (mDbFileId == null));
            // If there are no changes - don't upload the database.
            if (toDelete.size() == 0 && toUpdate.size() == 0 && mDbFileId != null && !isDataChanged && !isEventsChanged) {
                Utils.log("No change in data - not uploading data");
            } else {
                upload(); // upload database
            }
            // Attachments come after the database, so the records read there already include the
            // merged changes.
            if (mCompleteSyncSelected) {
                syncAttachments(diaryStore);
            } else {
                Utils.log("Not syncing attachments");
            }
        } catch (Exception exception) {
            Utils.log("exception : " + exception.getMessage());
            exception.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        Utils.log(success ? "Drive sync success" : "Drive sync failed");
        if (success) {
            localBroadcastManager.sendBroadcast(new Intent(SYNC_SUCCESS));
        } else {
            localBroadcastManager.sendBroadcast(new Intent(SYNC_FAILED));
        }
        super.onPostExecute(success);
    }

    // Delete unwanted local files.
    // Download all missing online attachments.
    // Upload all missing local attachments.
    // Delete unwanted online files.
    void syncAttachments(DiaryStore diaryStore) throws IOException {
        ArrayList<String> attachments;
        // The needed names are the "|"-separated attachment names of each record plus its drawing
        // file, if it has one.
        ArrayList<DiaryRecord> records = diaryStore.getRecordsWithAttachments();
        File folder = new File(mContext.getFilesDir(), "attachments");
        if (!folder.exists())
            folder.mkdirs();
        // The folder is listed before any download, so the local delete step below only considers
        // files that were present at the start.
        File[] localFiles = folder.listFiles();
        ArrayList<String> localNeeded = new ArrayList<>();
        ArrayList<String> toDownload = new ArrayList<>();
        ArrayList<String> toUpload = new ArrayList<>();
        for (DiaryRecord record : records) {
            attachments = loadAttachments(record.mAttachment);
            localNeeded.addAll(attachments);
            if (!TextUtils.isEmpty(record.mDrawingFile))
                localNeeded.add(record.mDrawingFile);
        }
        // A needed file missing here is downloaded when the online map has its name; if it is
        // missing in both places it is only logged.
        for (String file : localNeeded) {
            File localFile = new File(folder, file);
            if (!localFile.exists()) {
                if (mOnlineFilesList.get(localFile.getName()) != null)
                    toDownload.add(file);
                else {
                    Utils.log("Attachment missing in both places : " + localFile.getName());
                }
            }
        }
        downloadAttachments(toDownload);
        // After the downloads, every needed name without an online id is uploaded, unless it is
        // missing here too. mOnlineFilesList is not updated by uploads, so files created here are
        // never seen by the online delete step of this run.
        for (String localFile : localNeeded) {
            String onlineFileId = mOnlineFilesList.get(localFile);
            if (onlineFileId == null && new File(folder, localFile).exists())
                toUpload.add(localFile);
        }
        uploadAttachments(toUpload);
        // delete unwanted local files.
        for (File localfile : localFiles) {
            if (!localNeeded.contains(localfile.getName())) {
                localfile.delete();
            }
        }
        // delete unwanted online files.
        deleteUnwantedOnlineFiles(localNeeded);
    }

    /**
     * Deletes by id every online file whose name is not in fileNames; the map itself is left
     * unchanged.
     */
    void deleteUnwantedOnlineFiles(ArrayList<String> fileNames) throws IOException {
        Set<String> onlineFiles = mOnlineFilesList.keySet();
        for (String onlineFile : onlineFiles) {
            if (!fileNames.contains(onlineFile)) {
                Utils.log("delete online attachment: " + onlineFile);
                googleDriveService.files().delete(mOnlineFilesList.get(onlineFile)).execute();
            }
        }
    }

    /**
     * Writes each named file into the attachments folder, overwriting any existing file, using the
     * id from mOnlineFilesList. One intent is reused, and "current" is 1-based and broadcast
     * before each download, so for 3 files the broadcasts read 1, 2 and 3 of 3. An IOException
     * stops the remaining downloads.
     */
    void downloadAttachments(ArrayList<String> toDownload) throws IOException {
        Utils.log("Attachments to download : " + toDownload.size());
        File folder = new File(mContext.getFilesDir(), "attachments");
        Intent intent = new Intent(DOWNLOADING_ATTACHMENTS);
        intent.putExtra("total", toDownload.size());
        for (int i = 0; i < toDownload.size(); i++) {
            String name = toDownload.get(i);
            intent.putExtra("current", i + 1);
            localBroadcastManager.sendBroadcast(intent);
            Utils.log("Downloading file " + name + " " + (i + 1) + " out of " + toDownload.size());

            String fileId = mOnlineFilesList.get(name);
            File file = new File(folder, name);

            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                googleDriveService.files().get(fileId)
                        .executeMediaAndDownloadTo(fileOutputStream);
            }
            Utils.log("Downloading success");
        }
    }

    /**
     * Creates a new Drive file in appDataFolder for each name, because a null id is passed to
     * createOrUpdateDriveFile. The metadata object is reused, with its name reset for every file,
     * and the MIME type comes from GDriveBackupActivity.getMimeType. Progress is broadcast the
     * same way as in downloadAttachments.
     */
    void uploadAttachments(ArrayList<String> toUpload) throws IOException {
        Utils.log("Attachments to upload : " + toUpload.size());
        File folder = new File(mContext.getFilesDir(), "attachments");
        com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
        int counter = 1;
        Intent intent = new Intent(UPLOADING_ATTACHMENTS);
        intent.putExtra("total", toUpload.size());
        for (String name : toUpload) {
            intent.putExtra("current", counter);
            Utils.log("Uploading file - " + name + " " + counter + " out of " + toUpload.size());
            localBroadcastManager.sendBroadcast(intent);
            fileMetadata.setName(name);
            fileMetadata.setParents(Collections.singletonList("appDataFolder"));
            File fileToUpload = new File(folder, name);
            createOrUpdateDriveFile(GDriveBackupActivity.getMimeType(fileToUpload.getAbsolutePath()), null, fileMetadata, fileToUpload);
            Utils.log("Uploading success - " + name);
            counter++;
        }
    }

    /**
     * Lists appDataFolder 50 files per page until no page token remains. The database is picked by
     * name, and if several files share that name the last id seen wins. A failed listing is thrown
     * on, so the sync fails instead of creating a second database online.
     */
    String searchForDB() throws IOException {
        String nextPageToken = null;
        String dbFileId = null;
        try {
            // Cleared so that the map reflects only this listing.
            mOnlineFilesList.clear();
            do {
                FileList result = googleDriveService.files().list()
                        .setSpaces("appDataFolder")
                        .setFields("nextPageToken, files(id, name)")
                        .setPageSize(50)
                        .setPageToken(nextPageToken)
                        .execute();
                if (result != null) {
                    Utils.log("file count : " + result.getFiles().size());
                    Utils.log("searching for backup...");
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        if (DiaryStore.DATABASE_NAME.equals(file.getName())) {
                            dbFileId = file.getId();
                        } else {
                            mOnlineFilesList.put(file.getName(), file.getId());
                        }
                        Utils.log(String.format("Found file: %s (%s)\n",
                                file.getName(), file.getId()));
                    }
                    // The loop stops once Drive returns no token, or an empty one, for a further
                    // page.
                    nextPageToken = result.getNextPageToken();
                }
            } while (!TextUtils.isEmpty(nextPageToken));

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        return dbFileId;
    }

    /**
     * Splits the stored attachment field on "|"; StringTokenizer skips empty tokens, so
     * "a.jpg||b.png" gives [a.jpg, b.png]. For "" the first nextToken throws
     * NoSuchElementException, which is swallowed, leaving an empty list; null also yields an empty
     * list.
     */
    private ArrayList<String> loadAttachments(String attachments) {
        ArrayList<String> urlList = new ArrayList<>();
        if (attachments != null) {
            StringTokenizer tokenizer = new StringTokenizer(attachments, "|");
            do {
                try {
                    urlList.add(tokenizer.nextToken());
                } catch (Exception exception) {
                }
            } while (tokenizer.hasMoreTokens());
        }
        return urlList;
    }

    /**
     * Uploads the live local database file, whose path comes from getReadableDatabase(). It
     * updates the online copy in place when mDbFileId is set and creates it in appDataFolder
     * otherwise.
     */
    void upload() throws IOException {

        com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
        fileMetadata.setName(DiaryStore.DATABASE_NAME);
        fileMetadata.setParents(Collections.singletonList("appDataFolder"));
        DiaryStore diaryStore = new DiaryStore(mContext);
        Utils.log("Uploading data...");
        createOrUpdateDriveFile("application/x-sqlite3", mDbFileId, fileMetadata, new java.io.File(diaryStore.getReadableDatabase().getPath()));
        Utils.log("Uploading data success");

    }

    /**
     * With a null or empty id it creates a file using the given metadata (name and parent) and
     * asks only for its id back. Otherwise it replaces the content of the existing file and sends
     * empty metadata, so the file's name and parents are not changed.
     */
    void createOrUpdateDriveFile(String mimeType, String driveFileId, com.google.api.services.drive.model.File fileMetadata, java.io.File localFile) throws IOException {
        FileContent mediaContent = new
                FileContent(mimeType, localFile);
        if (TextUtils.isEmpty(driveFileId)) {
            com.google.api.services.drive.model.File file = googleDriveService.files().create(fileMetadata, mediaContent)
                    .setFields("id")
                    .execute();
            Utils.log("File ID: " + file.getId());
        } else {
            com.google.api.services.drive.model.File file = new com.google.api.services.drive.model.File();
            googleDriveService.files().update(driveFileId, file, mediaContent).execute();
        }
    }

    /**
     * Runs the same three-pass merge as the record sync, over events and their tombstones. Newer
     * online events and online-only events go to toUpdate, and locally held events with a newer
     * online deletion go to toDelete. Local edits, local-only events and differing tombstones set
     * isDataChanged, and a newer local deletion of an online event does too. It returns false and
     * changes nothing when onlineDb is null.
     */
    boolean syncEvents(SQLiteDatabase onlineDb, DiaryStore diaryStore) {
        ArrayList<Event> allEvents;
        ArrayList<DeletedRecord> deletedEvents;
        ArrayList<Event> localAllEvents;
        ArrayList<DeletedRecord> localDeletedEvents;
        ArrayList<Event> toUpdate = new ArrayList<>();
        ArrayList<Event> toDelete = new ArrayList<>();
        boolean isAnyCandidateFound;
        boolean isDataChanged = false;
        boolean isEventCreated = false;

        if (onlineDb != null) {
            allEvents = diaryStore.getAllEvents(onlineDb);
            Utils.log("no. of events online : " + allEvents.size());
            deletedEvents = diaryStore.getDeletedEvents(onlineDb);
            Utils.log("no. of events deleted online : " + deletedEvents.size());
            // now the local events.
            localAllEvents = diaryStore.getAllEvents(null);
            Utils.log("no. of local events : " + localAllEvents.size());
            localDeletedEvents = diaryStore.getDeletedEvents(null);
            Utils.log("no. of events deleted locally : " + localDeletedEvents.size());
            for (Event localEvent : localAllEvents) {
                isAnyCandidateFound = false;
                for (Event remoteEvent : allEvents) {
                    if (TextUtils.equals(remoteEvent.mId, localEvent.mId)) {
                        if (remoteEvent.mLastModified > localEvent.mLastModified) {
                            Utils.log("online event recently : " + remoteEvent.mId);
                            toUpdate.add(remoteEvent);
                            isEventCreated = true;
                        }
                        if (localEvent.mLastModified > remoteEvent.mLastModified)
                            isDataChanged = true;
                        isAnyCandidateFound = true;
                    }
                }
                if (!isAnyCandidateFound) {
                    for (DeletedRecord deletedRecord : deletedEvents) {
                        if (TextUtils.equals(deletedRecord.mRecordId, localEvent.mId)) {
                            if (deletedRecord.mDeleted > localEvent.mLastModified) {
                                toDelete.add(localEvent);
                                Utils.log("online event deleted recently : " + deletedRecord.mRecordId);
                                isEventCreated = true;
                                isAnyCandidateFound = true;
                            }
                        }
                    }
                }
                if (!isAnyCandidateFound)
                    isDataChanged = true;
            }
            for (Event remoteEvent : allEvents) {
                boolean isEventMissing = true;
                for (Event localEvent : localAllEvents) {
                    if (TextUtils.equals(remoteEvent.mId, localEvent.mId)) {
                        Utils.log("event found in both places : " + remoteEvent.mId);
                        isEventMissing = false;
                    }
                }
                if (isEventMissing) {
                    boolean isEventDeleted = false;
                    for (DeletedRecord deletedRecord : localDeletedEvents) {
                        if (TextUtils.equals(deletedRecord.mRecordId, remoteEvent.mId)) {
                            if (deletedRecord.mDeleted > remoteEvent.mLastModified) {
                                isEventDeleted = true;
                                isDataChanged = true;
                                Utils.log("event deleted locally  : " + remoteEvent.mId);
                                break;
                            }
                        }
                    }
                    if (!isEventDeleted) {
                        toUpdate.add(remoteEvent);
                        Utils.log("new candidate event : " + remoteEvent.mId);
                        isEventCreated = true;
                    }
                }
            }

            for (DeletedRecord localDeletedEvent : localDeletedEvents) {
                boolean isEventDeleted = false;
                for (DeletedRecord remoteDeletedEvent : deletedEvents) {
                    if (TextUtils.equals(remoteDeletedEvent.mRecordId, localDeletedEvent.mRecordId)) {
                        if (localDeletedEvent.mDeleted != remoteDeletedEvent.mDeleted) // local change
                            isDataChanged = true;
                        isEventDeleted = true;
                    }
                }
                if (!isEventDeleted) {
                    isDataChanged = true;
                }
            }
            // Applies the queued updates and deletions to the local store before the caller
            // decides whether to upload.
            diaryStore.syncEvents(toUpdate, toDelete);
        }
        // True when the local events differ from the online ones or any online change was queued,
        // and either case leads to an upload.
        return isDataChanged || isEventCreated;
    }
}

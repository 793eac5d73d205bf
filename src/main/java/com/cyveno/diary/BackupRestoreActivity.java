/*
 * Lets the user copy the diary database to a folder on external storage and later read its entries
 * back into the local store. A backup copies the live database file, then opens the copy and
 * encrypts, in place, each DailyRecord row's content, attachment and drawing fields and the
 * PasswordStore password and hint; the local database is left as it was. A restore checks that the
 * copy opens and has a DailyRecord table, decrypts those three record fields in memory and hands
 * each record to DiaryStore.persist. Both storage permissions must be granted first. The
 * permission request codes send the callback on to either the backup or the scan for an existing
 * backup, and that scan sets the status text and which buttons are enabled.
 */
package com.cyveno.diary;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 *
 * Main class for Backup/Restore feature with SDcard
 *
 * Allows the user to backup diary entries data(including attachments)
 * to SD card.
 * Any backup in SD card can be restored back into device
 * 
 */
public class BackupRestoreActivity extends AppCompatActivity {
    
    /**
     * Name of the folder directly under the external storage root that holds the backup copy.
     * startBackup, checkForBackedData and startRestore each build the same path from it plus the
     * local database file name, so the three must stay in step.
     */
    public static final String BACKUP_ROOT_FOLDER = "diary_backup";   
    
    private static final String TAG = "BackupRestoreActivity";

    /**
     * Managed dialog ids passed to showDialog. onCreateDialog builds a dialog once per id, and
     * onPrepareDialog sets the final message for some of them before each display.
     */
    private static final int DIALOG_SUCCESSFUL_BACKUP = 1;

    private static final int DIALOG_CONFIRM_RESTORE = 2;

    private static final int DIALOG_INSERT_SDCARD = 3;

    private static final int DIALOG_SDCARD_NOT_WRITABLE = 4;

    private static final int DIALOG_BACKUP_NOTFOUND = 5;    

    private static final int DIALOG_UNKNOWN_ERROR = 6;

    private static final int DIALOG_RESTORE_SUCCESS = 7;

    /**
     * Request codes handed to ActivityCompat.requestPermissions. onRequestPermissionsResult uses
     * them to decide whether a grant continues with the backup or with scanning for an existing
     * backup.
     */
    private static final int PERMISSION_FILE_ACCESS = 1;

    private static final int PERMISSION_READ = 2;

    /**
     * Opened on the local diary database; its path also gives the file name that the backup copy
     * is stored under.
     */
    private DiaryStore mDBManager; // object to fetch/update database

    private BroadcastReceiver mBroadcastReceiver;

    private String mBackupImageFolder;

    /**
     * Last-modified time of the backup file, formatted by checkForBackedData for the status line.
     */
    private String mBackUpDataDate;

    private Button mBackup;

    private Button mRestore;

    /**
     * Set to true only after every decrypted record has been handed to persist; finish reports it
     * back to the caller.
     */
    private boolean mIsRestored = false;

    private boolean mIsBackup = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        // The layout must be set before setUpViews, because the findViewById calls there and in
        // checkForBackedData need its views.
        setContentView(R.layout.backuprestore);

        mDBManager = new DiaryStore(this);

        setUpViews();

        super.onCreate(savedInstanceState);
        
        // requestPermission returns true when it had to ask. In that case the scan is deferred to
        // onRequestPermissionsResult under PERMISSION_READ, so it is not run here against storage
        // that cannot yet be read.
        if(!requestPermission(PERMISSION_READ)) {
            checkForBackedData();
        }

    }

    @Override
    protected void onDestroy() {
                        
        // The receiver field is assigned only by registerReceiver, so the null check keeps
        // unregisterReceiver from being called for a receiver that was never registered.
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();    
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        // The restore flag is always attached, even when false, so the launching activity can read
        // it from the result whatever path closed this screen.
        Intent intent = getIntent();
        intent.putExtra("isRestore", mIsRestored);
        setResult(RESULT_FIRST_USER, intent);
        super.finish();
    }


    /**
     * Synchronous call for copying file
     * 
     * @param sourcePath    source file absolute path
     * @param targetPath    destination file absolute path
     * 
     * @throws IOException
     */
    public static void copyFile(String sourcePath, String targetPath)
            throws IOException {
        
        // Data moves through a 512-byte buffer. For example, a 1300-byte file is written as chunks
        // of 512, 512 and 276 bytes. The loop stops when read returns -1 at end of file.
        byte[] buffer = new byte[512];
        int bytesRead;
        
        // initialize streams, closed also when a read or write fails
        try (FileInputStream in = new FileInputStream(sourcePath);
                FileOutputStream out = new FileOutputStream(targetPath, false)) {

            // start file copying
            while ((bytesRead = in.read(buffer, 0, buffer.length)) > 0) {
                // Only bytesRead bytes are written, so the short last chunk does not carry stale
                // bytes left in the buffer from the previous read. The output stream was opened
                // with append false, so an existing target is overwritten, not extended.
                out.write(buffer, 0, bytesRead);
            }
        }
    }
    
    /**
     * Synchronous call for copying directory including all files and sub directories
     * 
     * @param source    source directory object
     * @param target    destination directory object
     * 
     * @throws IOException
     */
    public static void copyDirectory(File source, File target)
            throws IOException {
        
        // make directory if non existing
        if (source.isDirectory()) {
            // mkdir creates only the last path level. Nested folders still get made because the
            // recursion creates each parent before descending into it.
            if (!target.exists()) {
                target.mkdir();
            }
            
            // recursively copy all files / folders
            String[] children = source.list();
            for (int i = 0; i < children.length; i++) {
                copyDirectory(new File(source, children[i]), new File(
                        target, children[i]));
            }
        } else {
            // this is a file, copy it
            copyFile(source.getAbsolutePath(), target.getAbsolutePath());
        }
    }
    
    /**
     * Respond the click event for the buttons in the activity
     */
    private void setUpViews() {
        
        // call backup method when user clicks backup button
        mBackup = findViewById(R.id.backup_to_sdcard);
        // Backup needs storage mounted read/write. If permission is still missing,
        // requestPermission asks for it and startBackup runs later from
        // onRequestPermissionsResult.
        mBackup.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (Environment.MEDIA_MOUNTED.equals(Environment
                        .getExternalStorageState())) {
                    if(!requestPermission(PERMISSION_FILE_ACCESS)) {
                        startBackup();
                    }
                } else {
                    showDialog(DIALOG_INSERT_SDCARD);
                }
            }
        });

        // start restore activity when user clicks restore button
        mRestore = findViewById(R.id.restore_from_sdcard);
        // Restore only asks for confirmation here. The real work starts from the dialog's positive
        // button, which calls startRestore.
        mRestore.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (Environment.MEDIA_MOUNTED.equals(Environment
                        .getExternalStorageState())) {
                    showDialog(DIALOG_CONFIRM_RESTORE);
                } else {
                    showDialog(DIALOG_INSERT_SDCARD);
                }
            }
        });

    }
    
    /**
     * Synchronous call to backup database and its assets
     */
    private void startBackup() {
        // The handle is used for its file path. The database is closed only after the copy and its
        // encryption have both succeeded.
        SQLiteDatabase db = mDBManager.getReadableDatabase();

        // copyFile and encryptDBData both throw IOException; encryptDBData wraps its own failures
        // in it. Either failure ends here and shows the generic error dialog.
        try {
            // define backup source and destination
            File srcFile = new File(db.getPath());
            File backupFolder = new File(Environment
                    .getExternalStorageDirectory().getAbsolutePath(),
                    BACKUP_ROOT_FOLDER);

            // create backup root folder if not present
            if (!backupFolder.exists()) {
                boolean isCreated = backupFolder.mkdir();
                Log.d(TAG, "backup directory created : " + isCreated);
            } else {
                Log.d(TAG, "backup directory present");
            }

            // The whole database file is copied byte for byte, so the copy keeps the same tables
            // and rows as the local store.
            Log.d(TAG, "backup source : " + db.getPath());

            // copy database file from device to SD card
            copyFile(db.getPath(), backupFolder.getAbsolutePath() + "/"
                    + srcFile.getName());
            Log.d(TAG, "copy success");

            // encrypt data
            encryptDBData(backupFolder.getAbsolutePath() + "/" + srcFile.getName());
            // Encryption runs on the copy, not on the source, so the local database keeps readable
            // text while the file on the card holds the encrypted fields.
            Log.d(TAG, "encrypt success");

            db.close();

            // update UI with success message
            showDialog(DIALOG_SUCCESSFUL_BACKUP);
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
            e.printStackTrace();
            
            showDialog(DIALOG_UNKNOWN_ERROR);
        }

    }

    /**
     * Opens the backup copy read/write, encrypts every record's attachment, content and drawing
     * fields through update, then encrypts the password and hint and saves them with
     * dontAskEveryTime set to 1.
     */
    private void encryptDBData(String dbPath) throws IOException {

        // get backup db instance
        SQLiteDatabase dbFrom = SQLiteDatabase.openDatabase(dbPath, null,
                SQLiteDatabase.OPEN_READWRITE);

        try {
            // initialize cryptor with fixed passphrase
            Crypter crypter = new Crypter("dv_backup_restore_diary");

            // get daily records
            ArrayList<DiaryRecord> records = getRecords(dbFrom);

            // get the data and encrypt
            for (DiaryRecord record : records) {
                // All records were read into memory first, so updating rows during this loop does
                // not disturb a cursor that is still being read.
                record.mAttachment = crypter.encrypt(record.mAttachment);
                record.mContent = crypter.encrypt(record.mContent);
                record.mDrawingFile = crypter.encrypt(record.mDrawingFile);

                // persist encrypted data
                update(dbFrom, record);
            }

            // get the password and hint, encrypt it
            String password = getPassword(dbFrom);
            // getPassword and getPasswordHint return an empty string when PasswordStore has no
            // rows, so encrypt is then given an empty value.
            String hint = getPasswordHint(dbFrom);
            password = crypter.encrypt(password);
            hint = crypter.encrypt(hint);
            persistPassword(dbFrom, password, hint, true);
            
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            throw new IOException(e);
        } catch (Exception e) {
            Log.d(TAG, "error reading db : " + e.getMessage());
            throw new IOException(e);
        } finally {
            dbFrom.close();
        }

    }
    
    /**
     * Register a receiver which reacts on SD card status
     * changes
     */
    private void registerReceiver() {
       
        // register broadcast receiver instance
        mBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Each media change reruns checkForBackedData, so the status text and button
                // states follow card insertion and removal.
                Log.d(TAG, "------media state change: " + intent.getAction());

                // check SD Card for availability whenever status changes
                checkForBackedData();
            }
        };

        // create intent filter and register BroadcastReceiver
        IntentFilter mediaFilter = new IntentFilter(Intent.ACTION_MEDIA_EJECT);
        // These four actions cover the card becoming available and the ways it can stop being
        // available. The "file" data scheme is needed because media broadcasts carry a file URI,
        // and a filter without a scheme would not match them.
        mediaFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        mediaFilter.addDataScheme("file");
        registerReceiver(mBroadcastReceiver, mediaFilter);
    }

    /**
     * Check for availability of external media card
     */
    private boolean isMediaReadable() {
        
        // Read-only mounts count as readable, so an existing backup can still be found and
        // restored from a card that cannot be written.
        String sdState = Environment.getExternalStorageState();
        
        Log.d(TAG, "media: " + sdState);

        // check both read / write availability
        if (Environment.MEDIA_MOUNTED.equals(sdState)
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(sdState)) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Checks for write availability on external card
     * 
     * @return true if external storage is mounted writable
     */
    private boolean isMediaWritable() {
        String sdState = Environment.getExternalStorageState();
        
        Log.d(TAG, "media: " + sdState);

        // Only MEDIA_MOUNTED allows writing; MEDIA_MOUNTED_READ_ONLY returns false here.
        if (Environment.MEDIA_MOUNTED.equals(sdState)) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Checks for already backed up data on SD card
     */
    private void checkForBackedData() {
        
        // define backup located
        File backupFolder = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath(), BACKUP_ROOT_FOLDER);
        
        // get path of local and backed up database
        SQLiteDatabase db = mDBManager.getReadableDatabase();
        // Only the path is needed, so the database is closed straight away. The backup file is
        // looked up under the same name as the local database file.
        File srcFile = new File(db.getPath());
        db.close();
        File destFile = new File(backupFolder, srcFile.getName());
        
        // check readability of SD card
        boolean isReadable = isMediaReadable();
        
        // When the card cannot be read, both buttons are disabled. For a read-only card, the
        // writable check below disables backup again but shows the status view, so the user knows
        // backup needs a writable card.
        if (isReadable) {
            // check media readability and get backup information
            if (destFile.exists()) {
                
                //verify the DB 
                boolean isDbCorrupt = !verifyDB(destFile.getAbsolutePath());
                
                // A file that exists but fails verifyDB, for example one without a DailyRecord
                // table, leaves restore disabled with the corrupt-backup message.
                if(isDbCorrupt) {
                    mRestore.setEnabled(false);
                    setMessageText(getString(R.string.backup_corrupt), "");
                } else {
                    // store the last modified date
                    Date lastModified = new Date(destFile.lastModified());
                    // Pattern for the short month name, day, year, 12-hour hour and minute, and
                    // the AM/PM marker, in the device's default locale.
                    DateFormat dateFormat = new SimpleDateFormat(
                            "MMM dd yyyy hh:mm a");
                    mBackUpDataDate = dateFormat.format(lastModified);
                    // enable restore option
                    String backedDate = getString(R.string.backed_on) + " "
                            + mBackUpDataDate;
                    setMessageText(getString(R.string.backup_found), backedDate);
                    mRestore.setEnabled(true);
                }

            } else {
                // update that no backup found
                mRestore.setEnabled(false);
                setMessageText(getString(R.string.backup_not_found), "");
            }
        } else {
            // update that SD card is not accessible
            mRestore.setEnabled(false);
            mBackup.setEnabled(false);
            setMessageText(getString(R.string.sdcard_not_accessible), "");
        }

        // update UI status
        TextView status = findViewById(R.id.external_media_status);
        // This check runs after the readable branch and decides the backup button on its own:
        // enabled exactly when storage is mounted writable.
        if (isMediaWritable()) {
            status.setVisibility(View.GONE);
            mBackup.setEnabled(true);
            
        } else {
            mBackup.setEnabled(false);
            // inform user to insert SD card for backup
            if (isReadable) {
                // The status view is not touched when the card is unreadable, because the message
                // line already reports that case.
                status.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sets status and date message TextView in backup page
     * 
     * @param status    status message
     * @param date      date message 
     */
    private void setMessageText(String status, String date) {
        // Both views are set on each call. Passing an empty date clears any backup date left from
        // an earlier scan.
        TextView messageView = findViewById(R.id.backup_status);
        messageView.setText(status);
        
        TextView dateView = findViewById(R.id.backup_date);
        dateView.setText(date);
    }
    
    /**
     * Sets enable / disable status on Restore and Backup button in the view
     * 
     * @param backupEnable      true to enable backup option, false to disable
     * @param restoreEnable     true to enable restore option, false to disable
     */
    private void setButtonStates(boolean backupEnable, boolean restoreEnable) {
        // handle restore button
        View view = findViewById(R.id.restore_from_sdcard);
        
        view.setEnabled(restoreEnable);

        // handle backup button
        view = findViewById(R.id.backup_to_sdcard);
        
        view.setEnabled(backupEnable);

    }

    @Override
    protected Dialog onCreateDialog(int id) {

        // Each id is built once by the managed-dialog system. Dialog text that must change between
        // displays is set in onPrepareDialog.
        MaterialAlertDialogBuilder dialogBuilder = null;

        switch (id) {
        case DIALOG_SUCCESSFUL_BACKUP:
            dialogBuilder = new MaterialAlertDialogBuilder(this);
            // onPrepareDialog replaces this message with the backup-success text before the dialog
            // is shown.
            dialogBuilder.setMessage(R.string.about);
            dialogBuilder.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // After a backup, rescanning makes the new file show as found, with
                            // its date, and enables restore.
                            checkForBackedData();
                        }
                    });
            return dialogBuilder.create();

        case DIALOG_CONFIRM_RESTORE:
            dialogBuilder = new MaterialAlertDialogBuilder(this);
            dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
            dialogBuilder.setTitle(R.string.confirm_restore_title);
            dialogBuilder.setMessage(R.string.confirm_restore);
            dialogBuilder.setPositiveButton(R.string.restore,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Actual start of restore
                            startRestore();
                        }
                    });
            dialogBuilder.setNegativeButton(R.string.password_cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            return dialogBuilder.create();

        case DIALOG_INSERT_SDCARD:
        case DIALOG_SDCARD_NOT_WRITABLE:
        case DIALOG_BACKUP_NOTFOUND:
        case DIALOG_UNKNOWN_ERROR:
            // The four ids share one builder. Their messages differ only through onPrepareDialog,
            // which gives each id its own text.
            dialogBuilder = new MaterialAlertDialogBuilder(this);
            dialogBuilder.setMessage(R.string.about);
            dialogBuilder.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            return dialogBuilder.create();

        case DIALOG_RESTORE_SUCCESS:
            dialogBuilder = new MaterialAlertDialogBuilder(this);
            // No onPrepareDialog case handles this id, so the message set here is the one shown.
            dialogBuilder.setMessage(R.string.restore_success);
            dialogBuilder.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            return dialogBuilder.create();
        }

        // Ids not listed above get no dialog.
        return null;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        // Runs every time one of the managed dialogs is shown, so message text set here is applied
        // again on each display.
        String message = "";
        Log.d(TAG, "onPrepareDialog: id: " + id);
        switch (id) {
        case DIALOG_SUCCESSFUL_BACKUP:
            String newMsg = getString(R.string.backup_successful);
            ((AlertDialog) dialog).setMessage(newMsg);
            break;

        case DIALOG_INSERT_SDCARD:
        case DIALOG_SDCARD_NOT_WRITABLE:
            message = getString(R.string.sdcard_not_accessible);
            ((AlertDialog) dialog).setMessage(message);
            break;

        case DIALOG_UNKNOWN_ERROR:
            message = getString(R.string.backup_error);
            ((AlertDialog) dialog).setMessage(message);
            break;

        case DIALOG_BACKUP_NOTFOUND:
            message = getString(R.string.backup_not_found);
            ((AlertDialog) dialog).setMessage(message);
            break;
        }

        super.onPrepareDialog(id, dialog);
    }

    /**
     * Verifies the database
     */
    private boolean verifyDB(String dbFilePath) {

        SQLiteDatabase sqliteDatabase = null;
        try {

            // Opening through the Context with a full path opens that file directly. The query
            // below fails with an exception if the file is not a database or has no DailyRecord
            // table, and that exception makes the method return false.
            sqliteDatabase = openOrCreateDatabase(dbFilePath,
                    Context.MODE_PRIVATE, null);

            // The query is only run to prove the table exists. Its rows are not read, and the
            // cursor is closed at once.
            if (sqliteDatabase.isOpen()) {
                Cursor cursor = sqliteDatabase.rawQuery(
                        "select * from DailyRecord", null);
                cursor.close();
                sqliteDatabase.close();
            } else {
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // The handle may still be null here if opening the file was what threw, so it is
            // closed only when it exists.
            if (sqliteDatabase != null) {
                sqliteDatabase.close();
            }
            return false;
        }

        return true;
    }
    
    /**
     * Verifies the backup copy, reads all its records, decrypts their attachment, content and
     * drawing fields in memory and passes each record to a fresh DiaryStore. The backup file
     * itself is not written to.
     */
    private void startRestore() {
        SQLiteDatabase db = mDBManager.getReadableDatabase();
        File backupFile = new File(db.getPath());        
        db.close();
        
        File backupFolder = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath(), BACKUP_ROOT_FOLDER);

        // The path is built the same way as in startBackup, from the root folder plus the local
        // database file name.
        boolean validDb = verifyDB(backupFolder.getAbsolutePath() + "/"
                + backupFile.getName());

        if (validDb) {

            SQLiteDatabase dbFrom = SQLiteDatabase.openDatabase(
                    backupFolder.getAbsolutePath() + "/" + backupFile.getName(),
                    null, SQLiteDatabase.OPEN_READWRITE);

            ArrayList<DiaryRecord> records = getRecords(dbFrom);
            try {
                // Every record is decrypted before any is persisted. If decryption fails with
                // InvalidKeyException partway through, nothing has yet reached the local store.
                for (DiaryRecord record : records) {

                    // decrypt data
                    Crypter crypter = new Crypter("dv_backup_restore_diary");
                    record.mAttachment = crypter.decrypt(record.mAttachment);
                    record.mContent = crypter.decrypt(record.mContent);
                    record.mDrawingFile = crypter.decrypt(record.mDrawingFile);

                }

                // Records are handed to persist in the order getRecords returned them.
                DiaryStore databaseManager = new DiaryStore(this);
                for (DiaryRecord record : records) {
                    databaseManager.persist(record);
                }

                dbFrom.close();
                // Set only after every record has been persisted, so finish reports true only for
                // a restore that completed.
                mIsRestored = true;
                showDialog(DIALOG_RESTORE_SUCCESS);
            } catch (InvalidKeyException e) {
                e.printStackTrace();
                dbFrom.close();
                showDialog(DIALOG_UNKNOWN_ERROR);
            }

        } else {
            // handle invalid db
            showDialog(DIALOG_UNKNOWN_ERROR);
        }

    }

    /**
     * Loads every DailyRecord row of the given database into a list, reading columns by name. An
     * empty table, or a null cursor, gives an empty list.
     */
    public ArrayList<DiaryRecord> getRecords(SQLiteDatabase db) {

        ArrayList<DiaryRecord> itemList = new ArrayList<DiaryRecord>();
        DiaryRecord tempRecord = null;

        // fetch all records
        final Cursor cursor = db.query("DailyRecord",
                null, null, null, null, null, null);

        // populate cursor with values that are given by database
        if (null != cursor && cursor.moveToFirst()) {

            do {
                int contentColumnIndex = cursor
                        .getColumnIndex("pageContent");
                int attachmentColumnIndex = cursor
                        .getColumnIndex("pageAttachment");
                int dateColumnIndex = cursor
                        .getColumnIndex("pageDate");
                int dayColumnIndex = cursor
                        .getColumnIndex("pageDay");
                int monthColumnIndex = cursor
                        .getColumnIndex("pageMonth");
                int dayOfYearColumnIndex = cursor
                        .getColumnIndex("pageDayOfYear");
                int yearColumnIndex = cursor
                        .getColumnIndex("pageYear");
                int drawingColumnIndex = cursor
                        .getColumnIndex("pageDrawing");

                // The constructor receives content, date, day, month, year, day of year,
                // attachment and drawing in that order. This is not the column order of the table,
                // so changes must keep the two matched by name.
                tempRecord = new DiaryRecord(cursor.getString(contentColumnIndex),
                        cursor.getInt(dateColumnIndex),
                        cursor.getInt(dayColumnIndex),
                        cursor.getInt(monthColumnIndex),
                        cursor.getInt(yearColumnIndex),
                        cursor.getInt(dayOfYearColumnIndex),
                        cursor.getString(attachmentColumnIndex),
                        cursor.getString(drawingColumnIndex));

                itemList.add(tempRecord);
            } while (cursor.moveToNext());
        }

        if (null != cursor) {
            cursor.close();
        }

        return itemList;
    }

    /**
     * Writes the record into the given database under a recordId built from date, day of week,
     * month and year joined by "#". For example, values 4, 2, 9 and 10 give "4#2#9#10". A row with
     * that id is updated; if there is none, a new row is inserted.
     */
    public void update(SQLiteDatabase db, DiaryRecord record) {

        // The id is placed inside the WHERE clause text as a quoted literal and not passed as a
        // bound argument. The same clause both finds the existing row and limits the update to it.
        final String pattern = "recordId=\"" + record.mDate + "#"
                + record.mDayOfWeek + "#" + record.mMonth + "#" + record.mYear
                + "\"";
        final String recordId = record.mDate + "#" + record.mDayOfWeek + "#"
                + record.mMonth + "#" + record.mYear;

        ContentValues values = new ContentValues();
        values.put("recordId", recordId);
        values.put("pageContent", record.mContent);
        values.put("pageDate", record.mDate);
        values.put("pageDay", record.mDayOfWeek);
        values.put("pageMonth", record.mMonth);
        values.put("pageDayOfYear", record.mDayOfYear);
        values.put("pageYear", record.mYear);
        values.put("pageAttachment", record.mAttachment);
        values.put("pageDrawing", record.mDrawingFile);

        final String SQL = "SELECT * FROM DailyRecord"
                + " WHERE " + pattern;
        // The query serves only as an existence test: moving to a first row means a row with this
        // id is already there.
        Cursor cursor = db.rawQuery(SQL, null);
        if (null != cursor && cursor.moveToFirst()) {
            db.update("DailyRecord", values,
                    pattern, null);
        } else {
            db.insert("DailyRecord", null, values);
        }

        if (null != cursor) {
            cursor.close();
        }
    }
    
    
    /**
     * Walks every PasswordStore row and keeps the password of the last one. An empty table, or a
     * null cursor, returns the empty string.
     */
    public String getPassword(SQLiteDatabase db) {
        String password = "";

        // populate cursor with value that is given by database
        final Cursor cursor = db.query("PasswordStore", null, null, null,
                null, null, null);

        if (null != cursor && cursor.moveToFirst()) {

            do {
                final int passwordColumnIndex = cursor
                        .getColumnIndex("password");

                password = cursor.getString(passwordColumnIndex);
            } while (cursor.moveToNext());
        }

        if (null != cursor) {
            cursor.close();
        }

        return password;
    }

    /**
     * Same walk as getPassword but for the hint column; the last row wins, and an empty table
     * gives "".
     */
    public String getPasswordHint(SQLiteDatabase db) {
        String hint = "";

        // populate cursor with value that is given by database
        Cursor cursor = db.query("PasswordStore", null, null, null,
                null, null, null);

        if (null != cursor && cursor.moveToFirst()) {

            do {
                int hintColumnIndex = cursor
                        .getColumnIndex("hint");

                hint = cursor.getString(hintColumnIndex);
            } while (cursor.moveToNext());
        }

        if (null != cursor) {
            cursor.close();
        }

        return hint;
    }

    /**
     * Stores the password, the hint and the flag as 1 or 0. If PasswordStore has any rows, all of
     * them are overwritten, because the update has no WHERE clause; otherwise one row is inserted.
     */
    public void persistPassword(SQLiteDatabase db, String password, String hint,
            boolean dontAskMeEveryTime) {

        ContentValues values = new ContentValues();
        values.put("password", password);
        values.put("hint", hint);
        values.put("dontAskEveryTime",
                ((dontAskMeEveryTime) ? (1) : (0)));
        Cursor cursor = db
                .rawQuery("SELECT * FROM PasswordStore", null);
        if (null != cursor && cursor.moveToFirst()) {
            db.update("PasswordStore", values, null, null);
        } else {
            db.insert("PasswordStore", null, values);
        }

        if (null != cursor) {
            cursor.close();
        }
    }    

    /**
     * Returns false when write and read storage permission are both granted, so the caller can go
     * on directly. Otherwise it asks for both and returns true, and the caller must wait for
     * onRequestPermissionsResult.
     */
    private boolean requestPermission(int requestId) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            ActivityCompat.requestPermissions(this, new String[] {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
            }, requestId);
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case PERMISSION_FILE_ACCESS:
                // Only the first result is checked. It belongs to WRITE_EXTERNAL_STORAGE, the
                // first permission in the array that requestPermission asks for.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startBackup();
                } else {
                    Toast.makeText(this, getString(R.string.permission_needed),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case PERMISSION_READ:
                // A granted read request runs the backup scan that onCreate skipped. A refusal
                // leaves the buttons in their layout state and shows a short message.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkForBackedData();
                } else {
                    Toast.makeText(this, getString(R.string.permission_needed),
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void decryptFile(String encImgPath) {}
}

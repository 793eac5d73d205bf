/*
 * Drives the backup-and-restore screen end to end under Robolectric, opening it from the main
 * diary screen's pop-up menu each time. The first test types two days, backs them up to external
 * storage and inspects the copied database. It then changes and deletes data, restores, and hands
 * the result back to the main screen by hand. The second test checks what the screen shows once
 * storage permission is granted but no backup file exists. The shared main activity is rebuilt by
 * start() before every test.
 */
package com.cyveno.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreActivityTest {

    /**
     * Main activity rebuilt before every test; both helpers and tests open the backup screen from
     * it.
     */
    private DiaryActivity main;

    @Before
    public void start() {
        // Must run before the activity is built: without the accepted flag the main screen
        // finishes itself and starts the terms screen instead.
        DiaryActivityTest.acceptTerms();
        // Marks external storage as mounted before any screen is built, so code querying its state
        // sees it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        main = Robolectric.buildActivity(DiaryActivity.class).setup().get();
    }

    /** Opens the screen from the main screen's pop-up menu, as the user does. */
    private BackupRestoreActivity openBackupRestore() {
        main.findViewById(R.id.diary_menu_pop_up).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_backup_restore, 0);
        // The menu action must start the backup screen for a result; the request code checked here
        // is the one later passed back through receiveResult.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DiaryActivity.REQUEST_BACKUP_RESTORE, started.requestCode);
        // Built from the exact intent the main screen sent, so any extras it carries reach the
        // backup screen.
        return Robolectric.buildActivity(BackupRestoreActivity.class, started.intent).setup().get();
    }

    private static void type(DiaryPage page, String text) {
        // Focus comes before the text change, as when a user types, and later asserts rely on the
        // text reaching the store.
        page.getEditor().requestFocus();
        page.getEditor().setText(text);
    }

    private static void tapDialogButton() {
        // button1 is the dialog's positive button; idling the main looper afterwards runs work the
        // click posted before anything is asserted.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backupThenRestoreBringsBothEntriesBack() {
        // Both storage permissions are granted before the screen opens, so no permission request
        // has to be answered in this test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DiaryPage today = DiaryActivityTest.currentPage(main);
        type(today, "Walked to the lake");
        // One pager position lower is the previous day; passing false switches without a scroll
        // animation.
        main.mBinding.diaryViewpager.setCurrentItem(main.mBinding.diaryViewpager.getCurrentItem() - 1, false);
        DiaryPage yesterday = DiaryActivityTest.currentPage(main);
        type(yesterday, "Rain all day");

        BackupRestoreActivity screen = openBackupRestore();
        screen.findViewById(R.id.backup_to_sdcard).performClick();
        tapDialogButton();
        // The backup is expected as diary_backup/diarystore under the external storage root.
        File backup = new File(Environment.getExternalStorageDirectory(), "diary_backup/diarystore");
        assertTrue(backup.exists());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(backup.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.query("DailyRecord", new String[] {"pageContent", "pageAttachment"},
                null, null, null, null, null);
        // One row per typed day, so exactly two.
        assertEquals(2, c.getCount());
        while (c.moveToNext()) {
            // Neither typed text may appear verbatim in the content column of the copy.
            assertNotEquals("Walked to the lake", c.getString(0));
            assertNotEquals("Rain all day", c.getString(0));
            // No attachment was added on either day, so that column is null in every row.
            assertNull(c.getString(1));
        }
        c.close();
        db.close();
        screen.finish();

        // After the backup, yesterday's text changes and today's record is deleted, so the restore
        // must undo both.
        type(yesterday, "Stayed home");
        main.mDiaryStore.delete(today.getRecord());

        screen = openBackupRestore();
        // Reopened with the backup file now on disk, the status line reads backup_found.
        assertEquals(screen.getString(R.string.backup_found),
                ((TextView) screen.findViewById(R.id.backup_status)).getText().toString());
        screen.findViewById(R.id.restore_from_sdcard).performClick();
        tapDialogButton();
        screen.finish();
        // Robolectric does not deliver activity results itself, so the backup screen's result code
        // and data are passed to the main screen here.
        shadowOf(main).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());

        // The same yesterday page object now shows the backed-up text rather than the later edit.
        assertEquals("Rain all day", yesterday.getPageContent());
        main.mBinding.diaryViewpager.setCurrentItem(main.mBinding.diaryViewpager.getCurrentItem() + 1, false);
        assertEquals("Walked to the lake", DiaryActivityTest.currentPage(main).getPageContent());
        // A fresh store reading every record (null argument) finds both rows on disk again.
        assertEquals(2, new DiaryStore(main).getRecords(null).size());
    }

    @Test
    public void afterAllowingStorageWithoutBackupTheScreenSaysNoneAndRestoreIsOff() {
        BackupRestoreActivity screen = openBackupRestore();
        // Storage was not granted in this test, so opening the screen made it request permissions;
        // that request is read back here.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // The grant array has two entries, matching the two results this test expects the request
        // to hold.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        assertEquals(screen.getString(R.string.backup_not_found),
                ((TextView) screen.findViewById(R.id.backup_status)).getText().toString());
        // With no backup file, restore is disabled while backup stays enabled.
        assertFalse(screen.findViewById(R.id.restore_from_sdcard).isEnabled());
        assertTrue(screen.findViewById(R.id.backup_to_sdcard).isEnabled());
    }
}

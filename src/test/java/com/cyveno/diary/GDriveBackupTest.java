/*
 * Runs the Google Drive backup screens end to end under Robolectric against a DriveServer that
 * keeps each account's app data under a temporary folder. setUp starts that server, accepts the
 * terms and writes the server's url into tos_prefs. It also registers one LocalBroadcastManager
 * receiver that appends every sync success, failure and worker-finished action to results, so
 * tests learn a sync has ended by waiting for that list to grow. Helpers open GDriveBackupActivity
 * from the main menu, play the sign-in and permission results, seed DiaryStore entries and
 * attachment files, and read the server's copy of the database back. Activities opened through
 * openFromMenu are kept in screens so they can be destroyed before the server stops.
 */
package com.cyveno.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.cyveno.diary.activity.GDriveBackupActivity;
import com.cyveno.diary.sync.DriveSyncTask;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import standin.DriveServer;

@RunWith(RobolectricTestRunner.class)
public class GDriveBackupTest {
    /**
     * Account used for sign-in, for the request header in the listing test, and as the key for
     * server.appDataFile lookups.
     */
    private static final String EMAIL = "ann@example.com";
    /**
     * The server's drive folder is created inside this rule's folder, so each test gets empty
     * server storage.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private DriveServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Sync broadcast actions in order of arrival; tests note its size before an action, wait for
     * it to grow, then check the last element.
     */
    private final ArrayList<String> results = new ArrayList<>();
    /**
     * Every GDriveBackupActivity opened through openFromMenu, which signIn also uses, so
     * closeScreens can take each one through its lifecycle end.
     */
    private final ArrayList<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Intent that last opened GDriveBackupActivity, kept so a test can hand the screen's result
     * back to the main activity as the reply to it.
     */
    private Intent opened;

    @Before
    public void setUp() throws Exception {
        server = DriveServer.start(0, temp.newFolder("drive"));
        DiaryActivityTest.acceptTerms();
        pointAtServer();
        // Registered on the application's LocalBroadcastManager, so broadcasts from the sync task
        // and the worker reach it whichever activity is open.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getAction());
            }
        }, new IntentFilter(DriveSyncTask.SYNC_SUCCESS) {{
            addAction(DriveSyncTask.SYNC_FAILED);
            addAction(SyncWorker.SYNC_FINISHED);
        }});
    }

    @After
    public void tearDown() {
        closeScreens();
        server.stop();
        // Drops the WorkManager instance one test installs, so the next test does not inherit it.
        WorkManagerImpl.setDelegate(null);
    }

    /** Their broadcast receivers outlive a test in LocalBroadcastManager's single instance. */
    private void closeScreens() {
        // Lifecycle calls run in pause, stop, destroy order; the list is then cleared so a
        // mid-test call followed by tearDown does not destroy a screen twice.
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        screens.clear();
    }

    private void pointAtServer() {
        // commit writes synchronously, so the url is in place before any activity built next reads
        // it; it is written again after a test clears tos_prefs.
        app.getSharedPreferences("tos_prefs", 0).edit().putString(DriveSyncTask.GDRIVE_SERVER, server.url()).commit();
    }

    private GDriveBackupActivity openFromMenu(DiaryActivity main) {
        main.findViewById(R.id.diary_menu_pop_up).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.popup_gdrive, 0);
        // The menu item starts the backup screen with startActivity, so the intent is read from
        // the main activity's started list and used to build the screen.
        opened = shadowOf(main).getNextStartedActivity();
        ActivityController<GDriveBackupActivity> screen = Robolectric.buildActivity(GDriveBackupActivity.class, opened).setup();
        screens.add(screen);
        // Runs work posted to the main looper during creation before the screen is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    /**
     * Signs in from the main screen's menu as a new user would, the test playing the sign-in and
     * permission screens; granting the scope starts the first sync, which has to succeed.
     */
    private GDriveBackupActivity signIn(DiaryActivity main) throws Exception {
        GDriveBackupActivity screen = openFromMenu(main);
        screen.findViewById(R.id.authorize).performClick();
        // The authorize click starts a sign-in activity for result; the reply carries authAccount
        // and displayName, which the screen later shows as display name and email on two lines.
        ShadowActivity.IntentForResult signIn = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.standin.SIGN_IN", signIn.intent.getAction());
        shadowOf(screen).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra("authAccount", EMAIL).putExtra("displayName", "Ann Example"));
        // Accepting the sign-in leads the screen to ask for the permission grant as a second
        // activity for result.
        ShadowActivity.IntentForResult grant = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.standin.GRANT_PERMISSIONS", grant.intent.getAction());
        // Size taken before granting so the wait ends on the broadcast of the sync this grant
        // starts, not on an earlier one.
        int before = results.size();
        shadowOf(screen).receiveResult(grant.intent, Activity.RESULT_OK, null);
        DiaryActivityTest.waitFor(() -> results.size() > before);
        // The newest action must be SYNC_SUCCESS, so any test using this helper fails if the first
        // sync fails.
        assertEquals(DriveSyncTask.SYNC_SUCCESS, results.get(results.size() - 1));
        return screen;
    }

    /**
     * Fills DiaryRecord from the Calendar fields date, day of week, month (zero-based as Calendar
     * keeps it), year and day of year, then persists it; tests pass an empty attachment for an
     * entry without one.
     */
    private static DiaryRecord entry(Calendar day, String text, String attachment) {
        DiaryRecord record = new DiaryRecord(text, day.get(Calendar.DATE), day.get(Calendar.DAY_OF_WEEK),
                day.get(Calendar.MONTH), day.get(Calendar.YEAR), day.get(Calendar.DAY_OF_YEAR), attachment, null);
        new DiaryStore(RuntimeEnvironment.getApplication()).persist(record);
        return record;
    }

    private static Calendar daysAgo(int days) {
        Calendar day = Calendar.getInstance();
        // add carries into the year, so daysAgo(2) on January 1 gives December 30 of the year
        // before.
        day.add(Calendar.DAY_OF_YEAR, -days);
        return day;
    }

    /**
     * Writes a three-byte file under filesDir/attachments; the length 3 checked on the server and
     * after a restore comes from these bytes.
     */
    private File attachment(String name) throws Exception {
        File folder = new File(app.getFilesDir(), "attachments");
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {1, 2, 3});
        }
        return file;
    }

    private ArrayList<String> onlineEntries() {
        // Opens the server's copy of the database read-only and reads its texts through
        // DiaryStore.getRecords, closing it afterwards.
        SQLiteDatabase online = SQLiteDatabase.openDatabase(server.appDataFile(EMAIL, DiaryStore.DATABASE_NAME).getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        ArrayList<String> texts = new ArrayList<>();
        for (DiaryRecord record : new DiaryStore(app).getRecords(online)) texts.add(record.mContent);
        online.close();
        return texts;
    }

    @Test
    public void aNewUserBacksUpEntriesAndAnAttachmentAndSeesWhen() throws Exception {
        attachment("photo.jpg");
        entry(daysAgo(1), "First day", "photo.jpg");
        entry(daysAgo(2), "Second day", "");
        DiaryActivity main = Robolectric.buildActivity(DiaryActivity.class).setup().get();
        GDriveBackupActivity screen = signIn(main);

        assertEquals("Ann Example\n" + EMAIL, ((TextView) screen.findViewById(R.id.username)).getText().toString());
        assertTrue(onlineEntries().containsAll(Arrays.asList("First day", "Second day")));
        // Three bytes, the size attachment wrote, so the photo reached the account's server
        // storage whole.
        assertEquals(3, server.appDataFile(EMAIL, "photo.jpg").length());

        // Reopening the screen loads the last backup time into the username text; the check
        // requires that the text not end with NA, using the full text as the failure message.
        TextView user = openFromMenu(main).findViewById(R.id.username);
        DiaryActivityTest.waitFor(() -> user.getText().toString().contains("Last backup"));
        assertFalse(user.getText().toString(), user.getText().toString().endsWith("NA"));
    }

    @Test
    public void aFreshInstallGetsTheBackupAndShowsIt() throws Exception {
        attachment("photo.jpg");
        // One entry today, so after a restore today's page shows it, and one three days back.
        entry(Calendar.getInstance(), "Rain all day", "photo.jpg");
        entry(daysAgo(3), "Sun", "");
        signIn(Robolectric.buildActivity(DiaryActivity.class).setup().get());

        // A fresh install: no database, files or settings but the terms and the server.
        closeScreens();
        // Database, attachment file and both preference files go, so the app starts signed out and
        // with nothing local.
        app.deleteDatabase(DiaryStore.DATABASE_NAME);
        new File(app.getFilesDir(), "attachments/photo.jpg").delete();
        app.getSharedPreferences("tos_prefs", 0).edit().clear().commit();
        app.getSharedPreferences("gms_signin_standin", 0).edit().clear().commit();
        // Clearing tos_prefs also removed the accepted terms and the server url, so both are
        // written again.
        DiaryActivityTest.acceptTerms();
        pointAtServer();
        DiaryActivity main = Robolectric.buildActivity(DiaryActivity.class).setup().get();
        assertEquals("", DiaryActivityTest.currentPage(main).getPageContent());

        GDriveBackupActivity screen = signIn(main);
        // Both records and the three-byte photo come back from the server through the first sync
        // after signing in.
        assertEquals(2, new DiaryStore(app).getRecords(null).size());
        assertEquals(3, new File(app.getFilesDir(), "attachments/photo.jpg").length());
        // Delivers the backup screen's result code and data to the main activity as the reply to
        // the intent that opened it, after which today's page shows the restored text.
        shadowOf(main).receiveResult(opened, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("Rain all day", DiaryActivityTest.currentPage(main).getPageContent());
    }

    @Test
    public void deletesTheOnlineCopyThenSignsOut() throws Exception {
        entry(daysAgo(1), "Day", "");
        GDriveBackupActivity screen = signIn(Robolectric.buildActivity(DiaryActivity.class).setup().get());

        screen.findViewById(R.id.delete_online).performClick();
        // The delete click runs in the background; the test waits until the server no longer holds
        // the database file.
        DiaryActivityTest.waitFor(() -> server.appDataFile(EMAIL, DiaryStore.DATABASE_NAME) == null);

        // Clicking authorize while signed in signs out, which resets the button label, disables
        // restore and removes the signed-in flag.
        screen.findViewById(R.id.authorize).performClick();
        assertEquals(screen.getString(R.string.login), ((TextView) screen.findViewById(R.id.authorize)).getText());
        assertFalse(screen.findViewById(R.id.restore).isEnabled());
        assertNull(GoogleSignIn.getLastSignedInAccount(app));
        assertFalse(app.getSharedPreferences("tos_prefs", 0).contains(GDriveBackupActivity.GDRIVE_SIGNIN_COMPLETE));
    }

    @Test
    public void leavingTheDiaryWithAnAccountLinkedSyncsANewEntry() throws Exception {
        // The controller is kept so the main activity can be paused and stopped later.
        ActivityController<DiaryActivity> main = Robolectric.buildActivity(DiaryActivity.class).setup();
        signIn(main.get());
        closeScreens();
        DiaryPage page = DiaryActivityTest.currentPage(main.get());
        // Typing into the focused editor gives leaving the diary an unsaved entry to store and
        // sync.
        page.getEditor().requestFocus();
        page.getEditor().setText("Written before leaving");

        // Android starts WorkManager through the manifest's start-up provider, Robolectric starts
        // no providers, and WorkManager's instance outlives a test in its statics.
        Configuration config = new Configuration.Builder().build();
        // Installs a WorkManagerImpl built from a default Configuration as the delegate, which
        // tearDown resets to null.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, config, new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
        // Leaving the diary by pausing and stopping it; the test then waits for SyncWorker's
        // finished broadcast and checks the new text on the server.
        main.pause().stop();
        DiaryActivityTest.waitFor(() -> results.contains(SyncWorker.SYNC_FINISHED));
        assertTrue(onlineEntries().contains("Written before leaving"));
        // The notification channel diary_sync exists once the worker has run.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("diary_sync"));
    }

    @Test
    public void aFailedListingFailsTheSyncAndMakesNoSecondDatabase() throws Exception {
        entry(daysAgo(1), "Backed up", "");
        signIn(Robolectric.buildActivity(DiaryActivity.class).setup().get());
        // Files in the account's server folder after the first sync, compared again once the
        // failing sync ends.
        int files = new File(server.folder, EMAIL).list().length;
        entry(daysAgo(2), "Written since", "");

        // The task is built by hand with the app context and a Drive client given to
        // DriveSyncTask.atServer, rather than through the backup screen.
        DriveSyncTask task = new DriveSyncTask();
        task.mContext = app;
        task.googleDriveService = DriveSyncTask.atServer(app, new Drive.Builder(new NetHttpTransport(), new GsonFactory(),
                request -> request.setInterceptor(sent -> {
                    // Every GET whose path ends in /files throws, so listing fails; all other
                    // requests get an Authorization header naming the test account.
                    if (sent.getRequestMethod().equals("GET") && sent.getUrl().getRawPath().endsWith("/files")) {
                        throw new IOException("The network went away");
                    }
                    sent.getHeaders().setAuthorization("Bearer standin-token:" + EMAIL);
                }))).build();
        int before = results.size();
        task.execute();
        DiaryActivityTest.waitFor(() -> results.size() > before);
        // The newest broadcast must be SYNC_FAILED, and the unchanged file count shows no second
        // database was uploaded.
        assertEquals(DriveSyncTask.SYNC_FAILED, results.get(results.size() - 1));
        assertEquals(files, new File(server.folder, EMAIL).list().length);
    }

    @Test
    public void anAttachmentMissingEverywhereLeavesTheSyncSuccessful() throws Exception {
        // gone.jpg is written neither locally nor on the server, yet signIn still requires
        // SYNC_SUCCESS and the entry must reach the server.
        entry(daysAgo(1), "Its photo is gone", "gone.jpg");
        signIn(Robolectric.buildActivity(DiaryActivity.class).setup().get());
        assertTrue(onlineEntries().contains("Its photo is gone"));
    }

    @Test
    public void deletingTheOnlineCopyWhileSignedOutDoesNotCrash() throws Exception {
        // No signIn here, so the delete runs with no account.
        GDriveBackupActivity screen = openFromMenu(Robolectric.buildActivity(DiaryActivity.class).setup().get());
        screen.findViewById(R.id.delete_online).performClick();
        // The test passes once the progress dialog shown by the delete click is dismissed without
        // an exception.
        Dialog progress = ShadowDialog.getLatestDialog();
        DiaryActivityTest.waitFor(() -> !progress.isShowing());
    }
}

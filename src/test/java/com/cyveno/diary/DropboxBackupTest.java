package com.cyveno.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyveno.diary.activity.DropboxBackupActivity;
import com.cyveno.diary.sync.DropboxSyncTask;
import com.dropbox.core.android.AuthActivity;
import com.sun.net.httpserver.HttpServer;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import standin.DropboxServer;

@RunWith(RobolectricTestRunner.class)
public class DropboxBackupTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private DropboxServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Actions of every sync broadcast received so far, appended in arrival order.
     */
    private final ArrayList<String> results = new ArrayList<>();
    /**
     * Activities built by login or by tests, kept so they can be destroyed before the next test.
     */
    private final ArrayList<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Front servers started by pointAtFront, stopped after each test.
     */
    private final ArrayList<HttpServer> fronts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = DropboxServer.start(0, temp.newFolder("dropbox"));
        AuthActivity.result = null; // the SDK keeps the last login in a static
        DiaryActivityTest.acceptTerms();
        pointAtServer();
        // A single receiver listens for both outcomes, so syncResult can take whichever one comes
        // next.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getAction());
            }
        }, new IntentFilter(DropboxSyncTask.SYNC_SUCCESS) {{ addAction(DropboxSyncTask.SYNC_FAILED); }});
    }

    @After
    public void tearDown() {
        // Screens close before the servers stop, so no screen is still talking to a server that
        // has gone.
        closeScreens();
        for (HttpServer front : fronts) front.stop(0);
        server.stop();
    }

    /** Their broadcast receivers outlive a test in LocalBroadcastManager's single instance. */
    private void closeScreens() {
        // Walking each controller through pause, stop and destroy unregisters the receivers the
        // screen holds.
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        screens.clear();
    }

    private void pointAtServer() {
        app.getSharedPreferences("tos_prefs", 0).edit().putString(DropboxSyncTask.DROPBOX_SERVER, server.url()).commit();
    }

    /** From the main screen's menu to a logged-in Dropbox screen, the browser played by the test. */
    private ActivityController<DropboxBackupActivity> login() throws Exception {
        DiaryActivity main = Robolectric.buildActivity(DiaryActivity.class).setup().get();
        main.findViewById(R.id.diary_menu_pop_up).performClick();
        // The popup's Dropbox item only records a started intent; the test has to build that
        // activity itself.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.popup_dropbox, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        ActivityController<DropboxBackupActivity> screen = Robolectric.buildActivity(DropboxBackupActivity.class, open).setup();
        screens.add(screen);

        screen.get().findViewById(R.id.authorize).performClick();
        Intent auth = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), auth.getComponent().getClassName());
        // The SDK's login screen opens a browser intent only after its queued main-looper work
        // runs, hence the idle below.
        ActivityController<AuthActivity> authScreen = Robolectric.buildActivity(AuthActivity.class, auth).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Uri web = shadowOf(authScreen.get()).getNextStartedActivity().getData();

        HttpURLConnection page = (HttpURLConnection) new URL(server.url() + web.getEncodedPath() + "?" + web.getEncodedQuery()).openConnection();
        // Redirects are not followed, so the Location header keeps the app's callback URI with the
        // authorization result.
        page.setInstanceFollowRedirects(false);
        String back = page.getHeaderField("Location");
        // Delivers the callback as a new VIEW intent to AuthActivity, which must then finish with
        // the login stored.
        authScreen.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(back)));
        assertTrue(authScreen.get().isFinishing());

        // Pausing and resuming the backup screen makes it read the login result the SDK left
        // behind.
        screen.pause().resume();
        TextView user = screen.get().findViewById(R.id.username);
        // The account line only gains its last-backup text once the screen has fetched it from the
        // server, so it marks a finished login.
        DiaryActivityTest.waitFor(() -> user.getText().toString().contains("Last backup"));
        return screen;
    }

    /**
     * A server in front of the stand-in that answers list_folder itself with status and error once
     * answer is counted down, and passes every other request on: the app is pointed at it.
     */
    private void pointAtFront(CountDownLatch answer, int status, String error) throws IOException {
        HttpServer front = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        front.createContext("/", exchange -> {
            // The request body is read in both branches, so the client is never left waiting to
            // send it.
            byte[] body = exchange.getRequestBody().readAllBytes();
            int code = status;
            byte[] reply = error.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The listing call alone is answered here with the given status and error body, after
            // the latch releases it.
            if (exchange.getRequestURI().getPath().equals("/2/files/list_folder")) {
                try {
                    answer.await();
                } catch (InterruptedException e) {
                    // The interrupt is wrapped in an IOException, the checked exception the
                    // HttpServer handler may throw.
                    throw new IOException(e);
                }
            } else {
                HttpURLConnection back = (HttpURLConnection) new URL(server.url() + exchange.getRequestURI()).openConnection();
                back.setDoOutput(true);
                for (String name : Arrays.asList("Authorization", "Content-Type", "Dropbox-API-Arg")) {
                    if (exchange.getRequestHeaders().containsKey(name)) back.setRequestProperty(name, exchange.getRequestHeaders().getFirst(name));
                }
                back.getOutputStream().write(body);
                code = back.getResponseCode();
                // HttpURLConnection only exposes the body of a status of 400 or more through
                // getErrorStream.
                reply = (code < 400 ? back.getInputStream() : back.getErrorStream()).readAllBytes();
                exchange.getResponseHeaders().set("Content-Type", back.getContentType());
                if (back.getHeaderField("Dropbox-API-Result") != null) exchange.getResponseHeaders().add("Dropbox-API-Result", back.getHeaderField("Dropbox-API-Result"));
            }
            // A length of -1 tells HttpServer to send no body, which an empty reply needs.
            exchange.sendResponseHeaders(code, reply.length == 0 ? -1 : reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        front.start();
        fronts.add(front);
        app.getSharedPreferences("tos_prefs", 0).edit().putString(DropboxSyncTask.DROPBOX_SERVER,
                "http://127.0.0.1:" + front.getAddress().getPort()).commit();
    }

    private void sync(Activity screen) throws Exception {
        assertEquals(DropboxSyncTask.SYNC_SUCCESS, syncResult(screen));
    }

    /** Taps sync and gives what the sync broadcast at its end. */
    private String syncResult(Activity screen) throws Exception {
        // Noting the count first means only a broadcast from this tap ends the wait, not an
        // earlier one.
        int before = results.size();
        // The restore button starts the sync whose end this waits for.
        screen.findViewById(R.id.restore).performClick();
        DiaryActivityTest.waitFor(() -> results.size() > before);
        return results.get(results.size() - 1);
    }

    /**
     * Persists a diary record for the given day number; for day 1 the record id the fresh-install
     * test expects is 1#3#4#2026.
     */
    private static DiaryRecord entry(int date, String text, String attachment) {
        DiaryRecord record = new DiaryRecord(text, date, 3, 4, 2026, 120 + date, attachment, null);
        new DiaryStore(RuntimeEnvironment.getApplication()).persist(record);
        return record;
    }

    @Test
    public void logsInThroughTheSdksAuthScreen() throws Exception {
        DropboxBackupActivity screen = login().get();
        String user = ((TextView) screen.findViewById(R.id.username)).getText().toString();
        assertTrue(user, user.startsWith("Diary User\ndiary.user@example.com"));
        assertEquals(screen.getString(R.string.logout), ((TextView) screen.findViewById(R.id.authorize)).getText());
    }

    @Test
    public void backsUpEntriesAndAttachmentsToTheServer() throws Exception {
        File attachments = new File(app.getFilesDir(), "attachments");
        attachments.mkdirs();
        new FileOutputStream(new File(attachments, "photo.jpg")).write(new byte[] {1, 2, 3});
        entry(1, "First day", "photo.jpg");
        entry(2, "Second day", "");
        DropboxBackupActivity screen = login().get();

        sync(screen);
        assertTrue(new File(server.folder, "diarystore").exists());
        assertTrue(new File(server.folder, "time.json").exists());
        // The 3 bytes written into photo.jpg above must arrive unchanged in size.
        assertEquals(3, new File(server.folder, "photo.jpg").length());
    }

    @Test
    public void aSecondInstallGetsTheBackupWithoutWhatWasDeleted() throws Exception {
        entry(1, "Kept", "");
        DiaryRecord gone = entry(2, "Deleted later", "");
        DiaryStore store = new DiaryStore(app);
        Event event = new Event();
        event.mId = "e1";
        event.mName = "Party";
        store.addEvent(event);
        DropboxBackupActivity screen = login().get();
        sync(screen);
        // These deletions happen only locally, so the second sync has to carry them to the server.
        store.delete(gone);
        store.deleteEvent("e1");
        sync(screen);

        // A fresh install: no database, no settings but the terms and the server.
        closeScreens();
        AuthActivity.result = null;
        // Removing the database and clearing tos_prefs leaves nothing local, so the records read
        // later can only come from the backup.
        app.deleteDatabase(DiaryStore.DATABASE_NAME);
        // Clearing drops the access token too, so the login below is a real new login.
        app.getSharedPreferences("tos_prefs", 0).edit().clear().commit();
        DiaryActivityTest.acceptTerms();
        pointAtServer();
        sync(login().get());

        ArrayList<String> texts = new ArrayList<>();
        // Each string is the record's attachment list followed by its id; with one record kept,
        // the expected string is []1#3#4#2026.
        for (DiaryRecord record : store.getRecords(null)) texts.add(record.getAttachments("").toString() + record.mRecordId);
        assertEquals(Arrays.asList("[]1#3#4#2026"), texts);
        assertTrue(store.getAllEvents(null).isEmpty());
    }

    @Test
    public void deletesTheOnlineCopy() throws Exception {
        entry(1, "Day", "");
        DropboxBackupActivity screen = login().get();
        sync(screen);
        screen.findViewById(R.id.delete_online).performClick();
        DiaryActivityTest.waitFor(() -> server.folder.list().length == 0);
    }

    @Test
    public void logoutForgetsTheAccountAndRevokesItsToken() throws Exception {
        DropboxBackupActivity screen = login().get();
        // The token is read before logout, so the test can later check that the server has revoked
        // it.
        String token = app.getSharedPreferences("tos_prefs", 0).getString(DropboxBackupActivity.ACCESS_TOKEN, "");
        screen.findViewById(R.id.authorize).performClick();
        // The stored token is cleared at once on the click, while the revocation call to the
        // server is waited for below.
        assertEquals("", app.getSharedPreferences("tos_prefs", 0).getString(DropboxBackupActivity.ACCESS_TOKEN, ""));
        assertEquals(screen.getString(R.string.login), ((TextView) screen.findViewById(R.id.authorize)).getText());
        assertFalse(screen.findViewById(R.id.restore).isEnabled());
        // Polls the account endpoint with the old token until the server answers 401; connection
        // errors count as not yet.
        DiaryActivityTest.waitFor(() -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/2/users/get_current_account").openConnection();
                c.setRequestMethod("POST");
                c.setRequestProperty("Authorization", "Bearer " + token);
                return c.getResponseCode() == 401;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void offlineTheLoginSaysSo() {
        ActivityController<DropboxBackupActivity> controller = Robolectric.buildActivity(DropboxBackupActivity.class).setup();
        screens.add(controller);
        DropboxBackupActivity screen = controller.get();
        // With no active network, the login must stop at the offline dialog.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        screen.findViewById(R.id.authorize).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertEquals(screen.getString(R.string.offline_message),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // No started intent means the SDK login screen was never opened.
        assertFalse(shadowOf(screen).getNextStartedActivity() != null);
    }

    @Test
    public void aFailedListingFailsTheSyncAndLeavesTheOnlineBackup() throws Exception {
        entry(1, "Backed up", "");
        DropboxBackupActivity screen = login().get();
        sync(screen);
        // A byte copy of the online database taken before the failing sync.
        byte[] online = Files.readAllBytes(new File(server.folder, "diarystore").toPath());
        entry(2, "Written since", "");

        // A latch already at zero answers the listing at once with status 500.
        pointAtFront(new CountDownLatch(0), 500, "{}");
        assertEquals(DropboxSyncTask.SYNC_FAILED, syncResult(screen));
        // The failed sync must not have uploaded the newer local database over the backup.
        assertTrue(Arrays.equals(online, Files.readAllBytes(new File(server.folder, "diarystore").toPath())));
    }

    @Test
    public void anExpiredLoginFoundAfterTheScreenClosedIsStillLoggedOut() throws Exception {
        // Only the stored token is needed here; no screen stays open afterwards.
        login();
        closeScreens();
        // This latch holds the listing reply until the new screen below has been destroyed.
        CountDownLatch answer = new CountDownLatch(1);
        // Answers the listing with 401 and an expired_access_token error body.
        pointAtFront(answer, 401, "{\"error_summary\":\"expired_access_token/\",\"error\":{\".tag\":\"expired_access_token\"}}");
        // The screen's check of the last backup waits for the listing while the screen closes.
        Robolectric.buildActivity(DropboxBackupActivity.class).setup().pause().stop().destroy();
        // Releases the held listing, so the 401 reaches the app only after the screen has gone.
        answer.countDown();
        // The token must still be cleared from the preferences even though no screen is open to
        // show the logout.
        DiaryActivityTest.waitFor(() -> app.getSharedPreferences("tos_prefs", 0).getString(DropboxBackupActivity.ACCESS_TOKEN, "").isEmpty());
    }

    @Test
    public void withoutALoginRefreshAndDeleteOnlineDoNotCrash() throws Exception {
        ActivityController<DropboxBackupActivity> controller = Robolectric.buildActivity(DropboxBackupActivity.class).setup();
        screens.add(controller);
        ArrayList<Throwable> crashes = new ArrayList<>();
        // Background threads that throw would otherwise end silently; the handler collects their
        // exceptions so the test can assert there were none.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            controller.get().findViewById(R.id.refresh_token).performClick();
            controller.get().findViewById(R.id.delete_online).performClick();
            Dialog progress = ShadowDialog.getLatestDialog();
            // The wait ends once the progress dialog started by the delete click has closed.
            DiaryActivityTest.waitFor(() -> !progress.isShowing());
        } finally {
            // The JVM-wide handler is put back even if the wait fails, so later tests see the
            // usual behaviour.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    @Test
    public void aBackgroundSyncEndsWithTheScreenOpen() throws Exception {
        login();
        // As SyncWorker runs it when the diary under this screen stops.
        DropboxSyncTask task = new DropboxSyncTask();
        task.mContext = app;
        task.execute();
        // The success broadcast must arrive while the logged-in screen from login is still open.
        DiaryActivityTest.waitFor(() -> results.contains(DropboxSyncTask.SYNC_SUCCESS));
    }
}

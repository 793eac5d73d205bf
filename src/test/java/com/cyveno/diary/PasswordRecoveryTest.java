/*
 * These tests drive the password recovery screens under Robolectric against a local reset server.
 * The server's mails land in a temporary outbox file, one tab-separated line per mail. setUp
 * points the app's reset_server setting at that server before any activity is built. Each test
 * waits for the app's asynchronous request to finish, reads the key from the last outbox line, and
 * types it back into the app to check that verification or the password change took effect.
 */
package com.cyveno.diary;

import static com.cyveno.diary.PasswordLockTest.click;
import static com.cyveno.diary.PasswordLockTest.locked;
import static com.cyveno.diary.PasswordLockTest.openPassword;
import static com.cyveno.diary.PasswordLockTest.start;
import static com.cyveno.diary.PasswordLockTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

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

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import standin.ResetServer;

/** The recovery e-mail and the forgot-password mail, through the reset server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PasswordRecoveryTest {
    /**
     * A fresh folder per test means each outbox starts empty, so lastMail never sees another
     * test's mail.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File outbox;
    private ResetServer server;
    private DiaryStore store;

    @Before
    public void setUp() throws Exception {
        DiaryActivityTest.acceptTerms();
        outbox = folder.newFile("outbox.txt");
        server = new ResetServer(0, outbox);
        // Written to tos_prefs before any screen opens, so the recovery screens send to this
        // server; commit() writes synchronously, so the value is stored when setUp returns.
        RuntimeEnvironment.getApplication().getSharedPreferences("tos_prefs", 0).edit()
                .putString("reset_server", server.getAddress()).commit();
        store = new DiaryStore(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // JUnit runs @After even when the test failed, so the server is stopped either way.
        server.stop();
    }

    /** The last mail in the outbox: command, address, key. */
    private String[] lastMail() throws Exception {
        // An empty outbox gives an empty list, and null then means no mail was sent at all.
        List<String> lines = Files.readAllLines(outbox.toPath());
        return lines.isEmpty() ? null : lines.get(lines.size() - 1).split("\t");
    }

    /**
     * verifyKey stays the empty default until the app has stored the key it requested, which is
     * what the waitFor loops below poll for.
     */
    private static String sentKey() {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(
                RuntimeEnvironment.getApplication()).getString("verifyKey", "");
    }

    @Test
    public void aRecoveryEmailGetsAKeyThatVerifiesIt() throws Exception {
        PasswordActivity settings = openPassword(start());
        click(settings, R.id.diary_password_recovery_more);
        PasswordRecoveryActivity recovery = Robolectric.buildActivity(PasswordRecoveryActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // An address without a dot in its domain must fail at the field, and nothing may reach the
        // outbox.
        type(recovery, R.id.diary_password_email_field, "me@example");
        click(recovery, R.id.diary_password_recovery_done_button);
        assertEquals("Invalid e-mail address",
                ((EditText) recovery.findViewById(R.id.diary_password_email_field)).getError().toString());
        assertEquals(null, lastMail());

        type(recovery, R.id.diary_password_email_field, "me@example.org");
        click(recovery, R.id.diary_password_recovery_done_button);
        // The request completes off the main thread; waiting for the stored key ensures the outbox
        // line exists before it is read.
        DiaryActivityTest.waitFor(() -> !sentKey().isEmpty());
        String[] mail = lastMail();
        assertEquals("emailVerify", mail[0]);
        assertEquals("me@example.org", mail[1]);
        // The third field of the mail is the key, and it must match the one the app kept locally.
        assertEquals(sentKey(), mail[2]);

        // The key verifies the address it was sent to, though the field is edited after.
        type(recovery, R.id.diary_password_email_field, "you@example.org");
        type(recovery, R.id.key, mail[2]);
        click(recovery, R.id.verify_key);
        assertTrue(store.getEmailVerificationStatus());
        assertEquals("me@example.org", store.getPasswordEmail());
    }

    @Test
    public void aForgottenPasswordIsReplacedByAKeyMailedToTheVerifiedAddress() throws Exception {
        // A stored password makes the diary open on its lock screen, where the recovery links and
        // the verify field live.
        store.persistPassword("secret1", "my cat", "");
        ActivityController<DiaryActivity> controller = Robolectric.buildActivity(DiaryActivity.class).setup();
        DiaryActivity diary = controller.get();
        // Until a recovery mail has been requested, the lock screen's key field stays hidden.
        assertEquals(View.GONE, diary.findViewById(R.id.verify_field_holder).getVisibility());

        // The recovery e-mail is set up from the lock screen and its key typed there.
        click(diary, R.id.diary_password_recovery_howto_more);
        PasswordRecoveryActivity recovery = Robolectric.buildActivity(PasswordRecoveryActivity.class,
                shadowOf(diary).getNextStartedActivity()).setup().get();
        type(recovery, R.id.diary_password_email_field, "me@example.org");
        click(recovery, R.id.diary_password_recovery_done_button);
        DiaryActivityTest.waitFor(() -> !sentKey().isEmpty());
        // The verify field appears only after the diary is paused and resumed, as when it returns
        // from the recovery screen.
        controller.pause().resume();
        assertEquals(View.VISIBLE, diary.findViewById(R.id.verify_field_holder).getVisibility());
        type(diary, R.id.email_verfy_edit_field, lastMail()[2]);
        click(diary, R.id.verify_btn);
        assertTrue(store.getEmailVerificationStatus());
        assertEquals("me@example.org", store.getPasswordEmail());

        click(diary, R.id.password_forgot_button);
        Intent forgot = shadowOf(diary).getNextStartedActivity();
        ForgotPasswordActivity forgotScreen = Robolectric.buildActivity(ForgotPasswordActivity.class, forgot)
                .setup().get();
        type(forgotScreen, R.id.fp_email_field, "me@example.org");
        click(forgotScreen, R.id.fp_password_send_button);
        // The new password is set asynchronously, so the test waits until the stored password is
        // no longer the old one.
        DiaryActivityTest.waitFor(() -> !"secret1".equals(store.getPassword()));
        String[] mail = lastMail();
        assertEquals("forgotPassword", mail[0]);
        assertEquals("me@example.org", mail[1]);

        // Typing the mailed key as the password unlocks the diary, which shows the key became the
        // password.
        type(diary, R.id.password_field, mail[2]);
        click(diary, R.id.ok);
        assertFalse(locked(diary));
    }
}

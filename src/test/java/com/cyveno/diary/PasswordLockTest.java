/*
 * Static helpers build activities with setup, open the menu's Password item, set field text
 * without idling and click with a main-looper idle so posted work runs before assertions. locked
 * counts the diary as locked only when both the password layout and the click-blocking view are
 * visible. A password saved by PasswordActivity or seeded with DiaryStore.persistPassword takes
 * effect on the next start() of DiaryActivity.
 */
package com.cyveno.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Setting, changing and removing the password, and the lock screen it brings on each start. */
@RunWith(RobolectricTestRunner.class)
public class PasswordLockTest {

    @Before
    public void setUp() {
        // Terms are accepted before every test, so each start() builds the diary activity.
        DiaryActivityTest.acceptTerms();
    }

    static DiaryActivity start() {
        DiaryActivity activity = Robolectric.buildActivity(DiaryActivity.class).setup().get();
        // Idles after setup so work posted while starting, such as the lock screen and fingerprint
        // sensor state, is in place when the test looks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The main screen's menu, item Password. */
    static PasswordActivity openPassword(DiaryActivity diary) {
        diary.findViewById(R.id.diary_menu_pop_up).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.diary_popup_password, 0);
        // The menu item starts PasswordActivity with startActivity, so its intent is taken from
        // the diary's started list.
        Intent intent = shadowOf(diary).getNextStartedActivity();
        return Robolectric.buildActivity(PasswordActivity.class, intent).setup().get();
    }

    /**
     * Only sets text; nothing runs until a click idles the looper.
     */
    static void type(android.app.Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean locked(DiaryActivity diary) {
        // Both views must be visible; either one being GONE counts as unlocked.
        return diary.findViewById(R.id.diary_password_enter_layout).getVisibility() == View.VISIBLE
                && diary.findViewById(R.id.click_prevent).getVisibility() == View.VISIBLE;
    }

    @Test
    public void aPasswordSetLocksTheNextStartUntilItIsTyped() {
        PasswordActivity settings = openPassword(start());
        // An empty new password is refused with a field error; once it is filled, the hint field
        // gets the same error.
        click(settings, R.id.diary_password_done_button);
        assertEquals("Cannot be empty",
                ((EditText) settings.findViewById(R.id.diary_enter_password_field)).getError().toString());
        type(settings, R.id.diary_enter_password_field, "secret1");
        click(settings, R.id.diary_password_done_button);
        assertEquals("Cannot be empty",
                ((EditText) settings.findViewById(R.id.diary_password_hint_field)).getError().toString());
        type(settings, R.id.diary_password_hint_field, "my cat");
        click(settings, R.id.diary_password_done_button);
        // Finishing after both fields are filled means the password was accepted.
        assertTrue(settings.isFinishing());

        DiaryActivity diary = start();
        assertTrue(locked(diary));
        // The hint shows as Hint: followed by the saved hint text.
        assertEquals("Hint: my cat", ((TextView) diary.findViewById(R.id.hint)).getText().toString());
        // A wrong password keeps both lock views up and raises a toast.
        type(diary, R.id.password_field, "secret2");
        click(diary, R.id.ok);
        assertTrue(locked(diary));
        assertEquals("Wrong password!", ShadowToast.getTextOfLatestToast());

        type(diary, R.id.password_field, "secret1");
        click(diary, R.id.ok);
        assertEquals(View.GONE, diary.findViewById(R.id.diary_password_enter_layout).getVisibility());
        assertEquals(View.GONE, diary.findViewById(R.id.click_prevent).getVisibility());
        // Once unlocked, the current page shows today's day of month as plain digits.
        assertEquals("" + Calendar.getInstance().get(Calendar.DATE),
                ((TextView) DiaryActivityTest.currentPage(diary).findViewById(R.id.diary_todays_date)).getText().toString());
    }

    @Test
    public void thePasswordIsChangedThenRemoved() {
        // Seeds secret1 with hint my cat directly, without the settings screen.
        new DiaryStore(RuntimeEnvironment.getApplication()).persistPassword("secret1", "my cat", "");
        PasswordActivity settings = openPassword(start());
        // A wrong old password gives a mismatch toast and keeps the settings screen open.
        type(settings, R.id.diary_enter_old_password_field, "wrong");
        type(settings, R.id.diary_enter_password_field, "secret2");
        click(settings, R.id.diary_password_done_button);
        assertEquals("Password mismatch!", ShadowToast.getTextOfLatestToast());
        // Only the old field is retyped; the new field still holds secret2.
        type(settings, R.id.diary_enter_old_password_field, "secret1");
        click(settings, R.id.diary_password_done_button);
        assertTrue(settings.isFinishing());

        DiaryActivity diary = start();
        type(diary, R.id.password_field, "secret2");
        click(diary, R.id.ok);
        assertFalse(locked(diary));

        settings = openPassword(diary);
        // Old password given and the new field left empty on this fresh screen, which removes the
        // password.
        type(settings, R.id.diary_enter_old_password_field, "secret2");
        click(settings, R.id.diary_password_done_button);
        assertEquals("Password removed successfully!", ShadowToast.getTextOfLatestToast());
        assertFalse(locked(start()));
    }

    @Test
    public void theVideoUnlocksTheFingerprintOptionAndAFingerOpensTheDiary() {
        // The fingerprint manager reports detected hardware and one enrolled finger.
        ShadowFingerprintManager fingerprints = Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        new DiaryStore(RuntimeEnvironment.getApplication()).persistPassword("secret1", "my cat", "");
        DiaryActivity diary = start();
        // Fingerprint unlock is not enabled yet, so the sensor stays hidden on the lock screen.
        assertEquals(View.GONE, diary.findViewById(R.id.fp_sensor).getVisibility());
        type(diary, R.id.password_field, "secret1");
        click(diary, R.id.ok);

        PasswordActivity settings = openPassword(diary);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.enable_fp_link).getVisibility());
        click(settings, R.id.enable_fp_link);
        // The enable link starts the screen for result; its intent builds
        // EnableFingerprintActivity.
        EnableFingerprintActivity enable = Robolectric.buildActivity(EnableFingerprintActivity.class,
                shadowOf(settings).getNextStartedActivityForResult().intent).setup().get();
        assertEquals(enable.getString(R.string.fp_unlock_not_enabled),
                ((TextView) enable.findViewById(R.id.status)).getText().toString());
        // Watching the video switches the status from not enabled to enabled.
        click(enable, R.id.watch_video);
        assertEquals(enable.getString(R.string.fp_enabled),
                ((TextView) enable.findViewById(R.id.status)).getText().toString());

        diary = start();
        assertEquals(View.VISIBLE, diary.findViewById(R.id.fp_sensor).getVisibility());
        // The next start shows the sensor; a successful authentication unlocks the diary after the
        // looper runs its callback.
        fingerprints.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(locked(diary));
    }
}

/*
 * Covers the main diary screen: first launch through the terms screen, typed text surviving a
 * recreate, the edit-mode toggle, and how a stored record reports an added attachment. It also
 * holds the static helpers acceptTerms, waitFor and currentPage, which the other test classes in
 * the package call before or while building screens.
 */
package com.cyveno.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lanvatra.tos.TOSActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.Collections;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DiaryActivityTest {

    static void acceptTerms() {
        // commit() writes synchronously, so the flag is stored before the next activity is built
        // and reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences(TOSActivity.PREFS_FILE_NAME, 0)
                .edit().putBoolean(TOSActivity.PREFS_TOS_ACCEPTED, true).commit();
    }

    /** Lets background work (a stand-in server's answer) reach the main thread, for up to 10 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of 10 ms sleep, about 10 s; each round idles the main looper so
        // posted results run, and the loop stops as soon as the condition holds.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more so a timeout fails the test instead of returning quietly.
        assertTrue(condition.getAsBoolean());
    }

    static DiaryPage currentPage(DiaryActivity activity) {
        // Idles first so pages created by the pager are in place before the current one is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getCurrentPage();
    }

    @Test
    public void firstStartGoesThroughTheTermsToTodaysPage() {
        DiaryActivity first = Robolectric.buildActivity(DiaryActivity.class).setup().get();
        // Robolectric clears preferences between tests, so nothing is accepted yet; the main
        // screen finishes and starts the terms screen.
        assertTrue(first.isFinishing());
        Intent terms = shadowOf(first).getNextStartedActivity();
        assertEquals(TOSActivity.class.getName(), terms.getComponent().getClassName());

        TOSActivity tos = Robolectric.buildActivity(TOSActivity.class, terms).setup().get();
        // Accepting starts the main screen again, asserted next.
        tos.findViewById(R.id.i_accept).performClick();
        Intent main = shadowOf(tos).getNextStartedActivity();
        assertEquals(DiaryActivity.class.getName(), main.getComponent().getClassName());

        DiaryActivity activity = Robolectric.buildActivity(DiaryActivity.class, main).setup().get();
        assertFalse(activity.isFinishing());
        DiaryPage page = currentPage(activity);
        Calendar today = Calendar.getInstance();
        // "" + int turns the number into its plain text, e.g. day 5 becomes "5", matching the
        // labels.
        assertEquals("" + today.get(Calendar.DATE),
                ((TextView) page.findViewById(R.id.diary_todays_date)).getText().toString());
        assertEquals("" + today.get(Calendar.YEAR),
                ((TextView) page.findViewById(R.id.diary_year)).getText().toString());
    }

    @Test
    public void textTypedOnTodayIsThereAfterRecreate() {
        acceptTerms();
        ActivityController<DiaryActivity> controller = Robolectric.buildActivity(DiaryActivity.class).setup();
        DiaryPage page = currentPage(controller.get());
        page.getEditor().requestFocus();
        page.getEditor().setText("Walked to the lake");

        // recreate destroys and rebuilds the activity, so the text must come back from the store
        // or saved state.
        controller.recreate();
        assertEquals("Walked to the lake", currentPage(controller.get()).getPageContent());
    }

    @Test
    public void editModeMakesThePageReadOnlyAndBack() {
        acceptTerms();
        DiaryActivity activity = Robolectric.buildActivity(DiaryActivity.class).setup().get();
        DiaryPage page = currentPage(activity);
        assertTrue(page.getEditor().isFocusable());

        activity.findViewById(R.id.diary_menu_item_edit_mode).performClick();
        // Edit mode makes the editor non-focusable, and the menu button reports not selected
        // afterwards.
        assertFalse(page.getEditor().isFocusable());
        assertFalse(activity.findViewById(R.id.diary_menu_item_edit_mode).isSelected());

        activity.findViewById(R.id.diary_menu_item_edit_mode).performClick();
        assertTrue(page.getEditor().isFocusable());
    }

    /** A day stored with its text alone (no attachment column) takes its first attachment. */
    @Test
    public void aDayStoredWithTextAloneTakesItsFirstAttachment() {
        DiaryStore store = new DiaryStore(RuntimeEnvironment.getApplication());
        // Stores a new record for today through update before reading all records back.
        store.update(DiaryActivity.newRecord(Calendar.getInstance()));

        DiaryRecord stored = store.getRecords(null).get(0);
        stored.addAttachment("a.jpg");
        // The one added name comes back as a single-element list from getAttachments("").
        assertEquals(Collections.singletonList("a.jpg"), stored.getAttachments(""));
    }
}

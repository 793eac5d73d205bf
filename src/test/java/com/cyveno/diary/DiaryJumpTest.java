/*
 * Tests moving the main screen to another day, once by the date picker and once by tapping a row
 * in the list of all entries. Both start from startWithThreeEntries, which types on three past
 * days in one activity, destroys it and starts a fresh activity on today's empty page.
 */
package com.cyveno.diary;

import static com.cyveno.diary.DiaryActivityTest.acceptTerms;
import static com.cyveno.diary.DiaryActivityTest.currentPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Calendar;

/** Going to another day of the main screen: by date, and from the list of all entries. */
@RunWith(RobolectricTestRunner.class)
public class DiaryJumpTest {

    /** Writes on the days 1, 10 and 40 days ago, then starts the app again on today's page. */
    private static DiaryActivity startWithThreeEntries() {
        acceptTerms();
        ActivityController<DiaryActivity> first = Robolectric.buildActivity(DiaryActivity.class).setup();
        // Pager position of today; a day n days back sits at today − n, e.g. 40 days ago is today
        // − 40.
        int today = first.get().mBinding.diaryViewpager.getCurrentItem();
        String[] texts = {"Rain all day", "Met Ana at the market", "Snow on the hills"};
        int[] daysAgo = {1, 10, 40};
        for (int i = 0; i < texts.length; i++) {
            first.get().mBinding.diaryViewpager.setCurrentItem(today - daysAgo[i], false);
            DiaryPage page = currentPage(first.get());
            page.getEditor().requestFocus();
            page.getEditor().setText(texts[i]);
        }
        // The first activity goes through pause, stop and destroy before the second is built, so
        // the typed pages reach the store first.
        first.pause().stop().destroy();
        DiaryActivity activity = Robolectric.buildActivity(DiaryActivity.class).setup().get();
        // Today itself has no text.
        assertEquals("", currentPage(activity).getPageContent());
        return activity;
    }

    @Test
    public void jumpingToADateShowsThatDaysEntry() {
        DiaryActivity activity = startWithThreeEntries();
        activity.findViewById(R.id.diary_menu_item_search).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // Ten days back is the second of the three entries.
        day.add(Calendar.DAY_OF_YEAR, -10);
        ((DatePicker) dialog.findViewById(R.id.diary_date_picker)).updateDate(day.get(Calendar.YEAR),
                day.get(Calendar.MONTH), day.get(Calendar.DATE));
        // OK closes the dialog and moves the pager to the picked date.
        dialog.findViewById(R.id.diary_jump_ok).performClick();

        assertFalse(dialog.isShowing());
        DiaryPage page = currentPage(activity);
        assertEquals("Met Ana at the market", page.getPageContent());
        // The page's date label shows that day's day of month.
        assertEquals("" + day.get(Calendar.DATE),
                ((TextView) page.findViewById(R.id.diary_todays_date)).getText().toString());
    }

    @Test
    public void listShowsTheEntriesAndTappingOneShowsThatDay() {
        DiaryActivity activity = startWithThreeEntries();
        activity.findViewById(R.id.diary_menu_item_view_all).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // AsyncTask work queues on this paused executor and runs only at runAll, after the list
        // screen is set up; idling then delivers the results.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        NewDiaryRecordsActivity list = Robolectric.buildActivity(NewDiaryRecordsActivity.class, intent)
                .setup().get();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();

        // The subtitle counts the three stored entries.
        assertEquals("3 entries", list.getSupportActionBar().getSubtitle().toString());
        RecyclerView rows = list.findViewById(R.id.diary_all_records);
        // Position 2 is the third row, which must be the entry from 40 days ago.
        RecyclerView.ViewHolder oldest = rows.findViewHolderForAdapterPosition(2);
        assertEquals("Snow on the hills",
                ((TextView) oldest.itemView.findViewById(R.id.content)).getText().toString());
        // Tapping a row finishes the list, and the main screen then shows that day.
        oldest.itemView.findViewById(R.id.root).performClick();

        assertTrue(list.isFinishing());
        assertEquals("Snow on the hills", currentPage(activity).getPageContent());
    }
}

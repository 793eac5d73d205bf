/*
 * Checks the main screen's text size slider and its font chooser, each by driving the real
 * activity. Each test accepts the terms, changes the setting through the UI, then checks the
 * current page's editor. It then builds a second activity and checks the editor there again, so
 * the setting must outlive the first activity.
 */
package com.cyveno.diary;

import static com.cyveno.diary.DiaryActivityTest.acceptTerms;
import static com.cyveno.diary.DiaryActivityTest.currentPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Typeface;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowTypeface;

/** The text size slider and the font chooser of the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class DiaryPageFontTest {

    @Test
    public void sliderSizesTheEditorAndTheSizeIsKept() {
        // Without accepted terms the main screen would not be the diary page this test drives.
        acceptTerms();
        DiaryActivity activity = Robolectric.buildActivity(DiaryActivity.class).setup().get();
        currentPage(activity);
        // Opens the font size control so that the seekbar with id seekbar exists in the layout.
        activity.findViewById(R.id.diary_menu_item_font_size).performClick();
        SeekBar seekbar = activity.findViewById(R.id.seekbar);
        // Calls the listener directly with fromUser true, as a drag to progress 50 would.
        shadowOf(seekbar).getOnSeekBarChangeListener().onProgressChanged(seekbar, 50, true);

        // Halfway between 15 and 75 px is 45 px, which is 22 sp at xhdpi.
        assertEquals("22", ((TextView) activity.findViewById(R.id.font_size_indicator)).getText().toString());
        // 45 px is the size the existing comment derives; the tolerance absorbs float rounding.
        assertEquals(45f, currentPage(activity).getEditor().getTextSize(), 0.01f);

        // A new activity has no in-memory state from the first one, so matching here means the
        // size was stored.
        DiaryActivity restarted = Robolectric.buildActivity(DiaryActivity.class).setup().get();
        assertEquals(45f, currentPage(restarted).getEditor().getTextSize(), 0.01f);
    }

    @Test
    public void chosenFontIsAppliedToThePageAndKept() {
        acceptTerms();
        DiaryActivity activity = Robolectric.buildActivity(DiaryActivity.class).setup().get();
        currentPage(activity);
        activity.findViewById(R.id.diary_menu_pop_up).performClick();
        // The popup's font item must report that it handled the action, or the chooser dialog
        // would not be the latest one.
        assertTrue(ShadowPopupMenu.getLatestPopupMenu().getMenu()
                .performIdentifierAction(R.id.diary_popup_font, 0));
        Dialog chooser = ShadowDialog.getLatestDialog();
        // The test relies on the button font_6 applying Pacifico.ttf and dismissing the chooser.
        chooser.findViewById(R.id.font_6).performClick();

        assertFalse(chooser.isShowing());
        assertEquals("Pacifico.ttf", fontOf(currentPage(activity)));
        DiaryActivity restarted = Robolectric.buildActivity(DiaryActivity.class).setup().get();
        assertEquals("Pacifico.ttf", fontOf(currentPage(restarted)));
    }

    /**
     * Reads the family name from Robolectric's shadow of the editor's typeface, because the real
     * Typeface exposes no file name.
     */
    private static String fontOf(DiaryPage page) {
        Typeface face = page.getEditor().getTypeface();
        return ((ShadowTypeface) Shadow.extract(face)).getFontDescription().getFamilyName();
    }
}

/*
 * Checks that the popup menu's terms item, once the terms are accepted, starts TOSActivity without
 * the "fromlaunch" extra, and that this screen hides the accept button.
 */
package com.cyveno.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.lanvatra.tos.TOSActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TermsFromMenuTest {

    @Test
    public void menuOpensTheAcceptedTermsWithoutTheAcceptButton() {
        DiaryActivityTest.acceptTerms();
        DiaryActivity main = Robolectric.buildActivity(DiaryActivity.class).setup().get();
        IAPActivityTest.tapPopupItem(main, R.id.popup_terms);
        Intent terms = shadowOf(main).getNextStartedActivity();
        assertEquals(TOSActivity.class.getName(), terms.getComponent().getClassName());
        assertFalse(terms.hasExtra("fromlaunch"));

        // The activity is built from the captured intent, so it sees exactly the extras the menu
        // sent.
        TOSActivity tos = Robolectric.buildActivity(TOSActivity.class, terms).setup().get();
        // GONE, not INVISIBLE, is required.
        assertEquals(View.GONE, tos.findViewById(R.id.i_accept).getVisibility());
    }
}

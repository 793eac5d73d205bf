/*
 * Runs the remove-ads purchase screen under Robolectric with BillingClient.StandIn, whose static
 * ownedProducts set the first test leaves empty and the second fills with the premium product.
 * Each test opens IAPActivity from the main popup menu, clicks buy or restore, idles the main
 * looper and reads the latest dialog's message. The paid path also checks the stored IAP_COMPLETE
 * flag and passes the result back so the main screen hides its ad layout.
 */
package com.cyveno.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class IAPActivityTest {

    @After
    public void unpay() {
        // The set is static, so a product added in one test would otherwise carry into the next.
        BillingClient.StandIn.ownedProducts.clear();
    }

    /**
     * Runs everything queued on the main looper, so work posted by a click or a setup finishes
     * before assertions.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tapPopupItem(DiaryActivity activity, int id) {
        activity.findViewById(R.id.diary_menu_pop_up).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(id, 0);
    }

    /**
     * Reads android.R.id.message, the standard message view of an AlertDialog, from the newest
     * dialog.
     */
    static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message))
                .getText().toString();
    }

    @Test
    public void unpaidBuyAndRestoreEndInTheirMessagesAndAdsStay() {
        DiaryActivityTest.acceptTerms();
        DiaryActivity main = Robolectric.buildActivity(DiaryActivity.class).setup().get();
        tapPopupItem(main, R.id.popup_remove_ads);
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DiaryActivity.REQUEST_IAP, opened.requestCode);
        IAPActivity iap = Robolectric.buildActivity(IAPActivity.class, opened.intent).setup().get();
        idle();
        assertEquals(View.GONE, iap.findViewById(R.id.consume_iap).getVisibility());

        iap.findViewById(R.id.buy).performClick();
        idle();
        // With nothing owned, buy ends in the general issue message and restore in the
        // verify-failed message.
        assertEquals(iap.getString(R.string.iap_gen_issue), dialogMessage());
        iap.findViewById(R.id.restore).performClick();
        idle();
        assertEquals(iap.getString(R.string.purchase_verify_failed), dialogMessage());

        assertFalse(iap.mSp.getBoolean(IAPActivity.IAP_COMPLETE, false));
        // The ad layout's first child is still dummy_ad, so nothing removed the ads.
        assertEquals(R.id.dummy_ad,
                ((ViewGroup) main.findViewById(R.id.diary_ad_layout)).getChildAt(0).getId());
    }

    @Test
    public void paidBuyStoresThePurchaseAndTheBannerGoes() {
        // Owned before the screen opens, so the purchase succeeds.
        BillingClient.StandIn.ownedProducts.add(IAPActivity.SKU_PREMIUM_UPGRADE);
        DiaryActivityTest.acceptTerms();
        DiaryActivity main = Robolectric.buildActivity(DiaryActivity.class).setup().get();
        tapPopupItem(main, R.id.popup_remove_ads);
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        IAPActivity iap = Robolectric.buildActivity(IAPActivity.class, opened.intent).setup().get();
        idle();
        assertTrue(((TextView) iap.findViewById(R.id.price)).getText().toString().startsWith("Price: "));

        iap.findViewById(R.id.buy).performClick();
        idle();
        assertEquals(iap.getString(R.string.purchase_complete), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(iap.isFinishing());
        assertTrue(iap.mSp.getBoolean(IAPActivity.IAP_COMPLETE, false));

        // Only the result code goes back, with no data, and that alone hides the ad layout.
        shadowOf(main).receiveResult(opened.intent, shadowOf(iap).getResultCode(), null);
        assertEquals(View.GONE, main.findViewById(R.id.diary_ad_layout).getVisibility());
    }
}

/*
 * Checks the main screen's ad area and interstitial flow when no real ad fills them: a placeholder
 * stays in the ad holder and opens the app store page when tapped. An interstitial object is
 * created but never becomes ready, and asking to show it lets the progress dialog close within one
 * simulated second.
 */
package com.cyveno.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BannerAdsTest {

    @Test
    public void placeholderStaysAndOpensTheStoreAndInterstitialsRunAgainstTheStandIns() {
        DiaryActivityTest.acceptTerms();
        // Past the initial delay, so AdMob is asked first and hands over to AppLovin.
        RuntimeEnvironment.getApplication().getSharedPreferences("tos_prefs", 0).edit()
                .putLong("first_launch", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L).commit();
        // first_launch was set 2 × 24 × 3600 × 1000 = 172,800,000 ms before now, which is two
        // days, before the activity reads it during setup.
        DiaryActivity main = Robolectric.buildActivity(DiaryActivity.class).setup().get();
        IAPActivityTest.idle();

        ViewGroup holder = main.findViewById(R.id.diary_ad_layout);
        // Exactly one child: the placeholder is never replaced by a loaded banner.
        assertEquals(1, holder.getChildCount());
        View placeholder = holder.getChildAt(0);
        assertEquals(R.id.dummy_ad, placeholder.getId());
        placeholder.performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Tapping the placeholder starts a VIEW intent whose URI host is the store site.
        assertEquals("play.google.com", store.getData().getHost());

        main.loadInterstitialBase();
        IAPActivityTest.idle();
        assertNotNull(main.interstitialAd);
        // The interstitial object exists after loading, yet reports it is not ready to show.
        assertFalse(main.isInterstitialReady());
        main.showInterstitialAlert();
        // Advances the main looper clock by one second so delayed work posted by
        // showInterstitialAlert runs before the dialog is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(main.mProgressDialog.isShowing());
    }
}

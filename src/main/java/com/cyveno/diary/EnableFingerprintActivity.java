/*
 * Shows whether fingerprint unlock is available and switched on, and turns it on after the user
 * watches a rewarded video. A tap on the watch button, when network info is present, starts an
 * AdMob rewarded load and shows a progress dialog. The loaded AdMob ad is shown only while that
 * dialog is still up, and its reward calls enableFingerPrint. A failed AdMob load falls back to an
 * AppLovin MAX rewarded ad whose events arrive on this activity as listener. A reward or a failed
 * fallback load calls enableFingerPrint, which stores the flag and refreshes the status text from
 * updateFingerprintStatus.
 */
package com.cyveno.diary;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class EnableFingerprintActivity extends BaseActivity implements MaxRewardedAdListener {
    /**
     * Key of the boolean written to the "tos_prefs" preferences when the feature is enabled.
     */
    public static final String WATCHED_VIDEO = "watched_video";
    DiaryStore mDiaryStore;
    private RewardedAd mRewardedVideoAd;
    /**
     * Non-null only while the loading dialog is up: its dismiss listener clears the field, so
     * callbacks read null as the user no longer waiting.
     */
    ProgressDialog mProgressDialog;
    MaxRewardedAd mMaxRewardedVideoAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enable_fingerprint);

        init();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    void init() {
        mDiaryStore = new DiaryStore(getApplicationContext());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow reaches onOptionsItemSelected as android.R.id.home, which finishes the
        // screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        addInset();
        findViewById(R.id.watch_video).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any network info counts as online here. With none, no load is tried and an
                // offline error is shown instead.
                if (Utils.getNetworkInfo(EnableFingerprintActivity.this) != null) {
                    // The load starts before the dialog below is built; its callbacks check
                    // mProgressDialog at the time they run.
                    loadAdmobRewardedVideoAd();
                    mProgressDialog = new ProgressDialog(EnableFingerprintActivity.this);
                    mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // This listener clears the field on any dismiss, by the code or by the
                            // user backing out. That is how the AdMob callback knows not to show
                            // the ad.
                            mProgressDialog = null;
                        }
                    });
                    mProgressDialog.setMessage(getString(R.string.loading_video));
                    mProgressDialog.show();

                } else {
                    showError(getString(R.string.offline_message), null);
                }
            }
        });
        updateFingerprintStatus();

    }

    void loadApplovinRewardedVideo() {
        Utils.log("Loading applovin rewarded video...");
        // This activity is set as the listener, so the MaxRewardedAdListener methods below receive
        // the load, display and reward events.
        mMaxRewardedVideoAd = MaxRewardedAd.getInstance("YOUR_APPLOVIN_AD_UNIT_ID", this);
        mMaxRewardedVideoAd.setListener(this);

        // Load the first rewarded ad
        mMaxRewardedVideoAd.loadAd();
    }

    private void loadAdmobRewardedVideoAd() {
        RewardedAd.load(this, "YOUR_ADMOB_REWARDED_AD_UNIT_ID", new AdRequest.Builder().build(),
                new RewardedAdLoadCallback() {

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
                        Utils.log("Admob rewarded video failed");
                        mRewardedVideoAd = null;
                        // The fallback starts whether or not the dialog is still up, and its
                        // onAdLoaded shows the ad without checking mProgressDialog.
                        loadApplovinRewardedVideo();
                    }

                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        super.onAdLoaded(ad);
                        Utils.log("Admob Rewarded video loaded");
                        mRewardedVideoAd = ad;
                        // If the user dismissed the dialog while loading, the ad is kept in
                        // mRewardedVideoAd but not shown.
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                            mRewardedVideoAd.show(EnableFingerprintActivity.this, new OnUserEarnedRewardListener() {

                                @Override
                                public void onUserEarnedReward(RewardItem item) {
                                    // The reward callback, not closing the ad, is what enables the
                                    // feature.
                                    enableFingerPrint();
                                }
                            });

                        }
                    }
                });
    }

    private void updateFingerprintStatus() {
        TextView statusText = (TextView) findViewById(R.id.status);
        FingerprintManager fingerPrintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);

        // The checks go from device to user to app. No fingerprint service or sensor means
        // unsupported, no enrolled finger means not set up, and only then is the stored flag
        // consulted.
        if (fingerPrintManager == null || !fingerPrintManager.isHardwareDetected()) {
            statusText.setText(R.string.fp_device_notsupported);
        } else {
            if (!fingerPrintManager.hasEnrolledFingerprints()) {
                statusText.setText(R.string.fp_not_setup);
            } else {
                // Enabled if the store says so or the inherited mIapComplete flag is set, so a
                // completed purchase counts without any video.
                if (mDiaryStore.getFingerprintStatus() || mIapComplete) {
                    statusText.setText(R.string.fp_enabled);

                    Drawable drawable = getResources().getDrawable(R.drawable.done);
                    // setCompoundDrawables draws with the drawable's own bounds, so they are set
                    // here to a 60 by 60 pixel box; without bounds the icon would not appear.
                    drawable.setBounds(0, 0, 60, 60);

                    statusText.setCompoundDrawables(null, null, drawable, null);
                } else {
                    statusText.setText(R.string.fp_unlock_not_enabled);
                }
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    void enableFingerPrint() {
        Toast.makeText(EnableFingerprintActivity.this,
                "Congrats!\n\n" + getString(R.string.fp_enabled),
                Toast.LENGTH_SHORT).show();

        // Both the store flag and the WATCHED_VIDEO preference are set. commit writes the
        // preference synchronously, before the status text is refreshed.
        mDiaryStore.setFingerprintStatus(true);
        getSharedPreferences("tos_prefs", MODE_PRIVATE).edit()
                .putBoolean(WATCHED_VIDEO, true).commit();
        // Re-running the check shows the enabled text and icon, unless the device lacks a sensor
        // or an enrolled finger, in which case those messages still take precedence.
        updateFingerprintStatus();
    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        // The reward from the AppLovin fallback is handled like the AdMob reward.
        enableFingerPrint();

    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        Utils.log("applovin rewarded video loaded");
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        // Shown whenever the fallback loads, even if the user already dismissed the loading
        // dialog.
        mMaxRewardedVideoAd.showAd();

    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        Utils.log("applovin rewarded video displayed");

    }

    @Override
    public void onAdHidden(MaxAd ad) {


    }

    @Override
    public void onAdClicked(MaxAd ad) {


    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        Utils.log("applovin rewarded video failed");

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        // When the fallback also fails to load, the feature is enabled anyway and a toast reports
        // the failed video.
        enableFingerPrint();
        Toast.makeText(this, getString(R.string.video_loading_failed), Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        Utils.log("applovin rewarded video display failed");

    }
}

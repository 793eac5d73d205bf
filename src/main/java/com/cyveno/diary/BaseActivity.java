/*
 * Base activity for the app's screens that runs a banner ad slot, interstitial ads, error and
 * progress dialogs, notification permission prompts, a daily remote config fetch and system-bar
 * insets. All persistent state lives in the "tos_prefs" SharedPreferences held in mSP, which
 * onCreate loads, so every other method depends on onCreate having run first. For banners,
 * setAdHolder puts an in-house placeholder into the holder and calls loadAd. loadAd picks AdMob,
 * Facebook or AppLovin from a click gap and per-day counters, and a failed load falls through
 * AdMob to Facebook to AppLovin. For interstitials, loadInterstitialBase preloads one, and
 * showInterstitialBase shows it, at most once per network per activity. fetchRedirection writes
 * the click_gap and initial_delay values that the next onCreate reads back.
 */
package com.cyveno.diary;

import android.Manifest;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdkUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {
    /**
     * Used as key prefixes by incrementAdCount and getAdShowCount, which append "_day" and
     * "_adcount"; for example ADMOB_INTER gives the keys admob_inter_day and admob_inter_adcount.
     */
    public static final String ADMOB_INTER_FAIL = "admob_inter_fail";
    public static final String ADMOB_INTER = "admob_inter";
    /**
     * Preference keys that hold the time an interstitial was shown; the AdMob full-screen callback
     * and the AppLovin onAdDisplayed listener write them.
     */
    public static final String LAST_ADMOB_INTER = "last_admob_inter";
    public static final String APPLOVIN_INTER = "applovin_inter";
    public static final String LAST_APPLOVIN_INTER = "last_applovin_inter";
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public static final int NOTIFICATION_PERMISSION_REQUEST = 1;

    /**
     * One ProgressDialog, created lazily and reused by every showProgress call, so only one
     * progress dialog exists per activity.
     */
    ProgressDialog mProgressDialog;
    public SharedPreferences mSP;
    boolean mCancelable = true;
    /**
     * Set to true in onPause and in onSaveInstanceState, and back to false in onResume. While it
     * is true, showError builds the dialog but drops it instead of showing it, so no fragment
     * transaction runs after state may have been saved.
     */
    public boolean mDestroyed = false;
    boolean mForceRedirect = false;
    AdView mAdmobAdView;
    MaxAdView mMaxAdView;
    com.facebook.ads.AdView mFBAdView;
    int mMopubAdType = 0;
    /**
     * Set only when no purchase has completed. The banner callbacks that check it for null skip
     * placing the view while it is null.
     */
    private ViewGroup mAdHolder;
    /**
     * Loaded from "iap_complete" in onCreate. When it is true, setAdHolder hides the holder and
     * loadInterstitialBase loads nothing.
     */
    boolean mIapComplete = false;
    /**
     * Set by onConfigurationChanged, so the AdMob banner that is reloaded for the new orientation
     * does not add to the daily AdMob count; the next onAdLoaded clears it.
     */
    boolean mConfigChange = false;
    /**
     * The defaults are overwritten in onCreate from prefs. The initial delay is in days and the
     * click gap is in minutes; for example a gap of 3 becomes 3 * 60 * 1000 = 180000 ms in the
     * time checks. Because these fields are static, the activity created last sets them for the
     * whole process.
     */
    public static int ADMOB_INITIAL_DELAY = 1;
    public static int ADMOB_CLICK_GAP = 3;
    /**
     * Per-instance guards. After one interstitial from a network has been shown,
     * showInterstitialBase and loadInterstitialBase skip that network until onDestroy resets the
     * guard.
     */
    boolean mAdmobInterShown = false;
    boolean mApplovinInterShown = false;
    ConsentInformation consentInformation ;
    MaxInterstitialAd interstitialAd;
    public final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    /**
     * Created on the thread that constructs the activity. It is used only for the delayed show in
     * showInterstitialAlert, and onDestroy clears its queue.
     */
    Handler mHandler = new Handler();
    /**
     * Non-null only between a successful AdMob interstitial load and its show. isInterstitialReady
     * treats non-null as ready.
     */
    private InterstitialAd mAdmobInter=null;
    /**
     * The placeholder banner that loadDummyAd inflates. setInhouseBannerHeight resizes it until a
     * network ad replaces it through removeAllViews.
     */
    View mInHouseAd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Prefs are read before super.onCreate, so the static gaps, the purchase flag and the log
        // switch are in place before any subclass code runs. A key that is missing keeps the
        // current static value.
        mSP = getSharedPreferences("tos_prefs", 0);
        // Consent state from the User Messaging Platform. canRequestAds() gates both banner
        // loading in setAdHolder and interstitial loading.
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        ADMOB_CLICK_GAP = mSP.getInt("click_gap", ADMOB_CLICK_GAP);
        ADMOB_INITIAL_DELAY = mSP.getInt("initial_delay", ADMOB_INITIAL_DELAY);
        mIapComplete = mSP.getBoolean("iap_complete", false);
        Utils.LOG_ENABLED = mSP.getBoolean("log_enabled", false);
        addInset();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mConfigChange = true;
        if (mAdmobAdView != null) {
            loadAdmob();
        }else{
            setInhouseBannerHeight();
        }
    }

    /**
     * When a purchase has completed, the given holder is hidden and not kept. Otherwise the holder
     * is stored. Only when consent allows requesting ads are the placeholder added and a network
     * ad requested, so without consent the holder stays empty.
     */
    public void setAdHolder(ViewGroup adHolder) {
        Utils.log("setAdHolder");
        if (!mIapComplete) {
            Utils.log("setAdHolder 1");
            mAdHolder = adHolder;
            if (mAdHolder != null && consentInformation.canRequestAds()) {
                Utils.log("setAdHolder 2");
                mAdHolder.addView(loadDummyAd());
                // Runs after addView on purpose, because the inflated placeholder has no layout
                // params until it has a parent.
                setInhouseBannerHeight();
                loadAd();
            }
        } else {
            if (adHolder != null) {
                adHolder.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The height is in dp, taken from the per-orientation value that loadAdmob records the first
     * time it sees that orientation, with 50 dp as the default. For example, 50 dp at 420 dpi
     * gives 50 * 2.625 = 131 px.
     */
    public void setInhouseBannerHeight() {
        int height;
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT)
            height = mSP.getInt("banner_height_portrait", 50);
        else {
            height = mSP.getInt("banner_height_landscape", 50);
        }
        if (mInHouseAd != null) {
            ViewGroup.LayoutParams layoutParams = mInHouseAd.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = (int) convertDpToPixel(height, this);
                mInHouseAd.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Scales by densityDpi / 160, the baseline density. For example, 50 dp on a 480 dpi screen
     * gives 50 * 3 = 150 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }

    /**
     * The showError overloads all fill an ErrorDialog's fields directly rather than through
     * fragment arguments, then show it through the platform fragment manager unless the activity
     * is paused. If the system recreates the dialog, those fields are empty, and onCreateDialog
     * falls back to the default dialog.
     */
    public void showError(String message, DialogInterface.OnClickListener clickListener) {
        ErrorDialog dialog = new ErrorDialog();
        dialog.mMessage = message;
        dialog.mActivity = new WeakReference<BaseActivity>(BaseActivity.this);
        dialog.mClickListener = clickListener;
        if (!mDestroyed)
            dialog.show(getFragmentManager(), "");
    }

    /**
     * The cancelable flag goes both to the builder, through mCancelable, and to the fragment
     * itself, so back presses and outside touches obey it.
     */
    public void showError(String message, DialogInterface.OnClickListener clickListener, boolean cancelable) {
        ErrorDialog dialog = new ErrorDialog();
        dialog.mMessage = message;
        dialog.mCancelable = cancelable;
        dialog.mActivity = new WeakReference<BaseActivity>(BaseActivity.this);
        dialog.mClickListener = clickListener;
        dialog.setCancelable(cancelable);
        if (!mDestroyed)
            dialog.show(getFragmentManager(), "");
    }

    /**
     * The cancel listener is stored on the dialog and called from ErrorDialog.onCancel before the
     * default handling.
     */
    public void showError(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener oncancelListener, boolean cancelable) {
        ErrorDialog dialog = new ErrorDialog();
        dialog.mMessage = message;
        dialog.mCancelable = cancelable;
        dialog.mActivity = new WeakReference<BaseActivity>(BaseActivity.this);
        dialog.mClickListener = clickListener;
        dialog.mOncancelListener = oncancelListener;
        dialog.setCancelable(cancelable);
        if (!mDestroyed)
            dialog.show(getFragmentManager(), "");
    }

    /**
     * An empty or null okButton falls back to the platform "OK" string in onCreateDialog.
     */
    public void showError(String message, String okButton, DialogInterface.OnClickListener clickListener) {
        ErrorDialog dialog = new ErrorDialog();
        dialog.mMessage = message;
        dialog.mPosText = okButton;
        dialog.mActivity = new WeakReference<BaseActivity>(BaseActivity.this);
        dialog.mClickListener = clickListener;
        if (!mDestroyed)
            dialog.show(getFragmentManager(), "");
    }

    /**
     * The title and the negative button are added only when their strings are non-empty. A null
     * cancelButtonListener still gives a button that simply dismisses the dialog.
     */
    public void showError(String title, String message, String okButton, DialogInterface.OnClickListener yesButtonListener, String cancelButton, DialogInterface.OnClickListener cancelButtonListener) {

        ErrorDialog dialog = new ErrorDialog();
        dialog.mMessage = message;
        dialog.mTitle = title;
        dialog.mActivity = new WeakReference<BaseActivity>(BaseActivity.this);
        dialog.mClickListener = yesButtonListener;
        dialog.mPosText = okButton;
        dialog.mNegText = cancelButton;
        dialog.mNegClickListener = cancelButtonListener;
        if (!mDestroyed)
            dialog.show(getFragmentManager(), "");

    }

    /**
     * A dialog fragment whose content comes from fields that showError sets before show(). The
     * activity is held weakly so the fragment does not keep a finished activity alive.
     */
    public static class ErrorDialog extends DialogFragment {

        String mMessage;
        WeakReference<BaseActivity> mActivity;
        String mTitle;
        String mPosText;
        String mNegText;
        DialogInterface.OnClickListener mClickListener = null;
        DialogInterface.OnClickListener mNegClickListener = null;
        DialogInterface.OnCancelListener mOncancelListener = null;
        boolean mCancelable = true;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            if (mActivity != null) {
                BaseActivity activity = mActivity.get();
                if (activity != null) {
                    if (TextUtils.isEmpty(mPosText)) {
                        mPosText = getString(android.R.string.ok);
                    }
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
                    builder.setMessage(mMessage).setIcon(android.R.drawable.ic_dialog_alert).setCancelable(mCancelable).setPositiveButton(mPosText, mClickListener);
                    if (!TextUtils.isEmpty(mTitle)) {
                        builder.setTitle(mTitle);
                    }

                    if (!TextUtils.isEmpty(mNegText)) {
                        builder.setNegativeButton(mNegText, mNegClickListener);
                    }
                    return builder.create();
                } else
                    return super.onCreateDialog(savedInstanceState);
            } else
                return super.onCreateDialog(savedInstanceState);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            if (mOncancelListener != null)
                mOncancelListener.onCancel(dialog);
            super.onCancel(dialog);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mDestroyed = true;
        if (mAdmobAdView != null) {
            mAdmobAdView.pause();
        }
        if (mMaxAdView != null) {
            mMaxAdView.stopAutoRefresh();
        }
    }

    @Override
    protected void onDestroy() {
        mApplovinInterShown=false;
        mAdmobInterShown=false;
        // A pending interstitial from showInterstitialAlert is dropped with its dialog.
        mHandler.removeCallbacksAndMessages(null);
        hideProgress();
        if (mAdmobAdView != null) {
            mAdmobAdView.destroy();
        }
        if (mMaxAdView != null) {
            mMaxAdView.destroy();
        }
        if (mFBAdView != null) {
            mFBAdView.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        mDestroyed = true;
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDestroyed = false;
        if (mAdmobAdView != null) {
            mAdmobAdView.resume();
        }

        if (mMaxAdView != null) {
            mMaxAdView.startAutoRefresh();
        }

        View dummyAd = findViewById(R.id.dummy_ad);
        if (dummyAd != null) {
            dummyAd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchMoney();
                }
            });
        }
    }

    public void showProgress(String message) {
        showProgress(message, false);
    }

    /**
     * A second call while the dialog is showing just updates its message and cancelable flag,
     * because the instance is reused.
     */
    public void showProgress(String message, boolean cancelable) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        mProgressDialog.setCancelable(cancelable);
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    /**
     * dismiss keeps the instance, so a later showProgress reuses it. Calling this before any
     * showProgress does nothing.
     */
    public void hideProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    private void launchMoney() {
        // Opens a fixed store URL with ACTION_VIEW. If no app can handle it, the exception is
        // logged and nothing else happens.
        Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=expense.tracker"));
        try {
            startActivity(launchIntent);
        }catch (ActivityNotFoundException a){
            a.printStackTrace();
        }
    }

    /**
     * Records first_launch once. If the last AdMob click is older than the click gap, it loads
     * AdMob while today's AdMob count is under admob_limit (default 10), else Facebook while that
     * count is under the limit, else AppLovin. Inside the gap it tries only Facebook. For example,
     * with a 3 minute gap and a click 2 minutes ago, 120000 ms is not greater than 180000 ms, so
     * AdMob is skipped. If Facebook is also at its limit, nothing loads and the placeholder stays.
     */
    void loadAd() {
        if (!mSP.contains("first_launch"))
            mSP.edit().putLong("first_launch", System.currentTimeMillis()).commit();
        long lastClickTime = mSP.getLong("lastClick", 0);
        long now = System.currentTimeMillis();
        int safeRange=mSP.getInt("admob_limit",10);
        if (now - lastClickTime > ADMOB_CLICK_GAP * 60 * 1000) {
            {
                int count = getAdmobShowCount();
                if(count<safeRange) {
                    Utils.log("loading admob in safe count, today count : " + count + " safe range : " + safeRange);
                    loadAdmob();
                }
                else{
                    Utils.log("Requesting FB. admob today : "+count+ " safe range : " + safeRange);
                    if(getFBShowCount()<safeRange)
                        loadFacebook();
                    else
                        loadApplovinBanner();
                }
            }
        } else {
            Calendar today = Calendar.getInstance();
            try {
                // The formatter is used only for the two log lines; an exception there is printed
                // and does not stop the Facebook fallback below.
                SimpleDateFormat format = new SimpleDateFormat("hh:mm:s dd:MM:y");
                Utils.log("current time... " + format.format(today.getTime()));
                today.setTimeInMillis(lastClickTime);
                Utils.log("admob ad clicked recently... " + format.format(today.getTime()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (getFBShowCount() < safeRange)
                loadFacebook();
        }
    }

    /**
     * The last banner in the fallback chain. A load failure is only logged, so the placeholder or
     * the previous ad stays in the holder. The previous MAX view is destroyed first so only one
     * refreshes at a time.
     */
    void loadApplovinBanner() {
        Utils.log("Requesting applovin banner...");
        if (mMaxAdView != null) {
            mMaxAdView.destroy();
        }
        mMaxAdView = new MaxAdView("YOUR_APPLOVIN_BANNER_AD_UNIT_ID", this);
        mMaxAdView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                Utils.log("Max ad loaded");
                mAdHolder.setVisibility(View.VISIBLE);
                mAdHolder.removeAllViews();
                mAdHolder.addView(mMaxAdView);
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                Utils.log("Max ad failed " + error.getMediatedNetworkErrorMessage() + " - " + error.getMessage());
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                Utils.log("Max ad onAdDisplayFailed");
            }

            @Override
            public void onAdClicked(MaxAd ad) {

            }

            @Override
            public void onAdCollapsed(MaxAd ad) {

            }

            @Override
            public void onAdDisplayed(MaxAd ad) {

            }

            @Override
            public void onAdExpanded(MaxAd ad) {

            }

            @Override
            public void onAdHidden(MaxAd ad) {

            }
        });

        // Stretch to the width of the screen
        int height = AppLovinSdkUtils.dpToPx(this, MaxAdFormat.BANNER.getAdaptiveSize(this).getHeight());
        // The height is the adaptive banner height converted from dp to pixels; the width fills
        // the holder.
        mMaxAdView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
        // Adaptive banner on a dark grey background
        mMaxAdView.setExtraParameter("adaptive_banner", "true");
        mMaxAdView.setBackgroundColor(Color.DKGRAY);
        mMaxAdView.loadAd();
    }

    /**
     * Per-day AdMob banner count. The day is compared by DAY_OF_YEAR, so the first read on a new
     * day stores the new day, resets the count to 0 and returns 0. For example, stored day 40 with
     * count 7 and today 41 returns 0.
     */
    public int getAdmobShowCount() {
        int adDay = mSP.getInt("day", -1);
        int today= Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if(today!=adDay){
            mSP.edit().putInt("day",today).commit();
            mSP.edit().putInt("adcount",0).commit();
            return 0;
        }
        else {
            return mSP.getInt("adcount", 0);
        }
    }

    /**
     * Same day rule as getAdmobShowCount, but on a new day it writes 1 directly. For example,
     * stored day 40 with count 4 gives 5 on day 40, and 1 on day 41.
     */
    private int incrementAdmobCount(){
        int adDay=mSP.getInt("day", -1);
        int today= Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if(today!=adDay){
            mSP.edit().putInt("day",today).commit();
            mSP.edit().putInt("adcount",1).commit();
            return 1;
        }
        else {
            int count = mSP.getInt("adcount", 0);
            count++;
            mSP.edit().putInt("adcount",count).commit();
            return count;
        }
    }

    /**
     * The Facebook counterpart of getAdmobShowCount, kept under the separate fb_day and fb_adcount
     * keys, so each network has its own daily limit.
     */
    public int getFBShowCount() {
        int adDay = mSP.getInt("fb_day", -1);
        int today= Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if(today!=adDay){
            mSP.edit().putInt("fb_day",today).commit();
            mSP.edit().putInt("fb_adcount",0).commit();
            return 0;
        }
        else {
            return mSP.getInt("fb_adcount", 0);
        }
    }

    /**
     * Called from the Facebook onAdLoaded callback, so only successful loads count toward the
     * daily limit.
     */
    private int incrementFBCount(){
        int adDay=mSP.getInt("fb_day", -1);
        int today= Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if(today!=adDay){
            mSP.edit().putInt("fb_day",today).commit();
            mSP.edit().putInt("fb_adcount",1).commit();
            return 1;
        }
        else {
            int count = mSP.getInt("fb_adcount", 0);
            count++;
            mSP.edit().putInt("fb_adcount",count).commit();
            return count;
        }
    }

    /**
     * The generic form of the counters above, keyed by the type prefix. For example,
     * "applovin_inter" reads and writes applovin_inter_day and applovin_inter_adcount.
     * showInterstitialBase calls it at show time.
     */
    private int incrementAdCount(String type){
        int adDay=mSP.getInt(type+"_day", -1);
        int today= Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if(today!=adDay){
            mSP.edit().putInt(type+"_day",today).commit();
            mSP.edit().putInt(type+"_adcount",1).commit();
            return 1;
        }
        else {
            int count = mSP.getInt(type+"_adcount", 0);
            count++;
            mSP.edit().putInt(type+"_adcount",count).commit();
            return count;
        }
    }

    /**
     * Reads the prefixed daily count and resets it to 0 on a new day. loadInterstitialBase
     * compares it with 3 for AdMob and 5 for AppLovin.
     */
    public int getAdShowCount(String type) {
        int adDay = mSP.getInt(type+"_day", -1);
        int today= Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if(today!=adDay){
            mSP.edit().putInt(type+"_day",today).commit();
            mSP.edit().putInt(type+"_adcount",0).commit();
            return 0;
        }
        else {
            return mSP.getInt(type+"_adcount", 0);
        }
    }

    /**
     * Rebuilds the AdMob banner at the adaptive size for the current screen width. The banner
     * height in dp is recorded only the first time for each key, so the placeholder keeps that
     * first measured height for each orientation.
     */
    void loadAdmob() {
        if (mAdmobAdView != null) {
            mAdmobAdView.destroy();
        }
        mAdmobAdView = new AdView(this);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdmobAdView.setAdUnitId("YOUR_ADMOB_BANNER_AD_UNIT_ID");
        AdSize adSize=getAdSize();
        if(!mSP.contains("banner_height")){
            mSP.edit().putInt("banner_height",adSize.getHeight()).commit();
        }
        Utils.log("banner height : "+adSize.getHeight());
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if(!mSP.contains("banner_height_portrait")){
                mSP.edit().putInt("banner_height_portrait",adSize.getHeight()).commit();
            }
        }else{
            if(!mSP.contains("banner_height_landscape")){
                mSP.edit().putInt("banner_height_landscape",adSize.getHeight()).commit();
            }
        }
        mAdmobAdView.setAdSize(adSize);
        mAdmobAdView.loadAd(adRequest);
        mAdmobAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Utils.log("Admob banner loaded...");
                if (mAdHolder != null) {
                    mAdHolder.removeAllViews();
                    mAdHolder.setBackgroundColor(getResources().getColor(R.color.admob_ad_bg));
                    mAdHolder.addView(mAdmobAdView);
                }
                if (mConfigChange)
                    mConfigChange = false;
                else
                    incrementAdmobCount();
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                Utils.log("Admob ad failed : " + adError.getMessage());
                loadFacebook();
            }

            @Override
            public void onAdClicked() {
                // Both clicks and opens refresh "lastClick", which starts the click gap that
                // loadAd and loadInterstitialBase check before choosing AdMob again.
                Utils.log("Admob clicked");
                mSP.edit().putLong("lastClick", System.currentTimeMillis()).commit();
                super.onAdClicked();
            }

            @Override
            public void onAdOpened() {
                Utils.log("Admob opened");
                mSP.edit().putLong("lastClick", System.currentTimeMillis()).commit();
                super.onAdOpened();
            }
        });
    }

    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Requests a 50 dp Facebook banner after destroying any earlier one. An error hands over to
     * the AppLovin banner, and a successful load takes over the holder and adds to the Facebook
     * daily count.
     */
    void loadFacebook() {
        Utils.log("loading FB banner...");
        if (mFBAdView != null) {
            mFBAdView.destroy();
        }
        mFBAdView = new com.facebook.ads.AdView(this, "YOUR_FB_PLACEMENT_ID", com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        com.facebook.ads.AdListener adListener = new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Utils.log("FaceBook banner error...");
                loadApplovinBanner();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Utils.log("FaceBook loaded...");
                if (mAdHolder != null) {
                    mAdHolder.removeAllViews();
                    mAdHolder.setBackgroundColor(getResources().getColor(R.color.fb_ad_bg));
                    mAdHolder.addView(mFBAdView);
                }
                incrementFBCount();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        com.facebook.ads.AdView.AdViewLoadConfig loadAdConfig = mFBAdView.buildLoadAdConfig().withAdListener(adListener).build();
        mFBAdView.loadAd(loadAdConfig);
    }

    /**
     * Inflated without a parent, so its layout params stay null until setAdHolder adds it to the
     * holder.
     */
    private View loadDummyAd() {
        mInHouseAd = getLayoutInflater().inflate(R.layout.dummy_banner_ad, null);
        mInHouseAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchMoney();
            }
        });
        return mInHouseAd;
    }

    public void showBanner() {
        if (mAdHolder != null) {
            mAdHolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, so the holder keeps its space and the layout does not shift
     * when showBanner runs.
     */
    public void hideBannerAd() {
        if (mAdHolder != null)
            mAdHolder.setVisibility(View.INVISIBLE);
    }

    /**
     * AdMob is checked first and counts as ready whenever it is held, because it is only assigned
     * on a successful load. AppLovin needs its own isReady().
     */
    public boolean isInterstitialReady(){
        if(mAdmobInter!=null)
            return true;
        else if(interstitialAd!=null)
            return interstitialAd.isReady();
        return false;
    }

    /**
     * Shows a non-cancelable "Loading Ad..." dialog for 1000 ms, then hides it and tries to show
     * an interstitial. The result of that attempt is ignored, so the user may see only the dialog.
     */
    public void showInterstitialAlert() {
        showProgress("Loading Ad...", false);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                showInterstitialBase();
            }
        }, 1000);
    }

    /**
     * AdMob is preferred. After a show, the held reference is cleared and the per-activity guard
     * is set, so another show needs a new load and a new activity. The daily counter rises at show
     * time. It returns false when nothing is ready or both networks were already shown.
     */
    public boolean showInterstitialBase() {
        if (mAdmobInter != null && !mAdmobInterShown) {
            mAdmobInter.show(this);
            mAdmobInter = null;
            mAdmobInterShown=true;
            incrementAdCount(ADMOB_INTER);
            return true;
        }
        else if (interstitialAd!=null&&interstitialAd.isReady()&&!mApplovinInterShown) {
            interstitialAd.showAd();
            interstitialAd=null;
            mApplovinInterShown=true;
            incrementAdCount(APPLOVIN_INTER);
            return true;
        }
        else
            return false;
    }

    /**
     * Does nothing while an AdMob interstitial is still held. A failed load falls through to
     * AppLovin.
     */
    void loadAdmobInterstitialBase() {
            if(mAdmobInter==null) {
                AdRequest adRequest = new AdRequest.Builder().build();
                Utils.log("Loading Admob Interstitial...");
                InterstitialAd.load(this, "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID", adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        Utils.log("Admob interstitial failed to load");
                        mAdmobInter = null;
                        loadApplovinInterstitial();
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        Utils.log("Admob interstitial loaded");
                        mAdmobInter = interstitialAd;
                        mAdmobInter.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdClicked() {
                                super.onAdClicked();
                                mSP.edit().putLong("lastClick", System.currentTimeMillis()).commit();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                mSP.edit().putLong(LAST_ADMOB_INTER, System.currentTimeMillis()).commit();
                                super.onAdShowedFullScreenContent();
                            }
                        });

                    }
                });
            }
    }

    /**
     * AdMob is chosen only when all of these hold: more than ADMOB_INITIAL_DELAY days since first
     * launch, more than the click gap since the last click, fewer than 3 AdMob shows today, and
     * none shown in this activity. Otherwise AppLovin is chosen if it has fewer than 5 shows
     * today. For example, with a 1 day delay (86400000 ms, the 24L keeps it in long arithmetic)
     * and first launch 12 hours ago, only AppLovin can load.
     */
    public void loadInterstitialBase() {
        if (!mSP.contains("first_launch"))
            mSP.edit().putLong("first_launch", System.currentTimeMillis()).commit();
        long first_launch = mSP.getLong("first_launch", 0);
        long lastClickTime = mSP.getLong("lastClick", 0);
        long now = System.currentTimeMillis();
        if(!mIapComplete&&Utils.getNetworkInfo(this)!=null&&consentInformation.canRequestAds()) {
            int admobTodayCount = getAdShowCount(ADMOB_INTER);
            int applovinTodayCount=getAdShowCount(APPLOVIN_INTER);
            Utils.log("Todays Admob inter count : "+admobTodayCount+"Applovin "+applovinTodayCount);
            if ((now - first_launch) > (ADMOB_INITIAL_DELAY * 24L * 60 * 60 * 1000) && ((now - lastClickTime) > ADMOB_CLICK_GAP * 60 * 1000)&&admobTodayCount<3&&!mAdmobInterShown) {
                Utils.log("loading admob inter, "+ADMOB_INITIAL_DELAY +" days over");
                loadAdmobInterstitialBase();
            } else if(applovinTodayCount<5&&!mApplovinInterShown)
                loadApplovinInterstitial();
        }
    }

    /**
     * Creates and loads a MAX interstitial only when none is held. After a hide or a failed
     * display, the listener reloads it if the field still holds it. After showInterstitialBase has
     * cleared the field, those reloads are skipped.
     */
    void loadApplovinInterstitial(){
        Utils.log("Loading Applovin Interstitial...");
        if(interstitialAd==null) {
            interstitialAd = new MaxInterstitialAd("YOUR_APPLOVIN_INTERSTITIAL_AD_UNIT_ID", this);
            interstitialAd.setListener(new MaxAdListener() {
                @Override
                public void onAdLoaded(MaxAd ad) {
                    Utils.log("Applovin inter loaded...");
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {
                    Utils.log("Applovin ad displayed...");
                    mSP.edit().putLong(LAST_APPLOVIN_INTER, System.currentTimeMillis()).commit();
                }

                @Override
                public void onAdHidden(MaxAd ad) {
                    Utils.log("Applovin ad hidden...");
                    if (interstitialAd != null)
                        interstitialAd.loadAd();
                }

                @Override
                public void onAdClicked(MaxAd ad) {
                    Utils.log("Applovin ad clicked...");
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    Utils.log("Applovin inter failed");
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    Utils.log("Applovin ad display failed...");
                    if (interstitialAd != null)
                        interstitialAd.loadAd();
                }

            });
            interstitialAd.loadAd();
        }
        else
            Utils.log("Interstitial ad not null. Not loading...");
    }

    /**
     * Fetches at most once per 24 hours. lastfetch_info is written only when a response arrives,
     * so an error retries on the next call. A response with code 200 is parsed in two blocks that
     * are handled on their own, so a bad redirect config does not stop the cross-promotion values
     * from being saved.
     */
    void fetchRedirection() {
        long lastInfoFetch=mSP.getLong("lastfetch_info",0);
        if((System.currentTimeMillis()-lastInfoFetch)>24*60*60*1000){
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://YOUR_TITLE_ID.playfabapi.com/Server/GetTitleData",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Utils.log("response "+response);
                        mSP.edit().putLong("lastfetch_info",System.currentTimeMillis()).commit();
                        try {
                            JSONObject rootObject = new JSONObject(response);
                            if (rootObject.has("code")) {
                                int code = rootObject.getInt("code");
                                if (code == 200) {
                                    {
                                        try {
                                            JSONObject dataObject = rootObject.getJSONObject("data").getJSONObject("Data");
                                            if (dataObject.has("gameredirectconfig")) {
                                                String gameInfoString = dataObject.getString("gameredirectconfig");
                                                JSONObject gameInfoObject = new JSONObject(gameInfoString);
                                                String targetApp = gameInfoObject.getString("targetapp");
                                                boolean forceRedirect = gameInfoObject.getBoolean("suspended");
                                                boolean forceUpdate = gameInfoObject.getBoolean("forceupdate");
                                                SharedPreferences.Editor editor = mSP.edit();
                                                editor.putBoolean("forceupdate", forceUpdate);
                                                editor.putBoolean("suspended", forceRedirect);
                                                editor.putString("targetApp", targetApp);
                                                editor.commit();
                                                // Either a suspension or a forced update sets
                                                // mForceRedirect, and a payload without
                                                // gameredirectconfig clears it. The three values are
                                                // also stored for later reads.
                                                if (forceRedirect || forceUpdate)
                                                    mForceRedirect = true;
                                                else
                                                    mForceRedirect = false;
                                            }
                                            else {
                                                mForceRedirect = false;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    {

                                        try {
                                            JSONObject dataObject = rootObject.getJSONObject("data").getJSONObject("Data");
                                            if (dataObject.has("crosspromotiondata")) {
                                                String crossPromotionString = dataObject.getString("crosspromotiondata");
                                                JSONObject crossPromotionObject = new JSONObject(crossPromotionString);
                                                boolean showAd = crossPromotionObject.getBoolean("showad");
                                                boolean crossPromo = crossPromotionObject.getBoolean("showcrosspromo");
                                                int frequency = crossPromotionObject.getInt("frequency");
                                                String imageUrl = crossPromotionObject.getString("picurl");
                                                String appTitle = crossPromotionObject.getString("title");
                                                String appPackage = crossPromotionObject.getString("package");
                                                String androidAppUrl = crossPromotionObject.getString("androidappurl");
                                                // initial_delay defaults to 2 and click_gap to 5
                                                // when absent. click_gap is overwritten on every
                                                // fetch, but initial_delay is stored only if no
                                                // value exists yet, so the first fetched delay stays
                                                // fixed. onCreate picks both up the next time an
                                                // activity is created.
                                                int initialDelay = crossPromotionObject.has("initial_delay") ? crossPromotionObject.getInt("initial_delay") : 2;
                                                int clickGap = crossPromotionObject.has("click_gap") ? crossPromotionObject.getInt("click_gap") : 5;
                                                SharedPreferences.Editor editor = mSP.edit();
                                                editor.putInt("frequency", frequency);
                                                editor.putBoolean("showad", showAd);
                                                editor.putBoolean("showcrosspromo", crossPromo);
                                                editor.putString("androidappurl", androidAppUrl);
                                                editor.putString("picurl", imageUrl);
                                                editor.putString("title", appTitle);
                                                editor.putString("promo_package", appPackage);
                                                editor.putInt("click_gap", clickGap);
                                                if (!mSP.contains("initial_delay"))
                                                    editor.putInt("initial_delay", initialDelay);
                                                editor.commit();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {

                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        ) {

            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-SecretKey","YOUR_PLAYFAB_SECRET_KEY");
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        // Queued on the shared request queue built from the Application rather than from this
        // activity.
        SingletonRequestQueue.getInstance(getApplication()).addToRequestQueue(postRequest);
        }
        else
            Utils.log("not fetching info");
    }

    /**
     * Returns true when the user was prompted, either by the system permission request or by a
     * dialog leading to settings. Returns false when notifications can already be posted. This
     * checks the Utils.DIARY_CHANNEL channel.
     */
    public boolean requestNotificationPermission(){
        // On API 33 and later, a missing POST_NOTIFICATIONS permission starts the system request,
        // and the answer arrives in onRequestPermissionsResult. If the permission is granted but
        // the channel is blocked, a dialog offers the app details settings. From API 26 to 32, the
        // app-wide toggle and the channel are checked. Below 26, only the app-wide toggle is
        // checked.
        Utils.log("Permission granted : "+(ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED));
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Check if the POST_NOTIFICATIONS permission is granted.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {

                // Request the POST_NOTIFICATIONS permission.
                ActivityCompat.requestPermissions(
                        this,
                        new String[] { Manifest.permission.POST_NOTIFICATIONS },
                        NOTIFICATION_PERMISSION_REQUEST);
                return true;
            } else if (!isNotificationChannelEnabled(this, Utils.DIARY_CHANNEL)) {
                // Ask the user to manually enable notifications in the system settings.
                showError(getString(R.string.notification_disabled_title),
                        getString(R.string.notification_disabled),
                        getString(R.string.settings), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                startGingerbreadInstalledAppDetailsActivity(getApplication().getPackageName());
                            }
                        }, getString(R.string.cancel), null);

                return true;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Check if the app's notifications are enabled and its channel is not disabled.
            if (!NotificationManagerCompat.from(this).areNotificationsEnabled() ||
                    !isNotificationChannelEnabled(this, Utils.DIARY_CHANNEL)) {

                // Ask the user to manually enable notifications in the system settings.
                showError(getString(R.string.notification_disabled_title),
                        getString(R.string.notification_disabled),
                        getString(R.string.settings), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                startGingerbreadInstalledAppDetailsActivity(getApplication().getPackageName());
                            }
                        }, getString(R.string.cancel), null);
                return true;
            }

        } else {

            // Check if the app's notifications are enabled.
            if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {

                // Ask the user to manually enable notifications in the system settings.
                showError(getString(R.string.notification_disabled_title),
                        getString(R.string.notification_disabled),
                        getString(R.string.settings), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                startGingerbreadInstalledAppDetailsActivity(getApplication().getPackageName());
                            }
                        }, getString(R.string.cancel), null);
                return true;
            }

        }
        return false;
    }

    /**
     * Runs the same per-version checks as requestNotificationPermission but never prompts. It
     * returns false in exactly the cases where that method would prompt.
     */
    public static boolean canShowNotification(Context context){
        Utils.log("Permission granted : "+(ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Check if the POST_NOTIFICATIONS permission is granted.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                return false;
            } else if (!isNotificationChannelEnabled(context, Utils.DIARY_CHANNEL)) {
                return false;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Check if the app's notifications are enabled and its channel is not disabled.
            if (!NotificationManagerCompat.from(context).areNotificationsEnabled() ||
                    !isNotificationChannelEnabled(context, Utils.DIARY_CHANNEL)) {
                return false;
            }

        } else {

            // Check if the app's notifications are enabled.
            if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                return false;
            }

        }
        return true;
    }

    /** Check if notifications from the given channel ID should be displayed. */
    static boolean isNotificationChannelEnabled(Context context, String channelId) {
        // A channel counts as blocked only at IMPORTANCE_NONE. Below API 26 there are no channels,
        // so the result is true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
            return channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // It checks the current permission state again rather than reading grantResults, and shows
        // a long toast if notifications are still denied or a short hint if they are now granted.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case NOTIFICATION_PERMISSION_REQUEST: {
                if (ContextCompat.checkSelfPermission(this,Manifest.permission.POST_NOTIFICATIONS)!=PackageManager.PERMISSION_GRANTED)
                    Toast.makeText(this,getString(R.string.notification_permission_required),Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(this,"Try setting the reminder now",Toast.LENGTH_SHORT).show();

            }
            break;
        }
    }

    /**
     * Opens the InstalledAppDetails screen for the given package in the system
     * Settings.
     *
     * @param name package name of the app whose details are shown.
     */
    public boolean startGingerbreadInstalledAppDetailsActivity(String name) {
        // Opens the system app-details screen through a "package:" URI. FLAG_ACTIVITY_NEW_TASK
        // lets it start as its own task. Any exception from startActivity returns false.
        final Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + name));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Only when a topPadding view exists: it gets the system-bar top and side padding and keeps
     * its own bottom. The bottomPadding view gets a bottom margin equal to the larger of the
     * navigation bar and the keyboard. For example, a 48 px bar with an 800 px keyboard gives 800
     * px, and with the keyboard closed it gives 48 px.
     */
    public void addInset() {
        View padding = findViewById(R.id.topPadding);
        if (padding != null) {
            ViewCompat.setOnApplyWindowInsetsListener(padding, (view, windowInsets) -> {
                Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                Insets ime = windowInsets.getInsets(WindowInsetsCompat.Type.ime());
                // Apply the insets paddings to the view.
                view.setPadding(systemBars.left, systemBars.top, systemBars.right, view.getPaddingBottom());
                Utils.log("Adding top inset : " + systemBars.top);
                View bottomPadding = findViewById(R.id.bottomPadding);
                if (bottomPadding != null) {
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) bottomPadding.getLayoutParams();
                    lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, Math.max(systemBars.bottom, ime.bottom));
                    bottomPadding.setLayoutParams(lp);
                    Utils.log("Adding bottom inset : " + view.getPaddingBottom());
                }
                Utils.log("Insets applied : " + systemBars.toString() + " : " + this.getLocalClassName());
                // Consume the insets so they are not passed down to descendant views.
                return WindowInsetsCompat.CONSUMED;
            });
        } else {
            Utils.log("No view found to add inset : " + this.getLocalClassName());
        }
    }
}

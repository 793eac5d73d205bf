package com.cyveno.diary;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.cyveno.diary.activity.GDriveBackupActivity;
import com.cyveno.diary.databinding.EnterpasswordNewBinding;
import com.cyveno.diary.databinding.MainBinding;
import com.cyveno.diary.databinding.PageBinding;
import com.lanvatra.tos.TOSActivity;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * The main screen: a pager of day pages, today first, with the diary menu above it.
 */
public class DiaryActivity extends BaseActivity implements DiaryMenu.DiatyMenuItemClickLister,
        DiaryPage.DiaryPageEditListener {

    /** Pages either side of today. */
    private static final int DAYS_EACH_SIDE = 36500;

    MainBinding mBinding;
    DiaryStore mDiaryStore;
    final HashMap<String, DiaryRecord> mRecords = new HashMap<String, DiaryRecord>();
    final SparseArray<DiaryPage> mPages = new SparseArray<DiaryPage>();
    boolean mEditMode = true;
    Calendar mToday;

    /** A row of an icon-and-text list dialog. */
    public static class Item {
        public final String text;
        public final int icon;

        public Item(String text, int icon) {
            this.text = text;
            this.icon = icon;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!TOSActivity.isTOSAccepted(this)) {
            Intent intent = new Intent(this, TOSActivity.class);
            intent.putExtra("fromlaunch", true);
            startActivity(intent);
            finish();
            return;
        }

        mBinding = MainBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());
        addInset();
        createNotificationChannel();

        mDiaryStore = new DiaryStore(this);
        loadRecords();

        mToday = Calendar.getInstance(Locale.getDefault());
        mBinding.diaryMenu.setDiaryMenuItemClickListenr(this);
        mBinding.diaryMenu.setEditbuttonState(mEditMode);
        mBinding.diaryViewpager.setAdapter(new DiaryPagerAdapter());
        mBinding.diaryViewpager.setCurrentItem(DAYS_EACH_SIDE, false);

        setAdHolder(mBinding.diaryAdLayout);
        showPasswordLock();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateEmailVerifyFields();
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(NotificationApiHelper.createNotificationChannel(
                    Utils.DIARY_CHANNEL, getString(R.string.diary_event), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    void loadRecords() {
        mRecords.clear();
        ArrayList<DiaryRecord> records = mDiaryStore.getRecords(null);
        for (DiaryRecord record : records) {
            mRecords.put(record.mRecordId, record);
        }
    }

    /** The day a pager position shows. */
    Calendar getCalendarForPosition(int position) {
        Calendar calendar = (Calendar) mToday.clone();
        calendar.add(Calendar.DAY_OF_YEAR, position - DAYS_EACH_SIDE);
        return calendar;
    }

    static String getRecordId(Calendar calendar) {
        return calendar.get(Calendar.DATE) + "#" + calendar.get(Calendar.DAY_OF_WEEK) + "#"
                + calendar.get(Calendar.MONTH) + "#" + calendar.get(Calendar.YEAR);
    }

    /** The page on screen, or null before the pager has laid it out. */
    DiaryPage getCurrentPage() {
        return mPages.get(mBinding.diaryViewpager.getCurrentItem());
    }

    private class DiaryPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return DAYS_EACH_SIDE * 2 + 1;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            DiaryPage page = PageBinding.inflate(getLayoutInflater(), container, false).getRoot();
            Calendar calendar = getCalendarForPosition(position);
            page.setCalendar(calendar);
            page.setDate("" + calendar.get(Calendar.DATE));
            page.setDay(getWeekDay(calendar.get(Calendar.DAY_OF_WEEK)));
            page.setMonth(getMonth(calendar.get(Calendar.MONTH)));
            page.setYear("" + calendar.get(Calendar.YEAR));
            DiaryRecord record = mRecords.get(getRecordId(calendar));
            page.setRecord(record);
            page.setPageContent(record != null ? record.mContent : "");
            page.setReadonly(!mEditMode);
            page.setPageEditListener(DiaryActivity.this);
            container.addView(page);
            mPages.put(position, page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            DiaryPage page = (DiaryPage) object;
            page.releaseBitmaps();
            container.removeView(page);
            mPages.remove(position);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    @Override
    public void onMenuItemClick(int itemId) {
        if (itemId == R.id.diary_menu_item_edit_mode) {
            mEditMode = !mEditMode;
            mBinding.diaryMenu.setEditbuttonState(mEditMode);
            for (int i = 0; i < mPages.size(); i++) {
                mPages.valueAt(i).setReadonly(!mEditMode);
            }
        } else if (itemId == R.id.diary_menu_pop_up) {
            PopupMenu popup = new PopupMenu(this, mBinding.diaryMenuPopUp);
            popup.inflate(R.menu.diary_popup);
            popup.setOnMenuItemClickListener(this::onPopupItemClick);
            popup.show();
        }
    }

    /** The items of the menu behind diary_menu_pop_up. */
    boolean onPopupItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.diary_popup_password) {
            openPasswordSettings();
            return true;
        }
        return false;
    }

    @Override
    public void onMencuItemChecked(int itemId, boolean isChecked) {
    }

    /** Saves the page's text under its day, making the day's record when it has none yet. */
    @Override
    public void onPageEdited(DiaryPage page) {
        DiaryRecord record = page.getRecord();
        if (record == null) {
            Calendar calendar = page.getCalendar();
            record = new DiaryRecord(page.getPageContent(), calendar.get(Calendar.DATE),
                    calendar.get(Calendar.DAY_OF_WEEK), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.DAY_OF_YEAR), "", "");
            record.mRecordId = getRecordId(calendar);
            page.setRecord(record);
            mRecords.put(record.mRecordId, record);
        }
        record.mContent = page.getPageContent();
        mDiaryStore.update(record);
    }

    @Override
    public void onPhotoReplace(DiaryPage diaryPage) {
    }

    @Override
    public void onPhotoDelete(DiaryPage diaryPage) {
    }

    @Override
    public void onPhotoDelete(DiaryPage diaryPage, String attachmentUrl) {
    }

    @Override
    public void onPhotoView(DiaryPage diaryPage, String attachmentUrl) {
    }

    // Password lock

    EnterpasswordNewBinding mPasswordBinding;
    CancellationSignal mFingerprintCancel;

    /** Covers the pages with the lock screen while a password is set. */
    private void showPasswordLock() {
        if (TextUtils.isEmpty(mDiaryStore.getPassword())) {
            return;
        }
        mPasswordBinding = EnterpasswordNewBinding.inflate(getLayoutInflater(),
                mBinding.diaryPasswordEnterLayout, true);
        mBinding.clickPrevent.setVisibility(View.VISIBLE);
        mBinding.diaryPasswordEnterLayout.setVisibility(View.VISIBLE);
        mPasswordBinding.hint.setText(getString(R.string.password_hint_shown, mDiaryStore.getPasswordHint()));
        mPasswordBinding.ok.setOnClickListener(v -> {
            if (mDiaryStore.getPassword().equals(mPasswordBinding.passwordField.getText().toString())) {
                unlockDiary();
            } else {
                mPasswordBinding.passwordField.setText("");
                Toast.makeText(this, getString(R.string.wrong_password), Toast.LENGTH_SHORT).show();
            }
        });
        mPasswordBinding.passwordForgotButton.setOnClickListener(
                v -> startActivity(new Intent(this, ForgotPasswordActivity.class)));
        mPasswordBinding.diaryPasswordRecoveryHowtoMore.setOnClickListener(
                v -> startActivity(new Intent(this, PasswordRecoveryActivity.class)));
        mPasswordBinding.verifyBtn.setOnClickListener(v -> verifyEmailKey());
        updateEmailVerifyFields();
        listenForFingerprint();
    }

    private void unlockDiary() {
        if (mFingerprintCancel != null) {
            mFingerprintCancel.cancel();
            mFingerprintCancel = null;
        }
        mBinding.diaryPasswordEnterLayout.removeAllViews();
        mBinding.diaryPasswordEnterLayout.setVisibility(View.GONE);
        mBinding.clickPrevent.setVisibility(View.GONE);
        mPasswordBinding = null;
    }

    /**
     * A finger unlocks when the device has one enrolled, the option is unlocked (by the video or
     * the purchase) and the user kept it on (showfp).
     */
    private void listenForFingerprint() {
        FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
        boolean showFp = mSP.getBoolean("showfp", true);
        if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()
                || !fingerprintManager.hasEnrolledFingerprints()
                || !(mDiaryStore.getFingerprintStatus() || mIapComplete) || !showFp) {
            mPasswordBinding.fpSensor.setVisibility(View.GONE);
            return;
        }
        mPasswordBinding.fpSensor.setVisibility(View.VISIBLE);
        mFingerprintCancel = new CancellationSignal();
        fingerprintManager.authenticate(null, mFingerprintCancel, 0,
                new FingerprintManager.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                        if (mPasswordBinding != null) {
                            unlockDiary();
                        }
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        if (mPasswordBinding != null) {
                            mPasswordBinding.fpSensor.setText(R.string.fp_not_recognised);
                        }
                    }
                }, null);
    }

    /** The key fields show while a recovery e-mail waits for its key. */
    private void updateEmailVerifyFields() {
        if (mPasswordBinding == null) {
            return;
        }
        String sentKey = PreferenceManager.getDefaultSharedPreferences(this).getString("verifyKey", "");
        mPasswordBinding.verifyFieldHolder.setVisibility(TextUtils.isEmpty(sentKey) ? View.GONE : View.VISIBLE);
    }

    /** As PasswordRecoveryActivity's verify: the key sent marks the address it went to verified. */
    private void verifyEmailKey() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String sentKey = prefs.getString("verifyKey", "");
        String userKey = mPasswordBinding.emailVerfyEditField.getText().toString();
        if (!TextUtils.isEmpty(sentKey) && sentKey.equalsIgnoreCase(userKey)) {
            prefs.edit().putString("verifyKey", "").commit();
            mDiaryStore.persistEmail(prefs.getString("verifyEmail", ""));
            mDiaryStore.setEmailVerificationStatus(true);
            updateEmailVerifyFields();
            showError(getString(R.string.email_verified), null);
        } else {
            mPasswordBinding.emailVerfyEditField.setText("");
            Toast.makeText(this, "Invalid Key!", Toast.LENGTH_SHORT).show();
        }
    }

    /** The password screen, told whether the device has a fingerprint sensor. */
    private void openPasswordSettings() {
        FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
        Intent intent = new Intent(this, PasswordActivity.class);
        intent.putExtra("fpsensor", fingerprintManager != null && fingerprintManager.isHardwareDetected());
        startActivity(intent);
    }

    /** month counts from 0, as Calendar.MONTH; short names in the default locale. */
    public static String getMonth(int month) {
        return new DateFormatSymbols(Locale.getDefault()).getShortMonths()[month];
    }

    /** dayOfWeek is Calendar's 1 (Sunday) to 7 (Saturday). */
    public static String getWeekDay(int dayOfWeek) {
        return new DateFormatSymbols(Locale.getDefault()).getWeekdays()[dayOfWeek];
    }

    /** Never null: "" when the type is not known. */
    public static String getMimeType(String path) {
        return GDriveBackupActivity.getMimeType(path);
    }
}

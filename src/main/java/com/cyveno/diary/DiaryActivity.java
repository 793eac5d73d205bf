package com.cyveno.diary;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.cyveno.diary.activity.DropboxBackupActivity;
import com.cyveno.diary.activity.GDriveBackupActivity;
import com.cyveno.diary.databinding.DatePickerLayoutBinding;
import com.cyveno.diary.databinding.FontChooserLayoutBinding;
import com.cyveno.diary.databinding.FontSizeSliderBinding;
import com.cyveno.diary.databinding.MainBinding;
import com.cyveno.diary.databinding.PageBinding;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.lanvatra.tos.TOSActivity;

import java.io.File;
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
    static final int REQUEST_IAP = 120;
    /** The drawing canvas; its result code 1 is used by other screens too. */
    static final int REQUEST_DRAWING = 60;
    static final int REQUEST_DROPBOX = 90;
    static final int REQUEST_GDRIVE = 100;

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
        createSyncChannel();

        mDiaryStore = new DiaryStore(this);
        loadRecords();

        mToday = Calendar.getInstance(Locale.getDefault());
        mBinding.diaryMenu.setDiaryMenuItemClickListenr(this);
        mBinding.diaryMenu.setEditbuttonState(mEditMode);
        mBinding.diaryViewpager.setAdapter(new DiaryPagerAdapter());
        mBinding.diaryViewpager.setCurrentItem(DAYS_EACH_SIDE, false);

        setAdHolder(mBinding.diaryAdLayout);
        LocalBroadcastManager.getInstance(this).registerReceiver(mSearchReceiver,
                new IntentFilter(SEARCH_ACTION));
        LocalBroadcastManager.getInstance(this).registerReceiver(mSyncReceiver,
                new IntentFilter(SyncWorker.SYNC_FINISHED));
    }

    @Override
    protected void onStop() {
        super.onStop();
        startBackgroundSync();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mSearchReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mSyncReceiver);
        super.onDestroy();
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
            showDrawingState(page, record);
            page.setPageContent(record != null ? record.mContent : "");
            page.setReadonly(!mEditMode);
            page.setPageEditListener(DiaryActivity.this);
            applyPageStyle(page);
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
        } else if (itemId == R.id.diary_menu_item_draw) {
            openCanvas();
        } else if (itemId == R.id.diary_menu_item_font_size) {
            toggleFontSizeSlider();
        } else if (itemId == R.id.diary_menu_item_search) {
            showDatePicker();
        } else if (itemId == R.id.diary_menu_item_view_all) {
            startActivity(new Intent(this, NewDiaryRecordsActivity.class));
        }
    }

    /** The items of the menu behind diary_menu_pop_up. */
    boolean onPopupItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.popup_remove_ads) return openRemoveAds();
        if (id == R.id.popup_terms) return openTerms();
        if (id == R.id.popup_dropbox) {
            startActivityForResult(new Intent(this, DropboxBackupActivity.class), REQUEST_DROPBOX);
            return true;
        }
        if (id == R.id.popup_gdrive) {
            startActivityForResult(new Intent(this, GDriveBackupActivity.class), REQUEST_GDRIVE);
            return true;
        }
        if (id == R.id.diary_popup_font) {
            showFontChooser();
            return true;
        }
        return false;
    }

    boolean openRemoveAds() {
        startActivityForResult(new Intent(this, IAPActivity.class), REQUEST_IAP);
        return true;
    }

    /** Without "fromlaunch", the terms screen just closes after accepting. */
    boolean openTerms() {
        startActivity(new Intent(this, TOSActivity.class));
        return true;
    }

    /** Opens the canvas on the day shown, with the day's drawing when it has one. */
    private void openCanvas() {
        DiaryRecord record = mRecords.get(getRecordId(
                getCalendarForPosition(mBinding.diaryViewpager.getCurrentItem())));
        Intent intent = new Intent(this, DiaryCanvasActivity.class);
        intent.putExtra("prvs_drawing_file", record != null ? record.mDrawingFile : "");
        startActivityForResult(intent, REQUEST_DRAWING);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IAP && resultCode == RESULT_OK) onAdsRemoved();
        if (requestCode == REQUEST_DRAWING && resultCode == 1 && data != null) {
            onDrawingResult(data);
        }
        if (requestCode == REQUEST_DROPBOX && resultCode == RESULT_OK && data != null
                && data.getBooleanExtra("isRestore", false)) {
            reloadPages();
        }
        if (requestCode == REQUEST_GDRIVE && resultCode == RESULT_OK && data != null
                && data.getBooleanExtra("isRestore", false)) {
            reloadPages();
        }
    }

    /** IAPActivity answers RESULT_OK once it has stored the purchase: the banner goes now. */
    void onAdsRemoved() {
        mIapComplete = mSP.getBoolean(IAPActivity.IAP_COMPLETE, false);
        setAdHolder(mBinding.diaryAdLayout);
    }

    /**
     * Stores the canvas's saved drawing under the day shown (by its name in files/attachments),
     * or clears the day's drawing when the canvas deleted it.
     */
    private void onDrawingResult(Intent data) {
        Calendar calendar = getCalendarForPosition(mBinding.diaryViewpager.getCurrentItem());
        DiaryRecord record = mRecords.get(getRecordId(calendar));
        if (data.getBooleanExtra("isDelete", false)) {
            if (record == null) {
                return;
            }
            record.mDrawingFile = "";
            mDiaryStore.deleteDrawing(record);
        } else {
            String drawingFile = data.getStringExtra("drawing_file");
            if (TextUtils.isEmpty(drawingFile)) {
                return;
            }
            if (record == null) {
                record = new DiaryRecord("", calendar.get(Calendar.DATE),
                        calendar.get(Calendar.DAY_OF_WEEK), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.DAY_OF_YEAR), "", "");
                record.mRecordId = getRecordId(calendar);
                mRecords.put(record.mRecordId, record);
            }
            record.mDrawingFile = new File(drawingFile).getName();
            mDiaryStore.savePageDrawing(record);
        }
        DiaryPage page = getCurrentPage();
        if (page != null) {
            page.setRecord(record);
            showDrawingState(page, record);
        }
    }

    /** The page's drawing indicator shows whether its day has a drawing. */
    private static void showDrawingState(DiaryPage page, DiaryRecord record) {
        page.findViewById(R.id.diary_page_drawing_indicator).setVisibility(
                record != null && !TextUtils.isEmpty(record.mDrawingFile) ? View.VISIBLE : View.GONE);
    }

    /** Reads the records again and shows them on the pages that are laid out. */
    void reloadPages() {
        loadRecords();
        for (int i = 0; i < mPages.size(); i++) {
            DiaryPage page = mPages.valueAt(i);
            DiaryRecord record = mRecords.get(getRecordId(page.getCalendar()));
            page.setRecord(record);
            page.setPageContent(record != null ? record.mContent : "");
            showDrawingState(page, record);
        }
    }

    /** The channel SyncService's notification is posted on. */
    private void createSyncChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(NotificationApiHelper.createNotificationChannel(
                    "diary_sync", getString(R.string.data_sync), NotificationManager.IMPORTANCE_LOW));
        }
    }

    /**
     * Leaving the diary with a cloud account linked (Google Drive signed in, or a Dropbox token)
     * syncs it in the background; one sync at a time.
     */
    void startBackgroundSync() {
        if (mSP.getBoolean(GDriveBackupActivity.GDRIVE_SIGNIN_COMPLETE, false)
                || !TextUtils.isEmpty(mSP.getString(DropboxBackupActivity.ACCESS_TOKEN, ""))) {
            WorkManager.getInstance(this).enqueueUniqueWork("diary_sync", ExistingWorkPolicy.KEEP,
                    new OneTimeWorkRequest.Builder(SyncWorker.class).build());
        }
    }

    /** SyncWorker's result: the entries may have changed. */
    private final BroadcastReceiver mSyncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadPages();
        }
    };

    /** Sent by the lists of entries with extra "id" = "dayOfYear#year": shows that day. */
    static final String SEARCH_ACTION = "diary.search.action";
    static final String PREF_FONT_SIZE = "diary_font_size";
    static final String PREF_FONT = "diary_font";

    FontSizeSliderBinding mFontSizeSlider;

    private final BroadcastReceiver mSearchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String[] id = intent.getStringExtra("id").split("#");
            Calendar day = (Calendar) mToday.clone();
            day.set(Calendar.YEAR, Integer.parseInt(id[1]));
            day.set(Calendar.DAY_OF_YEAR, Integer.parseInt(id[0]));
            showDay(day);
        }
    };

    private SharedPreferences getPrefs() {
        return getSharedPreferences(TOSActivity.PREFS_FILE_NAME, MODE_PRIVATE);
    }

    /** Gives a new page the kept text size (pixels) and font. */
    void applyPageStyle(DiaryPage page) {
        int size = getPrefs().getInt(PREF_FONT_SIZE, 0);
        if (size > 0) {
            page.setEditorFontSize(size);
        }
        page.setFont(getPrefs().getInt(PREF_FONT, R.id.font_1));
    }

    /** Shows or hides the text size slider above the bottom of the screen. */
    void toggleFontSizeSlider() {
        if (mFontSizeSlider == null) {
            mFontSizeSlider = FontSizeSliderBinding.inflate(getLayoutInflater(), mBinding.getRoot(), true);
            mFontSizeSlider.fontSizeSlider.setFontSizeChangeListener(this::onFontSizeChange);
        }
        mFontSizeSlider.fontSizeSlider.setFontSize(getCurrentPage().getEditorFontSize());
        mFontSizeSlider.fontSizeSlider.toggleVisibility();
    }

    void onFontSizeChange(int newSize) {
        for (int i = 0; i < mPages.size(); i++) {
            mPages.valueAt(i).setEditorFontSize(newSize);
        }
        getPrefs().edit().putInt(PREF_FONT_SIZE, newSize).apply();
    }

    void showFontChooser() {
        FontChooserLayoutBinding chooser = FontChooserLayoutBinding.inflate(getLayoutInflater());
        chooser.fontRadioGroup.check(getPrefs().getInt(PREF_FONT, R.id.font_1));
        Dialog dialog = new MaterialAlertDialogBuilder(this).setTitle(R.string.font)
                .setView(chooser.getRoot()).show();
        chooser.fontRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            getPrefs().edit().putInt(PREF_FONT, checkedId).apply();
            for (int i = 0; i < mPages.size(); i++) {
                mPages.valueAt(i).setFont(checkedId);
            }
            dialog.dismiss();
        });
    }

    /** Asks for a day, starting at the one on screen, and shows it. */
    void showDatePicker() {
        DatePickerLayoutBinding picker = DatePickerLayoutBinding.inflate(getLayoutInflater());
        Calendar shown = getCalendarForPosition(mBinding.diaryViewpager.getCurrentItem());
        picker.diaryDatePicker.updateDate(shown.get(Calendar.YEAR), shown.get(Calendar.MONTH),
                shown.get(Calendar.DATE));
        Dialog dialog = new MaterialAlertDialogBuilder(this).setView(picker.getRoot()).show();
        picker.diaryJumpCancel.setOnClickListener(v -> dialog.dismiss());
        picker.diaryJumpOk.setOnClickListener(v -> {
            Calendar day = (Calendar) mToday.clone();
            day.set(picker.diaryDatePicker.getYear(), picker.diaryDatePicker.getMonth(),
                    picker.diaryDatePicker.getDayOfMonth());
            showDay(day);
            dialog.dismiss();
        });
    }

    /** Moves the pager to the page of the day; day keeps mToday's time of day. */
    void showDay(Calendar day) {
        long days = Math.round((day.getTimeInMillis() - mToday.getTimeInMillis()) / 86400000.0);
        mBinding.diaryViewpager.setCurrentItem(DAYS_EACH_SIDE + (int) days, false);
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

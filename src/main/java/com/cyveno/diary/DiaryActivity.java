/*
 * Runs the main diary screen: a pager of 73001 day pages centred on today, with menus for drawing,
 * fonts, sharing, attachments, backups and a password lock. Records are loaded from DiaryStore
 * into mRecords, keyed by a day id. Pages made by the adapter are tracked in mPages by position so
 * that menu actions can reach them. Edits, drawings and attachments change the record in mRecords
 * and write it through the store. Results of launched screens reach onActivityResult, which
 * dispatches by request code. The lock overlay goes up last in onCreate when a password is set,
 * and each onStop may enqueue a background sync.
 */
package com.cyveno.diary;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.fingerprint.FingerprintManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.bumptech.glide.Glide;
import com.cyveno.diary.activity.DropboxBackupActivity;
import com.cyveno.diary.activity.GDriveBackupActivity;
import com.cyveno.diary.databinding.DatePickerLayoutBinding;
import com.cyveno.diary.databinding.EnterpasswordNewBinding;
import com.cyveno.diary.databinding.FontChooserLayoutBinding;
import com.cyveno.diary.databinding.FontSizeSliderBinding;
import com.cyveno.diary.databinding.MainBinding;
import com.cyveno.diary.databinding.PageBinding;
import com.cyveno.diary.databinding.PdfSaveSuccessLayoutBinding;
import com.cyveno.diary.databinding.PhotoViewLayoutBinding;
import com.cyveno.diary.databinding.ShareInfoLayoutBinding;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.lanvatra.tos.TOSActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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
    /** The drawing canvas; it answers RESULT_FIRST_USER, as other screens do too. */
    static final int REQUEST_DRAWING = 60;
    static final int REQUEST_DROPBOX = 90;
    static final int REQUEST_BACKUP_RESTORE = 80;
    static final int REQUEST_PDF_RECORDS = 110;
    static final int REQUEST_PRINT_RECORDS = 111;
    static final int REQUEST_GDRIVE = 100;

    MainBinding mBinding;
    DiaryStore mDiaryStore;
    /**
     * Every loaded record, keyed by getRecordId of its day. Edits add new records here and also
     * write them through mDiaryStore; a reload replaces the whole contents.
     */
    final HashMap<String, DiaryRecord> mRecords = new HashMap<String, DiaryRecord>();
    /**
     * Only the pages the pager currently holds, keyed by position. instantiateItem adds them and
     * destroyItem removes them, so loops over this reach just the laid-out pages.
     */
    final SparseArray<DiaryPage> mPages = new SparseArray<DiaryPage>();
    /**
     * Starts true. The edit menu item toggles it, and every held page and each new page is made
     * read-only while it is false.
     */
    boolean mEditMode = true;
    /**
     * Set once in onCreate, and every page's day is an offset from it, so positions stay tied to
     * the day the activity was created.
     */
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
        // Without accepted terms, the terms screen opens with fromlaunch and this activity
        // finishes. It returns before any view, store or receiver is set up.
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
        createNotificationChannel(Utils.DIARY_CHANNEL, R.string.diary_event, NotificationManager.IMPORTANCE_DEFAULT);
        // The channel SyncService's notification is posted on.
        createNotificationChannel("diary_sync", R.string.data_sync, NotificationManager.IMPORTANCE_LOW);

        mDiaryStore = new DiaryStore(this);
        // Loaded before the adapter is set, because instantiateItem reads mRecords to fill each
        // page it makes.
        loadRecords();

        mToday = Calendar.getInstance(Locale.getDefault());
        mBinding.diaryMenu.setDiaryMenuItemClickListenr(this);
        mBinding.diaryMenu.setEditbuttonState(mEditMode);
        // The adapter needs both mToday and mRecords, so they are set first. Position
        // DAYS_EACH_SIDE is today, and the pager jumps there without animation.
        mBinding.diaryViewpager.setAdapter(new DiaryPagerAdapter());
        mBinding.diaryViewpager.setCurrentItem(DAYS_EACH_SIDE, false);

        setAdHolder(mBinding.diaryAdLayout);
        LocalBroadcastManager.getInstance(this).registerReceiver(mSearchReceiver,
                new IntentFilter(SEARCH_ACTION));
        LocalBroadcastManager.getInstance(this).registerReceiver(mSyncReceiver,
                new IntentFilter(SyncWorker.SYNC_FINISHED));
        // Last step, so the overlay covers the pager that is already built.
        showPasswordLock();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop, including when another screen of the app opens; the KEEP policy in
        // startBackgroundSync stops duplicate jobs.
        startBackgroundSync();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mSearchReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mSyncReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the key field if a recovery key was sent while the screen was away; does nothing
        // once the diary is unlocked.
        updateEmailVerifyFields();
    }

    private void createNotificationChannel(String id, int name, int importance) {
        // Notification channels exist only from Android O, so on older versions nothing is
        // created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(NotificationApiHelper.createNotificationChannel(
                    id, getString(name), importance));
        }
    }

    void loadRecords() {
        // Cleared first, so records removed from the store since the last load drop out. Records
        // that share an id overwrite each other, and the last one returned wins.
        mRecords.clear();
        ArrayList<DiaryRecord> records = mDiaryStore.getRecords(null);
        for (DiaryRecord record : records) {
            mRecords.put(record.mRecordId, record);
        }
    }

    /** The day a pager position shows. */
    Calendar getCalendarForPosition(int position) {
        // Cloned so the shared mToday is never moved: position 36499 is yesterday, 36501 is
        // tomorrow.
        Calendar calendar = (Calendar) mToday.clone();
        calendar.add(Calendar.DAY_OF_YEAR, position - DAYS_EACH_SIDE);
        return calendar;
    }

    static String getRecordId(Calendar calendar) {
        // Day of month, weekday, zero-based month and year, joined by "#": DATE 5, DAY_OF_WEEK 3
        // and MONTH 2 give "5#3#2#" followed by the year. Lookups and new records both build their
        // ids here.
        return calendar.get(Calendar.DATE) + "#" + calendar.get(Calendar.DAY_OF_WEEK) + "#"
                + calendar.get(Calendar.MONTH) + "#" + calendar.get(Calendar.YEAR);
    }

    /** The day the pager shows. */
    Calendar getShownDay() {
        return getCalendarForPosition(mBinding.diaryViewpager.getCurrentItem());
    }

    /** A new record, with no text yet, for the day. */
    static DiaryRecord newRecord(Calendar calendar) {
        // The id is set afterwards from the same calendar, so it matches the key that lookups in
        // mRecords build.
        DiaryRecord record = new DiaryRecord("", calendar.get(Calendar.DATE),
                calendar.get(Calendar.DAY_OF_WEEK), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.YEAR), calendar.get(Calendar.DAY_OF_YEAR), "", "");
        record.mRecordId = getRecordId(calendar);
        return record;
    }

    /** The page on screen, or null before the pager has laid it out. */
    DiaryPage getCurrentPage() {
        // Keyed by pager position, so this is null when the current position has no held page.
        return mPages.get(mBinding.diaryViewpager.getCurrentItem());
    }

    private class DiaryPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // 73001 positions: DAYS_EACH_SIDE days before today, today itself, and DAYS_EACH_SIDE
            // days after.
            return DAYS_EACH_SIDE * 2 + 1;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The page is filled from its position's day, and showRecord loads its text, drawing
            // state and attachments before it joins the container.
            DiaryPage page = PageBinding.inflate(getLayoutInflater(), container, false).getRoot();
            Calendar calendar = getCalendarForPosition(position);
            page.setCalendar(calendar);
            page.setDate("" + calendar.get(Calendar.DATE));
            page.setDay(getWeekDay(calendar.get(Calendar.DAY_OF_WEEK)));
            page.setMonth(getMonth(calendar.get(Calendar.MONTH)));
            page.setYear("" + calendar.get(Calendar.YEAR));
            showRecord(page);
            // A page made while edit mode is off starts read-only, like the pages already held.
            page.setReadonly(!mEditMode);
            page.setPageEditListener(DiaryActivity.this);
            applyPageStyle(page);
            page.mAttachIndicator.setOnClickListener(v -> openAttachmentList(page));
            container.addView(page);
            // Registered so that getCurrentPage, menu actions and reloads can reach the page while
            // the pager holds it.
            mPages.put(position, page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            DiaryPage page = (DiaryPage) object;
            // Bitmaps are freed before the view goes. Removing the page from mPages keeps later
            // loops off it.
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
            // Flips the mode and pushes it to the menu button and to every held page; pages made
            // later read mEditMode.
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
        } else if (itemId == R.id.diary_menu_events) {
            startActivity(new Intent(this, EventsActivity.class));
        } else if (itemId == R.id.diary_menu_item_share) {
            showShareMenu();
        } else if (itemId == R.id.diary_menu_item_camera) {
            showAttachMenu();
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
        if (id == R.id.menu_backup_restore) {
            startActivityForResult(new Intent(this, BackupRestoreActivity.class), REQUEST_BACKUP_RESTORE);
            return true;
        }
        if (id == R.id.popup_attachments) {
            startActivityForResult(new Intent(this, AttachmentInfoActivity.class), REQUEST_ALL_ATTACHMENTS);
            return true;
        }
        if (id == R.id.diary_popup_password) {
            openPasswordSettings();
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
        DiaryRecord record = mRecords.get(getRecordId(getShownDay()));
        Intent intent = new Intent(this, DiaryCanvasActivity.class);
        // An empty string tells the canvas there is no earlier drawing for the day.
        intent.putExtra("prvs_drawing_file", record != null ? record.mDrawingFile : "");
        startActivityForResult(intent, REQUEST_DRAWING);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each request code is checked on its own. The share and attachment handlers are always
        // called, and each ignores codes that are not its own.
        if (requestCode == REQUEST_IAP && resultCode == RESULT_OK) onAdsRemoved();
        if (requestCode == REQUEST_DRAWING && resultCode == RESULT_FIRST_USER && data != null) {
            onDrawingResult(data);
        }
        // The cloud screens answer RESULT_OK and the local backup screen answers
        // RESULT_FIRST_USER. In both cases only a restore, flagged by isRestore, reloads the
        // pages.
        if ((requestCode == REQUEST_DROPBOX || requestCode == REQUEST_GDRIVE) && resultCode == RESULT_OK
                && data != null && data.getBooleanExtra("isRestore", false)) {
            reloadPages();
        }
        if (requestCode == REQUEST_BACKUP_RESTORE && resultCode == RESULT_FIRST_USER
                && data != null && data.getBooleanExtra("isRestore", false)) {
            reloadPages();
        }
        onShareResult(requestCode, resultCode, data);
        onAttachmentResult(requestCode, resultCode, data);
    }

    /** IAPActivity answers RESULT_OK once it has stored the purchase: the banner goes now. */
    void onAdsRemoved() {
        // Refreshes mIapComplete from the stored flag before setAdHolder runs again.
        mIapComplete = mSP.getBoolean(IAPActivity.IAP_COMPLETE, false);
        setAdHolder(mBinding.diaryAdLayout);
    }

    /**
     * Stores the canvas's saved drawing under the day shown (by its name in files/attachments),
     * or clears the day's drawing when the canvas deleted it.
     */
    private void onDrawingResult(Intent data) {
        // The drawing goes to the day on screen when the result arrives.
        Calendar calendar = getShownDay();
        DiaryRecord record = mRecords.get(getRecordId(calendar));
        // A delete on a day with no record has nothing to clear.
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
            // A drawing on a day with no text yet creates that day's record and puts it in
            // mRecords.
            if (record == null) {
                record = newRecord(calendar);
                mRecords.put(record.mRecordId, record);
            }
            record.mDrawingFile = new File(drawingFile).getName();
            mDiaryStore.savePageDrawing(record);
        }
        // The page may not be laid out; the record is saved either way, and the page catches up
        // later through showRecord.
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
        // mRecords then holds new record objects, so every held page is handed its record again
        // instead of keeping the old one.
        loadRecords();
        for (int i = 0; i < mPages.size(); i++) {
            showRecord(mPages.valueAt(i));
        }
    }

    /** The record of the page's day: its text, drawing indicator and attachments. */
    void showRecord(DiaryPage page) {
        // A day with no record shows empty text and no attachments, and the page's record becomes
        // null.
        DiaryRecord record = mRecords.get(getRecordId(page.getCalendar()));
        page.setRecord(record);
        page.setPageContent(record != null ? record.mContent : "");
        showDrawingState(page, record);
        showAttachments(page);
    }

    /**
     * Leaving the diary with a cloud account linked (Google Drive signed in, or a Dropbox token)
     * syncs it in the background; one sync at a time.
     */
    void startBackgroundSync() {
        // Either a stored sign-in flag or a non-empty access token is enough.
        if (mSP.getBoolean(GDriveBackupActivity.GDRIVE_SIGNIN_COMPLETE, false)
                || !TextUtils.isEmpty(mSP.getString(DropboxBackupActivity.ACCESS_TOKEN, ""))) {
            // enqueueUniqueWork with KEEP leaves a pending or running diary_sync job in place
            // instead of queuing a second one.
            WorkManager.getInstance(this).enqueueUniqueWork("diary_sync", ExistingWorkPolicy.KEEP,
                    new OneTimeWorkRequest.Builder(SyncWorker.class).build());
        }
    }

    /** SyncWorker's result: the entries may have changed. */
    private final BroadcastReceiver mSyncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // LocalBroadcastManager delivers on the main thread, so the pages are refreshed
            // directly.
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
            // id[0] is the day of the year and id[1] the year. Cloning mToday keeps its time of
            // day, which the rounding in showDay relies on.
            String[] id = intent.getStringExtra("id").split("#");
            Calendar day = (Calendar) mToday.clone();
            day.set(Calendar.YEAR, Integer.parseInt(id[1]));
            day.set(Calendar.DAY_OF_YEAR, Integer.parseInt(id[0]));
            showDay(day);
        }
    };

    /** Gives a new page the kept text size (pixels) and font. */
    void applyPageStyle(DiaryPage page) {
        // 0 means no size has been saved yet, and the page keeps its layout size.
        int size = mSP.getInt(PREF_FONT_SIZE, 0);
        if (size > 0) {
            page.setEditorFontSize(size);
        }
        // The font is stored as a radio button id, default font_1; these are the same ids the
        // chooser checks.
        page.setFont(mSP.getInt(PREF_FONT, R.id.font_1));
    }

    /** Shows or hides the text size slider above the bottom of the screen. */
    void toggleFontSizeSlider() {
        // Inflated into the root once and kept; later calls only refresh the value and toggle
        // visibility.
        if (mFontSizeSlider == null) {
            mFontSizeSlider = FontSizeSliderBinding.inflate(getLayoutInflater(), mBinding.getRoot(), true);
            mFontSizeSlider.fontSizeSlider.setFontSizeChangeListener(this::onFontSizeChange);
        }
        // The slider starts at the size of the page on screen.
        mFontSizeSlider.fontSizeSlider.setFontSize(getCurrentPage().getEditorFontSize());
        mFontSizeSlider.fontSizeSlider.toggleVisibility();
    }

    void onFontSizeChange(int newSize) {
        // Applied to every held page and saved, so pages made later get it through applyPageStyle.
        for (int i = 0; i < mPages.size(); i++) {
            mPages.valueAt(i).setEditorFontSize(newSize);
        }
        mSP.edit().putInt(PREF_FONT_SIZE, newSize).apply();
    }

    void showFontChooser() {
        FontChooserLayoutBinding chooser = FontChooserLayoutBinding.inflate(getLayoutInflater());
        // The saved font is preselected.
        chooser.fontRadioGroup.check(mSP.getInt(PREF_FONT, R.id.font_1));
        Dialog dialog = new MaterialAlertDialogBuilder(this).setTitle(R.string.font)
                .setView(chooser.getRoot()).show();
        // The listener is set after the preselection, so checking the saved font does not fire it.
        // A change saves the id, restyles the held pages and closes the dialog.
        chooser.fontRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            mSP.edit().putInt(PREF_FONT, checkedId).apply();
            for (int i = 0; i < mPages.size(); i++) {
                mPages.valueAt(i).setFont(checkedId);
            }
            dialog.dismiss();
        });
    }

    /** Asks for a day, starting at the one on screen, and shows it. */
    void showDatePicker() {
        DatePickerLayoutBinding picker = DatePickerLayoutBinding.inflate(getLayoutInflater());
        Calendar shown = getShownDay();
        // DatePicker months count from 0, like Calendar.MONTH, so the values pass straight
        // through.
        picker.diaryDatePicker.updateDate(shown.get(Calendar.YEAR), shown.get(Calendar.MONTH),
                shown.get(Calendar.DATE));
        Dialog dialog = new MaterialAlertDialogBuilder(this).setView(picker.getRoot()).show();
        picker.diaryJumpCancel.setOnClickListener(v -> dialog.dismiss());
        picker.diaryJumpOk.setOnClickListener(v -> {
            // Cloned from mToday so the chosen date keeps today's time of day, and the difference
            // in showDay is whole days apart from daylight-saving shifts.
            Calendar day = (Calendar) mToday.clone();
            day.set(picker.diaryDatePicker.getYear(), picker.diaryDatePicker.getMonth(),
                    picker.diaryDatePicker.getDayOfMonth());
            showDay(day);
            dialog.dismiss();
        });
    }

    /** Moves the pager to the page of the day; day keeps mToday's time of day. */
    void showDay(Calendar day) {
        // Rounding, not truncation, absorbs a daylight-saving hour: a day 23 or 25 hours away
        // still counts as 1 (25 / 24 = 1.04). Days before today give a negative offset.
        long days = Math.round((day.getTimeInMillis() - mToday.getTimeInMillis()) / (double) DateUtils.DAY_IN_MILLIS);
        mBinding.diaryViewpager.setCurrentItem(DAYS_EACH_SIDE + (int) days, false);
    }

    @Override
    public void onMencuItemChecked(int itemId, boolean isChecked) {
    }

    /** What to do with the title a person typed. */
    interface OnTitleListener {
        void onTitle(String title);
    }

    /** The share menu: the day on screen as a PDF, or chosen entries as a PDF or to print. */
    void showShareMenu() {
        PopupMenu popup = new PopupMenu(this, mBinding.diaryMenuItemShare);
        popup.inflate(R.menu.diary_share);
        popup.setOnMenuItemClickListener(this::onShareItemClick);
        popup.show();
    }

    boolean onShareItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.share_day_pdf) {
            shareDayAsPdf();
        } else if (id == R.id.share_entries_pdf) {
            startActivityForResult(new Intent(this, DiaryRecordSelectorActivity.class), REQUEST_PDF_RECORDS);
        } else if (id == R.id.share_entries_print) {
            startActivityForResult(new Intent(this, DiaryRecordSelectorActivity.class), REQUEST_PRINT_RECORDS);
        } else {
            return false;
        }
        return true;
    }

    /** Asks a title, then writes the page on screen, its text and pictures, to files/share. */
    void shareDayAsPdf() {
        final DiaryPage page = getCurrentPage();
        if (page == null) {
            return;
        }
        Calendar calendar = page.getCalendar();
        // The default subheading, such as the day number, the short month name and the year.
        String day = calendar.get(Calendar.DATE) + " " + getMonth(calendar.get(Calendar.MONTH)) + " "
                + calendar.get(Calendar.YEAR);
        askTitle(getString(R.string.share_day_pdf), day, getString(R.string.create_pdf), new OnTitleListener() {
            @Override
            public void onTitle(String title) {
                PdfFactory factory = new PdfFactory();
                DiaryRecord record = page.getRecord();
                // A day with no record has no images; otherwise getFiles gathers the record's
                // files from files/attachments.
                ArrayList<String> images = record == null ? new ArrayList<String>()
                        : factory.getFiles(new File(getFilesDir(), "attachments"), record);
                String path = factory.createPDF(DiaryActivity.this, title, page.getPageContent(), images);
                // A null path means no PDF was written.
                if (path == null) {
                    showError(getString(R.string.pdf_not_created), null);
                } else {
                    showPdfSaved(path, title);
                }
            }
        });
    }

    /** The entries DiaryRecordSelectorActivity hands back go into a PDF or to the print preview. */
    void onShareResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode != REQUEST_PDF_RECORDS && requestCode != REQUEST_PRINT_RECORDS)
                || resultCode != RESULT_OK || data == null) {
            return;
        }
        @SuppressWarnings("unchecked")
        ArrayList<String> ids = (ArrayList<String>) data.getSerializableExtra("records");
        final ArrayList<DiaryRecord> chosen = new ArrayList<DiaryRecord>();
        // Ids whose record is no longer in mRecords are skipped.
        for (String id : ids) {
            DiaryRecord record = mRecords.get(id);
            if (record != null) {
                chosen.add(record);
            }
        }
        if (requestCode == REQUEST_PDF_RECORDS) {
            StringBuffer sb = new StringBuffer();
            // The boolean reports success, and sb receives the written file's path.
            if (new PdfFactory().createPDF(this, getString(R.string.app_name), chosen, sb)) {
                showPdfSaved(sb.toString(), getString(R.string.app_name));
            } else {
                showError(getString(R.string.pdf_not_created), null);
            }
        } else {
            askTitle(getString(R.string.share_entries_print), getString(R.string.entries_chosen, chosen.size()),
                    getString(R.string.preview), new OnTitleListener() {
                @Override
                public void onTitle(String title) {
                    // The chosen records reach PdfActivity through this static field, set before
                    // the activity starts; only the title travels in the intent.
                    PdfActivity.mRecordsToPrint = chosen;
                    Intent intent = new Intent(DiaryActivity.this, PdfActivity.class);
                    intent.putExtra("title", title);
                    startActivity(intent);
                }
            });
        }
    }

    /** The title dialog of R.layout.share_info_layout. */
    void askTitle(String heading, String subheading, String action, final OnTitleListener listener) {
        final ShareInfoLayoutBinding info = ShareInfoLayoutBinding.inflate(getLayoutInflater());
        info.diarySharePageSetTitle.setText(heading);
        info.diarySharePageTitle.setText(subheading);
        info.diaryPdfCreateDone.setText(action);
        final Dialog dialog = new MaterialAlertDialogBuilder(this).setView(info.getRoot()).show();
        info.diaryPdfCreateCancel.setOnClickListener(v -> dialog.dismiss());
        info.diaryPdfCreateDone.setOnClickListener(v -> {
            // The dialog is dismissed first and then the trimmed title is handed on. Cancel only
            // dismisses and calls nothing.
            dialog.dismiss();
            listener.onTitle(info.diarySharePageTitleField.getText().toString().trim());
        });
    }

    /** R.layout.pdf_save_success_layout: the saved path, and open or e-mail the file. */
    void showPdfSaved(final String path, final String title) {
        PdfSaveSuccessLayoutBinding saved = PdfSaveSuccessLayoutBinding.inflate(getLayoutInflater());
        saved.diaryPdfSavedPath.setText(path);
        final Dialog dialog = new MaterialAlertDialogBuilder(this).setView(saved.getRoot()).show();
        saved.diaryPdfDlgCancel.setOnClickListener(v -> dialog.dismiss());
        saved.diaryPdfOpen.setOnClickListener(v -> {
            dialog.dismiss();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(getPdfUri(path), "application/pdf");
            startPdfIntent(intent);
        });
        saved.diaryPdfEmail.setOnClickListener(v -> {
            dialog.dismiss();
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("application/pdf");
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_STREAM, getPdfUri(path));
            startPdfIntent(intent);
        });
    }

    /** A content uri of the FileProvider over files/share, which other apps may read. */
    Uri getPdfUri(String path) {
        // The authority is the package name, so it must match the FileProvider the app declares.
        return FileProvider.getUriForFile(this, getPackageName(), new File(path));
    }

    private void startPdfIntent(Intent intent) {
        // The read grant lets the chosen app open the content uri. If no app handles the intent,
        // the exception becomes a toast.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.no_pdf_app, Toast.LENGTH_LONG).show();
        }
    }

    /** Saves the page's text under its day, making the day's record when it has none yet. */
    @Override
    public void onPageEdited(DiaryPage page) {
        // The first edit on an empty day creates its record, hangs it on the page and adds it to
        // mRecords. Every edit then writes the page text through update.
        DiaryRecord record = page.getRecord();
        if (record == null) {
            record = newRecord(page.getCalendar());
            page.setRecord(record);
            mRecords.put(record.mRecordId, record);
        }
        record.mContent = page.getPageContent();
        mDiaryStore.update(record);
    }

    // Attachments: the attach menu, the page's photo options and the attachment screens.

    static final int REQUEST_TAKE_PHOTO = 50;
    static final int REQUEST_PICK_IMAGE = 51;
    static final int REQUEST_RECORD_VIDEO = 52;
    static final int REQUEST_REPLACE_PHOTO = 53;
    static final int REQUEST_ATTACHMENT_LIST = 54;
    static final int REQUEST_ALL_ATTACHMENTS = 55;
    static final int REQUEST_CAMERA_PERMISSION = 56;
    static final int REQUEST_VIDEO_PERMISSION = 57;

    /** Longest side, in pixels, of the thumbnails on the page and in its gallery. */
    private static final int THUMBNAIL_SIZE = 320;

    /** The file the camera app was asked to write the photo into. */
    File mPhotoFile;

    File getAttachmentFolder() {
        // Made on first use. mkdir is enough because getFilesDir creates files/ itself.
        File folder = new File(getFilesDir(), "attachments");
        if (!folder.exists()) {
            folder.mkdir();
        }
        return folder;
    }

    void showAttachMenu() {
        PopupMenu popup = new PopupMenu(this, mBinding.diaryMenuItemCamera);
        popup.inflate(R.menu.menu_attach);
        popup.setOnMenuItemClickListener(this::onAttachItemClick);
        popup.show();
    }

    boolean onAttachItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.attach_take_photo) {
            takePhoto();
        } else if (id == R.id.attach_pick_image) {
            pickImage(REQUEST_PICK_IMAGE);
        } else if (id == R.id.attach_record_video) {
            recordVideo();
        } else {
            return false;
        }
        return true;
    }

    void takePhoto() {
        // Without the permission it returns here, and onAttachPermissionsResult calls it again
        // once the permission is granted.
        if (!hasPermissions(REQUEST_CAMERA_PERMISSION, Manifest.permission.CAMERA)) {
            return;
        }
        try {
            // An empty file with a unique IMG_ name in the attachments folder. The camera writes
            // into it through a FileProvider uri with write access granted.
            mPhotoFile = File.createTempFile("IMG_", ".jpg", getAttachmentFolder());
        } catch (IOException e) {
            Toast.makeText(this, R.string.attachment_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName(), mPhotoFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startForAttachment(intent, REQUEST_TAKE_PHOTO);
    }

    /** Several images may be picked at once, except to replace the page's photo. */
    void pickImage(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Multiple selection only for adding images; a replacement takes exactly one.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, requestCode == REQUEST_PICK_IMAGE);
        startForAttachment(intent, requestCode);
    }

    void recordVideo() {
        if (hasPermissions(REQUEST_VIDEO_PERMISSION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)) {
            startActivityForResult(new Intent(this, DiaryVideoRecorder.class), REQUEST_RECORD_VIDEO);
        }
    }

    private void startForAttachment(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.no_app_for_attachment, Toast.LENGTH_SHORT).show();
        }
    }

    /** True when all are held; otherwise asks for them and goes on in onAttachPermissionsResult. */
    private boolean hasPermissions(int requestCode, String... permissions) {
        // Asks for the whole set under requestCode as soon as any one permission is missing.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, requestCode);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        onAttachPermissionsResult(requestCode, grantResults);
    }

    void onAttachPermissionsResult(int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_CAMERA_PERMISSION && requestCode != REQUEST_VIDEO_PERMISSION) {
            return;
        }
        // An empty result array, as for an interrupted request, counts as denied; otherwise every
        // entry must be granted.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (!granted) {
            Toast.makeText(this, R.string.permission_needed, Toast.LENGTH_SHORT).show();
        } else if (requestCode == REQUEST_CAMERA_PERMISSION) {
            takePhoto();
        } else {
            recordVideo();
        }
    }

    void onAttachmentResult(int requestCode, int resultCode, Intent data) {
        DiaryPage page = getCurrentPage();
        // The photo branch runs for any result code. A cancel or an empty file deletes the temp
        // file, and mPhotoFile is cleared either way.
        if (requestCode == REQUEST_TAKE_PHOTO && mPhotoFile != null) {
            if (resultCode == RESULT_OK && mPhotoFile.length() > 0) {
                addAttachment(page, mPhotoFile);
            } else {
                mPhotoFile.delete();
            }
            mPhotoFile = null;
        } else if (resultCode != RESULT_OK) {
            return;
        } else if (requestCode == REQUEST_ALL_ATTACHMENTS) {
            reloadPages();
        } else if (data == null) {
            return;
        } else if (requestCode == REQUEST_ATTACHMENT_LIST) {
            updateFromList(data);
        } else if (requestCode == REQUEST_PICK_IMAGE) {
            // Several picks arrive as ClipData, while a single pick may come only as getData, so
            // it is wrapped in a one-item clip for the same loop.
            ClipData clip = data.getClipData();
            if (clip == null) {
                clip = ClipData.newRawUri("", data.getData());
            }
            for (int i = 0; i < clip.getItemCount(); i++) {
                // Each image is copied into the attachments folder; one that can't be read is
                // skipped and the rest are still added.
                File file = copyToAttachments(clip.getItemAt(i).getUri(), "IMG_", "jpg");
                if (file != null) {
                    addAttachment(page, file);
                }
            }
        } else if (requestCode == REQUEST_REPLACE_PHOTO) {
            // The old top photo is deleted only after the new copy succeeds, so a failed read
            // keeps it.
            File file = copyToAttachments(data.getData(), "IMG_", "jpg");
            if (file != null) {
                onPhotoDelete(page);
                addAttachment(page, file);
            }
        } else if (requestCode == REQUEST_RECORD_VIDEO) {
            // The recording is copied into attachments, and then the recorder's own file is
            // deleted by path.
            File file = copyToAttachments(data.getData(), "VID_", "mp4");
            if (file != null) {
                new File(data.getData().getPath()).delete();
                addAttachment(page, file);
            }
        }
    }

    /** A copy of what the uri names in the attachments folder, or null when it can't be read. */
    File copyToAttachments(Uri uri, String prefix, String defaultExtension) {
        File file = null;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            // The extension comes from the content type first, then from the uri text, then the
            // default; a type of image/png gives "png".
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
            if (TextUtils.isEmpty(extension)) {
                extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            }
            if (TextUtils.isEmpty(extension)) {
                extension = defaultExtension;
            }
            // createTempFile adds a unique part between the prefix and the extension, so names
            // never collide.
            file = File.createTempFile(prefix, "." + extension, getAttachmentFolder());
            try (OutputStream out = new FileOutputStream(file)) {
                in.transferTo(out);
            }
            return file;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            if (file != null) {
                file.delete();
            }
            Toast.makeText(this, R.string.attachment_failed, Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    /** Adds the file, already in the attachments folder, to the page's day and to the page. */
    void addAttachment(DiaryPage page, File file) {
        // A day with no record is created and saved first through onPageEdited, together with the
        // page's current text.
        if (page.getRecord() == null) {
            onPageEdited(page);
        }
        DiaryRecord record = page.getRecord();
        // mAttachment holds file names joined by "|"; the first name is stored on its own.
        if (TextUtils.isEmpty(record.mAttachment)) {
            record.mAttachment = file.getName();
        } else {
            record.addAttachment(file.getName());
        }
        // A result of zero or less from updateAttachments falls back to persist.
        if (mDiaryStore.updateAttachments(record) <= 0) {
            mDiaryStore.persist(record);
        }
        addToPage(page, file);
        page.reloadAttachmentView();
    }

    /** Drops the file from the page's day and deletes it. */
    void removeAttachment(DiaryPage page, String url) {
        File file = new File(url);
        DiaryRecord record = page.getRecord();
        // The file's name is taken out of the record's list, and the rest are joined again with
        // "|" before the file itself is deleted.
        ArrayList<String> names = record.getAttachments("");
        names.remove(file.getName());
        record.mAttachment = TextUtils.join("|", names);
        mDiaryStore.updateAttachments(record);
        file.delete();
    }

    /** Puts the attachments of the page's day on the page, each with its thumbnail. */
    void showAttachments(DiaryPage page) {
        // Old bitmaps are freed and the list is emptied first, so a reused page doesn't keep the
        // previous day's attachments.
        page.releaseBitmaps();
        page.mAttachments.clear();
        DiaryRecord record = page.getRecord();
        if (record != null) {
            for (String path : record.getAttachments(getAttachmentFolder().getAbsolutePath())) {
                addToPage(page, new File(path));
            }
        }
        page.reloadAttachmentView();
    }

    private void addToPage(DiaryPage page, File file) {
        page.setAttachment(Uri.fromFile(file));
        // The last entry is taken as the one setAttachment just appended, and it gets the
        // thumbnail.
        page.mAttachments.get(page.mAttachments.size() - 1).mThumbnail = makeThumbnail(file);
    }

    /** A small picture of an image or a video; null for other files. */
    static Bitmap makeThumbnail(File file) {
        String path = file.getAbsolutePath();
        if (AttachmentInfoActivity.isVideo(path)) {
            return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        }
        if (!AttachmentInfoActivity.isImage(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The first decode reads only the size. A 4000x3000 photo gives 4000 / 320 = 12, about
        // 333x250, and the decoder may round the factor down to a power of two. Small images get
        // 1.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / THUMBNAIL_SIZE);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The page's attachment indicator opens the list of the day's attachments. */
    void openAttachmentList(DiaryPage page) {
        DiaryRecord record = page.getRecord();
        Intent intent = new Intent(this, AttachmentListActivity.class);
        intent.putExtra("attachments", record.mAttachment);
        intent.putExtra("drawing", record.mDrawingFile);
        intent.putExtra("date", page.getCalendar().getTimeInMillis());
        intent.putExtra("content", record.mContent);
        startActivityForResult(intent, REQUEST_ATTACHMENT_LIST);
    }

    /** What is left after deletions in the list of one day's attachments. */
    void updateFromList(Intent data) {
        // The day is rebuilt from the millis the list was opened with, in the default time zone,
        // so it gives the same id as the page.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(data.getLongExtra("date", 0));
        DiaryRecord record = mRecords.get(getRecordId(calendar));
        if (record == null) {
            return;
        }
        // The list's answer replaces the day's attachment names and drawing as a whole.
        record.mAttachment = data.getStringExtra("attachments");
        record.mDrawingFile = data.getStringExtra("drawing");
        mDiaryStore.updateAttachments(record);
        for (int i = 0; i < mPages.size(); i++) {
            // Identity comparison finds the held pages that show this very record object.
            if (mPages.valueAt(i).getRecord() == record) {
                showAttachments(mPages.valueAt(i));
            }
        }
    }

    @Override
    public void onPhotoReplace(DiaryPage diaryPage) {
        pickImage(REQUEST_REPLACE_PHOTO);
    }

    /** Deletes the attachment on top of the page's photo stack. */
    @Override
    public void onPhotoDelete(DiaryPage diaryPage) {
        // Nothing to delete on a page with no attachments.
        if (diaryPage.mAttachments.isEmpty()) {
            return;
        }
        // The top of the stack is the last entry, and its url is read before the page drops it.
        String url = diaryPage.mAttachments.get(diaryPage.mAttachments.size() - 1).mUrl;
        diaryPage.removeTopmostAttachment();
        removeAttachment(diaryPage, url);
        diaryPage.setAttachment(null);
    }

    /** The page's gallery has already taken it off the page. */
    @Override
    public void onPhotoDelete(DiaryPage diaryPage, String attachmentUrl) {
        removeAttachment(diaryPage, attachmentUrl);
    }

    /** Shows the image full-screen, to zoom in. */
    @Override
    public void onPhotoView(DiaryPage diaryPage, String attachmentUrl) {
        PhotoViewLayoutBinding binding = PhotoViewLayoutBinding.inflate(getLayoutInflater());
        // A plain dialog with a full-screen theme, so the image can fill the screen.
        Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(binding.getRoot());
        Glide.with(this).load(new File(attachmentUrl)).into(binding.diaryPagePhotoView);
        binding.diaryPhotoViewCloseBtn.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    // Password lock

    EnterpasswordNewBinding mPasswordBinding;
    CancellationSignal mFingerprintCancel;

    /** Covers the pages with the lock screen while a password is set. */
    private void showPasswordLock() {
        // With no password set, the pager shows at once and the lock is never built.
        if (TextUtils.isEmpty(mDiaryStore.getPassword())) {
            return;
        }
        mPasswordBinding = EnterpasswordNewBinding.inflate(getLayoutInflater(),
                mBinding.diaryPasswordEnterLayout, true);
        // clickPrevent covers the pager so touches don't reach the pages behind the lock.
        mBinding.clickPrevent.setVisibility(View.VISIBLE);
        mBinding.diaryPasswordEnterLayout.setVisibility(View.VISIBLE);
        mPasswordBinding.hint.setText(getString(R.string.password_hint_shown, mDiaryStore.getPasswordHint()));
        mPasswordBinding.ok.setOnClickListener(v -> {
            // The typed text must equal the stored password exactly; a miss clears the field.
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
        // Cancelling the listen means no fingerprint callback arrives after the lock is gone.
        if (mFingerprintCancel != null) {
            mFingerprintCancel.cancel();
            mFingerprintCancel = null;
        }
        mBinding.diaryPasswordEnterLayout.removeAllViews();
        mBinding.diaryPasswordEnterLayout.setVisibility(View.GONE);
        mBinding.clickPrevent.setVisibility(View.GONE);
        // Null marks the diary unlocked. The fingerprint callbacks and updateEmailVerifyFields
        // test for it.
        mPasswordBinding = null;
    }

    /**
     * A finger unlocks when the device has one enrolled, the option is unlocked (by the video or
     * the purchase) and the user kept it on (showfp).
     */
    private void listenForFingerprint() {
        FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
        // showfp defaults to true, so the sensor is used unless it was turned off.
        boolean showFp = mSP.getBoolean("showfp", true);
        if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()
                || !fingerprintManager.hasEnrolledFingerprints()
                || !(mDiaryStore.getFingerprintStatus() || mIapComplete) || !showFp) {
            mPasswordBinding.fpSensor.setVisibility(View.GONE);
            return;
        }
        mPasswordBinding.fpSensor.setVisibility(View.VISIBLE);
        mFingerprintCancel = new CancellationSignal();
        // No crypto object and no flags. A null handler delivers callbacks on the main thread, and
        // the signal is kept so unlockDiary can cancel it.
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
        // A non-empty verifyKey means a recovery e-mail was sent and its key is awaited.
        String sentKey = PreferenceManager.getDefaultSharedPreferences(this).getString("verifyKey", "");
        mPasswordBinding.verifyFieldHolder.setVisibility(TextUtils.isEmpty(sentKey) ? View.GONE : View.VISIBLE);
    }

    /** As PasswordRecoveryActivity's verify: the key sent marks the address it went to verified. */
    private void verifyEmailKey() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String sentKey = prefs.getString("verifyKey", "");
        String userKey = mPasswordBinding.emailVerfyEditField.getText().toString();
        // Compared without case. An empty stored key never matches, so an empty field can't
        // verify.
        if (!TextUtils.isEmpty(sentKey) && sentKey.equalsIgnoreCase(userKey)) {
            // commit writes at once, so the key is cleared before the address is marked verified.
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
        // month runs 0 to 11; getShortMonths may hold a 13th, empty entry, which is never reached.
        return new DateFormatSymbols(Locale.getDefault()).getShortMonths()[month];
    }

    /** dayOfWeek is Calendar's 1 (Sunday) to 7 (Saturday). */
    public static String getWeekDay(int dayOfWeek) {
        // getWeekdays leaves index 0 empty, so Calendar's 1 to 7 index it directly.
        return new DateFormatSymbols(Locale.getDefault()).getWeekdays()[dayOfWeek];
    }

    /** Never null: "" when the type is not known. */
    public static String getMimeType(String path) {
        return GDriveBackupActivity.getMimeType(path);
    }
}

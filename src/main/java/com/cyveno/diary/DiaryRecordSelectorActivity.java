/*
 * Shows every stored diary record in a list under a header with today's date, lets the user tick
 * any number of them, and returns their ids to the caller. init loads and sorts mRecords before
 * building the list. RecordListAdapter draws each row from mRecords and checks the row when its
 * record is in mSelectedRecords. Row taps toggle membership in that same list and redraw the list.
 * The Done button hands the ids back with RESULT_OK and closes the activity.
 */
package com.cyveno.diary;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

public class DiaryRecordSelectorActivity extends BaseActivity implements View.OnClickListener {
    private ListView mListView;
    private RecordListAdapter mAdapter;
    /**
     * Reassigned by readRecords; because of the header, list position p maps to index p - 1 here.
     */
    private ArrayList<DiaryRecord> mRecords = new ArrayList<DiaryRecord>();
    /**
     * Records ticked by the user, kept in tap order: unticking removes a record and ticking it
     * again appends it at the end. Membership is tested with List.contains and remove, so it
     * follows DiaryRecord equality.
     */
    private ArrayList<DiaryRecord> mSelectedRecords = new ArrayList<DiaryRecord>();
    Button mDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();

        setAdHolder(findViewById(R.id.diary_ad_layout));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void init() {
        // Records are loaded and sorted before any view exists, so the adapter built below already
        // sees the final list.
        readRecords();
        setContentView(R.layout.records_listview_layout);

        findViewById(R.id.diary_list_view_search).setOnClickListener(this);
        mListView = findViewById(R.id.diary_all_records_listview);
        mAdapter = new RecordListAdapter();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(
                    AdapterView<?> arg0, View view, int position, long arg3) {
                // Position 0 is the list header
                if (position != 0) {
                    // The first record row (position 1) is mRecords.get(0), the second (position
                    // 2) is mRecords.get(1), and so on.
                    DiaryRecord record = mRecords.get(position - 1);
                    if (mSelectedRecords.contains(record)) {
                        mSelectedRecords.remove(record);
                    } else {
                        mSelectedRecords.add(record);
                    }
                }
                // Redraws every row so getView re-reads mSelectedRecords and updates the
                // checkboxes; a header tap changes nothing but still redraws.
                mAdapter.notifyDataSetChanged();
            }
        });

        mDone = findViewById(R.id.done);
        // DiaryRecordsActivity uses the same records_listview_layout and never touches this
        // button; only the selector turns it on.
        mDone.setVisibility(View.VISIBLE);
        mDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                returnSelectedRecords();

            }
        });

        View headerView = getLayoutInflater().inflate(R.layout.list_header_layout, null);

        TextView diaryMonth = headerView.findViewById(R.id.diary_records_header_month);
        TextView diaryDate = headerView.findViewById(R.id.diary_records_header_date);
        TextView diaryYear = headerView.findViewById(R.id.diary_records_header_year);

        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        diaryYear.setText("- " + calendar.get(Calendar.YEAR));
        // The header shows today's parts separately: the day of month alone (the 5th gives "5"),
        // the year prefixed with "- ", and the month name followed by " -".
        diaryDate.setText("" + calendar.get(Calendar.DATE));
        // Calendar.MONTH is zero-based (January is 0, March is 2) and is passed to
        // DiaryActivity.getMonth unchanged.
        diaryMonth.setText(DiaryActivity.getMonth(calendar.get(Calendar.MONTH)) + " -");
        // The header is added before setAdapter, the order older platform releases require. From
        // here on the ListView counts it as position 0, ahead of the adapter's rows.
        mListView.addHeaderView(headerView);

        mListView.setAdapter(mAdapter);

    }

    /**
     * Collects the ids of the ticked records in tick order, not list order. With nothing ticked it
     * still returns RESULT_OK with an empty list.
     */
    void returnSelectedRecords() {
        ArrayList<String> records = new ArrayList<String>();

        for (DiaryRecord diaryRecord : mSelectedRecords) {
            records.add(diaryRecord.mRecordId);
        }
        Intent data = new Intent();
        // ArrayList<String> goes through the Serializable putExtra overload, so the receiver must
        // read it with getSerializableExtra.
        data.putExtra("records", records);
        setResult(RESULT_OK, data);
        finish();
    }

    private void readRecords() {
        DiaryStore diaryStore = new DiaryStore(this);

        mRecords = diaryStore.getRecords(null);

        // The list is sorted in place, so adapter index i and mRecords index i are the same record
        // for the life of the screen.
        Collections.sort(mRecords,new DiaryRecordReverseComparator());

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.diary_list_view_search) {
            onSearchRequested();
        }
    }

    /**
     * Binds rows straight from mRecords and mSelectedRecords with no copy of its own, so every
     * call reads the current list and selection.
     */
    private class RecordListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mRecords.size();
        }

        @Override
        public Object getItem(int arg0) {
            return mRecords.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // Every row reports id 0; the click handler ignores the id argument and works from the
            // position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            // A recycled row keeps the state of the record it showed before, so every field below
            // is set on both branches.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.records_list_item, null);
            }

            DiaryRecord record = mRecords.get(position);

            CheckBox checkbox = convertView.findViewById(R.id.selected);
            // The checkbox is forced visible in this selector and only mirrors mSelectedRecords;
            // the item click listener in init is what changes that list.
            checkbox.setVisibility(View.VISIBLE);

            if (mSelectedRecords.contains(record)) {
                checkbox.setChecked(true);
            } else {
                checkbox.setChecked(false);
            }
            TextView diaryYear = convertView.findViewById(R.id.diary_records_year);
            diaryYear.setText("" + record.mYear);

            TextView date = convertView.findViewById(R.id.diary_records_date);
            date.setText("" + record.mDate);

            TextView month = convertView.findViewById(R.id.diary_records_month);
            month.setText(DiaryActivity.getMonth(record.mMonth));

            TextView content = convertView.findViewById(R.id.diary_records_content);
            content.setText(record.mContent);

            ImageView attachmentIndicator = convertView
                    .findViewById(R.id.diary_records_attachment);
            // Each indicator shows only for a non-empty attachment or drawing file name; null and
            // "" both hide it.
            if (TextUtils.isEmpty(record.mAttachment)) {
                attachmentIndicator.setVisibility(View.GONE);
            } else {
                attachmentIndicator.setVisibility(View.VISIBLE);
            }
            ImageView drawingIndicator = convertView
                    .findViewById(R.id.diary_records_drawing_indicator);
            if (TextUtils.isEmpty(record.mDrawingFile)) {
                drawingIndicator.setVisibility(View.GONE);
            } else {
                drawingIndicator.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

    }

    @Override
    public void finish() {
        super.finish();
    }

}

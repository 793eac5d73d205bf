/*
 * Lists every stored diary record under a header with today's date. On a tap it broadcasts the
 * chosen day inside the app and closes. init loads and sorts mRecords, builds the header and wires
 * up RecordListAdapter, which draws rows from that list. A tapped row becomes a "dayOfYear#year"
 * key sent with DiaryActivity.SEARCH_ACTION.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

public class DiaryRecordsActivity extends BaseActivity implements View.OnClickListener {
    private ListView mListView;
    private RecordListAdapter mAdapter;
    /**
     * Reassigned by readRecords; list position p maps to index p - 1 because the header sits at
     * position 0.
     */
    private ArrayList<DiaryRecord> mRecords = new ArrayList<DiaryRecord>();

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
        // Loaded before the layout and adapter exist, so the adapter's first getCount already sees
        // the sorted list.
        readRecords();
        setContentView(R.layout.records_listview_layout);

        findViewById(R.id.diary_list_view_search).setOnClickListener(this);
        mListView = findViewById(R.id.diary_all_records_listview);
        mAdapter = new RecordListAdapter();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(
                    AdapterView<?> arg0, View arg1, int position, long arg3) {
                Intent intent = new Intent();
                // Sent through LocalBroadcastManager below, so only receivers registered in this
                // app's process for SEARCH_ACTION get it.
                intent.setAction(DiaryActivity.SEARCH_ACTION);

                // Position 0 is the header, which stands for today, so the key uses today's day of
                // year and year.
                if (position == 0) {
                    Calendar calendar = Calendar.getInstance(Locale.getDefault());
                    // The key is the day of year, then '#', then the year. For example, day 45
                    // gives "45#" followed by the year.
                    intent.putExtra("id", calendar.get(Calendar.DAY_OF_YEAR) + "#" + calendar.get(Calendar.YEAR));
                } else {
                    // Rows are offset by the header, so position 1 is mRecords.get(0). The key is
                    // built from that record's own mDayOfYear and mYear.
                    DiaryRecord record = mRecords.get(position - 1);
                    intent.putExtra("id", record.mDayOfYear + "#" + record.mYear);
                }
                LocalBroadcastManager.getInstance(DiaryRecordsActivity.this).sendBroadcast(intent);
                // The screen closes right after sending and sets no result; the broadcast alone
                // carries the choice.
                finish();
            }
        });

        View headerView = getLayoutInflater().inflate(R.layout.list_header_layout, null);

        TextView diaryMonth = headerView.findViewById(R.id.diary_records_header_month);
        TextView diaryDate = headerView.findViewById(R.id.diary_records_header_date);
        TextView diaryYear = headerView.findViewById(R.id.diary_records_header_year);

        // Builds the same header as the selector: the day of month alone, "- " before the year,
        // and the zero-based Calendar.MONTH passed unchanged to getMonth.
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        diaryYear.setText("- " + calendar.get(Calendar.YEAR));
        diaryDate.setText("" + calendar.get(Calendar.DATE));
        diaryMonth.setText(DiaryActivity.getMonth(calendar.get(Calendar.MONTH)) + " -");
        // Added before setAdapter so the ListView places it at position 0, which the click handler
        // relies on.
        mListView.addHeaderView(headerView);

        mListView.setAdapter(mAdapter);

    }

    private void readRecords() {
        DiaryStore diaryStore = new DiaryStore(this);

        mRecords = diaryStore.getRecords(null);


        // The list is sorted in place, so adapter positions and mRecords indexes stay aligned for
        // the click handler.
        Collections.sort(mRecords,new DiaryRecordReverseComparator());

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.diary_list_view_search) {
            // Hands off to the platform search request for this activity.
            onSearchRequested();
        }
    }

    private class RecordListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mRecords.size();
        }

        @Override
        public Object getItem(int position) {
            return mRecords.get(position);
        }

        @Override
        public long getItemId(int arg0) {
            // Item ids are not used here; the click handler works from the position alone.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            // Recycled rows are fully rebound: every text and both indicators are set on each
            // call, so nothing from the previous record stays in the row.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.records_list_item, null);
            }
            TextView diaryYear = convertView.findViewById(R.id.diary_records_year);
            // Unlike the selector's adapter, this one never touches the row's R.id.selected
            // checkbox.
            diaryYear.setText("" + mRecords.get(position).mYear);

            TextView date = convertView.findViewById(R.id.diary_records_date);
            date.setText("" + mRecords.get(position).mDate);

            TextView month = convertView.findViewById(R.id.diary_records_month);
            month.setText(DiaryActivity.getMonth(mRecords.get(position).mMonth));

            TextView content = convertView.findViewById(R.id.diary_records_content);
            content.setText(mRecords.get(position).mContent);

            ImageView attachmentIndicator = convertView
                    .findViewById(R.id.diary_records_attachment);
            // Each indicator shows only for a non-empty file name; null and "" both hide it.
            if (TextUtils.isEmpty(mRecords.get(position).mAttachment)) {
                attachmentIndicator.setVisibility(View.GONE);
            } else {
                attachmentIndicator.setVisibility(View.VISIBLE);
            }
            ImageView drawingIndicator = convertView
                    .findViewById(R.id.diary_records_drawing_indicator);
            if (TextUtils.isEmpty(mRecords.get(position).mDrawingFile)) {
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

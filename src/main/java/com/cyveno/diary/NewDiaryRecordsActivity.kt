/*
 * Shows all diary records as a scrolling list, ordered by DiaryRecordReverseComparator, and sends
 * the tapped record back to the diary screen. init creates the adapter and starts Loader, which
 * reloads the records off the main thread and then attaches the adapter and puts the entry count
 * in the toolbar subtitle. The adapter and openItem both index into mRecords, so a row position is
 * the index of its record.
 */
package com.cyveno.diary

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyveno.diary.databinding.ActivityNewDiaryRecordsBinding
import java.text.DateFormatSymbols
import java.util.Collections

class NewDiaryRecordsActivity : AppCompatActivity() {
    lateinit var mBinding: ActivityNewDiaryRecordsBinding
    lateinit var mRecordsAdapter : RecordsAdapter
    /**
     * Reassigned by readRecords, both in init and on Loader's background thread.
     */
    var mRecords = ArrayList<DiaryRecord>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivityNewDiaryRecordsBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        setSupportActionBar(findViewById(R.id.toolbar))
        init()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The adapter must exist before Loader runs because onPostExecute attaches it. The list has no
     * adapter, and shows nothing, until that callback.
     */
    fun init() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        readRecords()
        mRecordsAdapter = RecordsAdapter()
        mBinding.diaryAllRecords.layoutManager = LinearLayoutManager(this)
        addInset()
        Loader().execute()
    }

    /**
     * Sorting here makes adapter positions follow DiaryRecordReverseComparator's order.
     */
    private fun readRecords() {
        val store = DiaryStore(this)
        mRecords = store.getRecords(null)
        Collections.sort(mRecords, DiaryRecordReverseComparator())
    }

    inner class Loader : AsyncTask<Int, Int, Int>() {
        override fun onPreExecute() {
            super.onPreExecute()
        }

        /**
         * onPostExecute reads mRecords.size directly, so the returned count is not needed for the
         * subtitle.
         */
        override fun doInBackground(vararg params: Int?): Int {
            readRecords()
            return mRecords.size
        }

        override fun onPostExecute(result: Int?) {
            mBinding.diaryAllRecords.adapter = mRecordsAdapter

            val actionBar = supportActionBar
            if(actionBar != null) {
                val countTxt = getString(R.string.entry_count)
                // entry_count is a format pattern; with 12 records its placeholder is filled with
                // 12.
                val actionBarTxt = String.format(countTxt, mRecords.size)
                actionBar.subtitle = actionBarTxt
            }
            super.onPostExecute(result)
        }

    }
    /**
     * The key is "dayOfYear#year", so mDayOfYear 45 gives a value starting "45#". It goes through
     * the local broadcast manager, which only reaches receivers in this process registered for
     * SEARCH_ACTION, and then this screen closes.
     */
    fun openItem(position: Int) {
        val record = mRecords.get(position)

        val intent = Intent()
        intent.setAction(DiaryActivity.SEARCH_ACTION)
        intent.putExtra("id", "${record.mDayOfYear}#${record.mYear}")
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        finish()
    }

    inner class RecordsAdapter : RecyclerView.Adapter<RecordView>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecordView {
            val view = layoutInflater.inflate(R.layout.record_item, null)
            return RecordView(view)
        }

        // One extra, invisible row at the end of the list
        override fun getItemCount(): Int {
            return mRecords.size + 1
        }

        override fun onBindViewHolder(holder: RecordView, position: Int) {
            // The spacer row has no record, so it returns before reading mRecords. The else branch
            // restores VISIBLE because holders are recycled between spacer and real rows.
            if (position == mRecords.size) {
                holder.root.visibility = View.INVISIBLE
                return
            } else {
                holder.root.visibility = View.VISIBLE
            }
            val record = mRecords.get(position)
            holder.month.text = DiaryActivity.getMonth(record.mMonth)
            holder.date.text = "${record.mDate}"
            holder.year.text = "${record.mYear}"
            holder.content.text = record.mContent
            val dateFormatSymbol = DateFormatSymbols()
            // weekdays follows Calendar numbering (SUNDAY is 1), with names from the default
            // locale.
            holder.title.text = dateFormatSymbol.weekdays[record.mDayOfWeek]

            if (TextUtils.isEmpty(record.mAttachment)) {
                holder.attachment.visibility = View.GONE
            } else {
                holder.attachment.visibility = View.VISIBLE
            }

            if (TextUtils.isEmpty(record.mDrawingFile)) {
                holder.drawingIndicator.visibility = View.GONE
            } else {
                holder.drawingIndicator.visibility = View.VISIBLE
            }
            holder.itemPosition = position
            holder.root.tag = position
            // Each bind replaces the listener, so a tap uses the position of the latest bind.
            holder.root.setOnClickListener {
                openItem(position)
            }
        }
    }

    class RecordView(itemView : View) : RecyclerView.ViewHolder(itemView) {
        val month = itemView.findViewById<TextView>(R.id.month)
        val date = itemView.findViewById<TextView>(R.id.date)
        val year = itemView.findViewById<TextView>(R.id.year)
        val content = itemView.findViewById<TextView>(R.id.content)
        val title = itemView.findViewById<TextView>(R.id.title)
        val attachment = itemView.findViewById<View>(R.id.diary_records_attachment)
        val drawingIndicator = itemView.findViewById<View>(R.id.diary_records_drawing_indicator)
        var itemPosition = 0
        val root = itemView.findViewById<View>(R.id.root)
    }

    /**
     * The listener is installed only when the layout has a topPadding view. The system bar's top
     * inset becomes that view's top padding, and its bottom inset becomes the list's bottom
     * margin, so the last rows clear the bottom bar.
     */
    fun addInset() {
        val rootView : View? = findViewById(R.id.topPadding)
        if (rootView != null) {
            val activity = this
            ViewCompat.setOnApplyWindowInsetsListener(rootView) { v, insets ->
                val bars = insets.getInsets(
                    WindowInsetsCompat.Type.systemBars()
                )
                // Apply the insets paddings to the view.
                rootView.setPadding(bars.left, bars.top, bars.right, rootView.paddingBottom)

                Utils.log( "Insets applied..." + bars)
                val rv = activity.findViewById<View>(R.id.diary_all_records)
                if (rv != null) {
                    val mlp = rv.layoutParams as ViewGroup.MarginLayoutParams
                    mlp.setMargins(
                        mlp.leftMargin,
                        mlp.topMargin,
                        mlp.rightMargin,
                        bars.bottom
                    )
                    // Assigning layoutParams back is what applies the changed margin.
                    rv.layoutParams = mlp
                    Utils.log("Adding bottom inset : ${bars.bottom}")
                }

                // Return CONSUMED if you don't want the window insets to keep being
                // passed down to descendant views.
                WindowInsetsCompat.CONSUMED
            }
        }
    }

}

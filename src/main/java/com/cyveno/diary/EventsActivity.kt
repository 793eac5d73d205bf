/*
 * Lists the diary's events with, for each one, the days until its next yearly date and the number
 * of full years since it began. onCreate inflates the binding, and init sets up the toolbar, the
 * list and the add button, then starts a Loader. The Loader reads every event from DiaryStore off
 * the UI thread, fills in mDaysLeft and mYearsCompleted, and sorts the list. Back on the UI thread
 * it hands the list to EventsAdapter, which draws one row per event. A row tap opens the details
 * screen, and a RESULT_OK from the add or details screen runs the Loader again.
 */
package com.cyveno.diary

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyveno.diary.databinding.ActivityEventsBinding
import com.cyveno.diary.reminders.DailyWakeupReceiver
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.TimeUnit

class EventsActivity : AppCompatActivity() {
    /**
     * Filled by init from the binding; the toolbar comes from it, while the list and button are
     * looked up by id.
     */
    lateinit var mBinding: ActivityEventsBinding
    /**
     * Stays uninitialised until the first Loader finishes; each later load swaps in a new list.
     */
    lateinit var mEvents: ArrayList<Event>
    lateinit var mEventsAdapter: EventsAdapter

    /**
     * Request codes that let onActivityResult tell which launched screen returned.
     */
    val ACTIVITY_ADD_EVENTS = 1
    val ACTIVITY_EVENT_DETAILS = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivityEventsBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        init()
        addInset()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Both request codes reload only on RESULT_OK, so a cancelled add or details screen leaves the
     * list as it was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == ACTIVITY_ADD_EVENTS) {
            if (resultCode == RESULT_OK) {
                startLoader()
            }
        } else if (requestCode == ACTIVITY_EVENT_DETAILS) {
            if (resultCode == RESULT_OK) {
                startLoader()
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    fun init() {
        setSupportActionBar(mBinding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        mEventsAdapter = EventsAdapter()
        findViewById<RecyclerView>(R.id.eventsList).layoutManager = LinearLayoutManager(this)
        findViewById<View>(R.id.add_event_button).setOnClickListener{ launchAddEvents() }
        startLoader()
        // An explicit broadcast to DailyWakeupReceiver, sent every time the activity is created.
        sendBroadcast(Intent(this, DailyWakeupReceiver::class.java))
    }

    fun startLoader() {
        Loader().execute()
    }

    fun launchAddEvents() {
        startActivityForResult(Intent(this, AddEventActivity::class.java), ACTIVITY_ADD_EVENTS)
    }

    /**
     * The event goes over field by field rather than as one object, so any key renamed here must
     * also change wherever it is read.
     */
    fun launchEventDetails(event: Event) {
        var launchIntent = Intent(this, EventDetailsActivity::class.java)
        launchIntent.putExtra("id",event.mId)
        launchIntent.putExtra("name",event.mName)
        launchIntent.putExtra("email",event.mEmail)
        launchIntent.putExtra("phone",event.mPhone)
        launchIntent.putExtra("reminder_enabled",event.mReminderEnabled)
        launchIntent.putExtra("type",event.mType)
        launchIntent.putExtra("date",event.mDate)
        launchIntent.putExtra("month",event.mMonth)
        launchIntent.putExtra("year",event.mYear)
        launchIntent.putExtra("hour",event.mHour)
        launchIntent.putExtra("min",event.mMin)
        launchIntent.putExtra("days_left",event.mDaysLeft)
        launchIntent.putExtra("years_completed",event.mYearsCompleted)

        startActivityForResult(launchIntent,ACTIVITY_EVENT_DETAILS)
    }
    
    class EventHolder(itemView: View):RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.title)
        val type: TextView = itemView.findViewById(R.id.type)
        val start: TextView = itemView.findViewById(R.id.start)
        val completed: TextView = itemView.findViewById(R.id.completed)
        val daysToGo: TextView = itemView.findViewById(R.id.days_to_go)
        val daysLabel: TextView = itemView.findViewById(R.id.days_label)
        val root: View = itemView.findViewById(R.id.root)
    }

    /**
     * Inner so it can read the activity's mEvents and call getString and launchEventDetails.
     */
    inner class EventsAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val itemView = layoutInflater.inflate(R.layout.event_item, null)
            return EventHolder(itemView)
        }

        override fun getItemCount(): Int = mEvents.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val event = mEvents[position]
            // The cast holds because onCreateViewHolder only ever returns EventHolder.
            val row = holder as EventHolder

            // calculate today
            val calendar = Calendar.getInstance()
            val today = Calendar.getInstance()
            // mMonth goes straight into Calendar.MONTH, so it is 0-based (January is 0); this
            // first date is the event's original date.
            calendar.set(Calendar.YEAR,event.mYear!!)
            calendar.set(Calendar.DATE,event.mDate!!)
            calendar.set(Calendar.MONTH,event.mMonth!!)
            calendar.set(Calendar.HOUR_OF_DAY,0)
            calendar.set(Calendar.MINUTE,0)
            today.set(Calendar.HOUR_OF_DAY,23)
            today.set(Calendar.MINUTE,0)

            // A value of 0 means the event falls today and shows the birthday-today text; any
            // other value is shown as a count.
            if (event.mDaysLeft == null || event.mDaysLeft != 0) {
                row.daysToGo.text = ""+event.mDaysLeft
                row.daysLabel.setText(R.string.days_to_go)
            } else {
                row.daysToGo.setText(R.string.birthday_today)
                row.daysLabel.text = ""
            }
            row.completed.text = String.format(getString(R.string.completed_years),event.mYearsCompleted)

            row.title.text = event.mName
            // Type 0 shows the cake icon, type 1 the party icon, and any other value the generic
            // event icon.
            if (event.mType == 0) {
                row.type.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cake,0,0,0)
            } else if (event.mType == 1) {
                row.type.setCompoundDrawablesWithIntrinsicBounds(R.drawable.partymess,0,0,0)
            } else {
                row.type.setCompoundDrawablesWithIntrinsicBounds(R.drawable.event,0,0,0)
            }

            val sdf = SimpleDateFormat("EEE, dd MMM yyyy")
            // The start label shows the original date, formatted before the year in calendar is
            // changed below.
            row.type.text = String.format(getString(R.string.event_start_string), sdf.format(calendar.time))

            // The same calendar is moved to this year so it can show the next occurrence.
            calendar.set(Calendar.YEAR,today.get(Calendar.YEAR))

            // A month and day earlier than today push the date into next year; a date equal to
            // today stays this year. For example, on 10 March an event on 5 March shows next
            // year's 5 March.
            if (event.mMonth!! < today.get(Calendar.MONTH) || (event.mMonth!! == today.get(Calendar.MONTH) && event.mDate!! < today.get(Calendar.DATE))) {
                calendar.add(Calendar.YEAR,1)
            }

            row.start.text = String.format(getString(R.string.event_upcoming), sdf.format(calendar.time))

            row.root.setOnClickListener{
                launchEventDetails(event)
            }
        }
    }

    inner class Loader:AsyncTask<Int,Int,Int>() {
        /**
         * Starts empty and is replaced as a whole in doInBackground, so rows never mix old and new
         * data.
         */
        var mLoaded = ArrayList<Event>()

        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg params: Int?): Int {
            val store = DiaryStore(this@EventsActivity)
            // Each load replaces the whole list, so the rows always reflect a fresh read from the
            // store. The list is built here and handed to the adapter on the UI thread.
            mLoaded = store.getAllEvents(null)

            Utils.log("total events : "+mLoaded.size)

            for (event in mLoaded) {
                // calculate the days left for each event

                Utils.log("Event : "+event)
                // calculate today
                val calendar = Calendar.getInstance()
                val today = Calendar.getInstance()
                today.set(Calendar.HOUR_OF_DAY,23)
                today.set(Calendar.MINUTE,0)
                // The event is placed in the current year at midnight, and today is set to 23:00,
                // so a later day this year is always ahead of today.
                calendar.set(Calendar.YEAR,today.get(Calendar.YEAR))
                calendar.set(Calendar.DATE,event.mDate!!)
                calendar.set(Calendar.MONTH,event.mMonth!!)
                calendar.set(Calendar.HOUR_OF_DAY,0)
                calendar.set(Calendar.MINUTE,0)


                val todayMonth = today.get(Calendar.MONTH)
                val todayDate = today.get(Calendar.DATE)
                val todayYear = today.get(Calendar.YEAR)

                // calculate how many years have been completed

                var completed = todayYear - event.mYear!!
                // Takes one off when this year's date has not yet come. For example, today is 10
                // March 2024 (month 2) and the event is 15 June 1990 (month 5): 2024 − 1990 = 34,
                // and month 5 > 2, so 33. The completed > 0 check keeps an event in a future year
                // from being lowered further.
                if (completed > 0 && (event.mMonth!! > todayMonth || (event.mMonth!! == todayMonth && event.mDate!! > todayDate)))
                    completed--

                event.mYearsCompleted = completed

                // A month and day equal to today's mean the event is today, which the millisecond
                // difference would not give, since midnight is before 23:00.
                if (event.mMonth != null && event.mMonth == todayMonth
                        && event.mDate != null && event.mDate == todayDate) {
                    // event occurs today, no calculation needed
                    event.mDaysLeft = 0;

                } else {
                    // if already past this event this year move one year ahead
                        if (calendar.timeInMillis < today.timeInMillis) {
                            // Dates already past this year, which are all earlier than today's
                            // 23:00, move to next year's date.
                            calendar.add(Calendar.YEAR, 1)
                        }
                        val daysDifference =
                            ((calendar.timeInMillis - today.timeInMillis)) // today is set to 11 PM

                        // For example, today at 23:00 and an event at 00:00 two days on are 25
                        // hours apart, which truncates to 1 day, plus one gives 2; the next day is
                        // 1 hour away and gives 0 + 1 = 1.
                        event.mDaysLeft =
                            (TimeUnit.DAYS.convert(daysDifference, TimeUnit.MILLISECONDS) + 1).toInt() // converting to days and adding one since today is set to 11 PM
                }
            }

            // Sorting follows Event's own ordering and is done here so the UI thread gets a list
            // ready to show.
            mLoaded.sort()

            return 0
        }

        override fun onPostExecute(result: Int?) {
            // The adapter is attached only here because mEvents is lateinit and first set just
            // below; attaching it earlier would let getItemCount read mEvents before it is
            // initialised and throw. Attaching it again rebinds every row from the new list.
            mEvents = mLoaded
            findViewById<RecyclerView>(R.id.eventsList).adapter = mEventsAdapter
            // The empty-state views are shown only when the load returns no events and are hidden
            // again once there is at least one.
            if (mEvents.size > 0) {
                findViewById<View>(R.id.blurr_bg).visibility = View.GONE
                findViewById<View>(R.id.no_events).visibility = View.GONE
            } else {
                findViewById<View>(R.id.blurr_bg).visibility = View.VISIBLE
                findViewById<View>(R.id.no_events).visibility = View.VISIBLE
            }
            super.onPostExecute(result)
        }
    }

    /**
     * Some layouts may not have a topPadding view, and then no insets listener is set.
     */
    fun addInset() {
        val topPadding: View? = findViewById(R.id.topPadding)
        if(topPadding!=null) {
            ViewCompat.setOnApplyWindowInsetsListener(topPadding) { v, insets ->
                // Apply the insets paddings to the view.
                val systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())

                // All four sides take the system bar insets, so this view keeps the content clear
                // of the status and navigation bars.
                topPadding.setPadding(systemInsets.left, systemInsets.top, systemInsets.right, systemInsets.bottom)
                Utils.log("Insets applied..." + systemInsets)
                // Return CONSUMED if you don't want the window insets to keep passing down

                WindowInsetsCompat.CONSUMED
            }
        }
    }

}

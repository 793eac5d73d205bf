/*
 * Shows one diary event from an extras bundle. loadData writes the event's type, title, stored
 * date, days left, years completed, reminder time, next upcoming date and one row per email or
 * phone into the view binding. The bundle is kept in mBundle so the edit menu can hand it to
 * AddEventActivity; when that editor returns RESULT_OK, loadData runs again on the returned extras
 * and this activity also reports RESULT_OK to its caller. Delete asks for confirmation, removes
 * the event through DiaryStore and finishes with RESULT_OK.
 */
package com.cyveno.diary

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.text.util.Linkify
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import com.safedk.android.utils.Logger
import com.cyveno.diary.databinding.ActivityEventDetailsBinding
import com.cyveno.diary.databinding.ContactHolderEmailBinding

import java.text.SimpleDateFormat
import java.util.Calendar

class EventDetailsActivity : BaseActivity() {
    companion object {
        @JvmStatic
        fun safedkStartActivityForResult(eventDetailsActivity: EventDetailsActivity, intent: Intent?, requestCode: Int) {
            Logger.d("SafeDK-Special|SafeDK: Call> Lcom/cyveno/diary/EventDetailsActivity;->startActivityForResult(Landroid/content/Intent;I)V")
            if (intent == null) return
            eventDetailsActivity.startActivityForResult(intent, requestCode)
        }

        @JvmStatic
        fun safedkStartActivity(eventDetailsActivity: EventDetailsActivity, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Lcom/cyveno/diary/EventDetailsActivity;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) return
            eventDetailsActivity.startActivity(intent)
        }
    }

    /**
     * Request code for the editor, matched again in onActivityResult to tell its result apart from
     * other results.
     */
    val ACTIVITY_EDIT = 1

    lateinit var mBinding: ActivityEventDetailsBinding

    /**
     * Set only by loadData, so editEvent needs a prior loadData call or this lateinit read throws.
     */
    lateinit var mBundle: Bundle
    /**
     * Becomes true once an edit has come back with RESULT_OK; nothing here ever resets it.
     */
    var mUpdated = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivityEventDetailsBinding.inflate(layoutInflater)

        setContentView(mBinding.root)
        init()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Edit and delete fall through to the superclass result, while home returns true right
        // after finish().
        when(item.itemId){
            R.id.menu_edit -> editEvent()

            R.id.menu_delete -> confirmDelete()

            android.R.id.home -> {finish(); return true}
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_view_event, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Only a successful edit reloads the screen, and the returned intent must carry extras,
        // because the !! throws on null.
        if (requestCode == ACTIVITY_EDIT && resultCode == Activity.RESULT_OK) {
            mUpdated = true
            // Set result as OK so that the calling activity can also know changes happened
            setResult(Activity.RESULT_OK)
            loadData(data?.extras!!)
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    fun init(){
        // Add support toolbar
        setSupportActionBar(mBinding.toolbar)

        // Back Navigation
        val actionbar = supportActionBar
        // Turns on the up arrow, which comes back as android.R.id.home in onOptionsItemSelected.
        if(actionbar != null){
            actionbar.setDisplayHomeAsUpEnabled(true)
        }
        // Read the data
        if(intent.extras != null){
            loadData(intent.extras!!)
        }

        // Add inset
        addInset()
    }

    fun editEvent() {
        val edit = Intent(this, AddEventActivity::class.java)
        edit.putExtras(mBundle)
        // Open the editor and expect the updated event back
        safedkStartActivityForResult(this, edit, ACTIVITY_EDIT)
    }

    fun confirmDelete(){

        // A two-button dialog: the positive "delete" button deletes the event, and cancel passes a
        // null listener, so it only closes the dialog.
        showError(null,getString(R.string.confirm_event_delete),getString(R.string.delete),
            DialogInterface.OnClickListener { dialog, which ->
                val id = intent.getStringExtra("id")
                DiaryStore(this@EventDetailsActivity).deleteEvent(id)
                setResult(Activity.RESULT_OK)
                finish()
            },getString(R.string.cancel),null)
    }

    fun loadData(data: Bundle){
        mBundle = data
        val id = data.getString("id")
        val type = data.getInt("type",0)
        // Type 0 means birthday, 1 means anniversary, and any other value, the default 0 included,
        // picks the matching title, label and icon; the action bar title is skipped when there is
        // no action bar.
        when(type){
            0->{ var actionbar = supportActionBar
                if(actionbar!=null){
                    actionbar.title = getString(R.string.birthday)
                }
                mBinding.type.setText(getString(R.string.birthday))
                val icon = resources.getDrawable(R.drawable.cake)
                mBinding.type.setCompoundDrawablesWithIntrinsicBounds(icon,null,null,null)}
            1-> {var actionbar = supportActionBar
                if(actionbar!=null){
                    actionbar.title =getString(R.string.anniversary)
                }
                mBinding.type.setText(getString(R.string.anniversary))
                val icon = resources.getDrawable(R.drawable.partymess)
                mBinding.type.setCompoundDrawablesWithIntrinsicBounds(icon,null,null,null)}
            else->{
                var actionbar = supportActionBar
                if(actionbar!=null){
                    actionbar.title =getString(R.string.other)
                }
                mBinding.type.setText(getString(R.string.other))
                val icon = resources.getDrawable(R.drawable.event)
                mBinding.type.setCompoundDrawablesWithIntrinsicBounds(icon,null,null,null)}
        }
        val eventName = data.getString("name")
        mBinding.eventTitle.setText(eventName)
        val email = data.getString("email","")
        val phone = data.getString("phone","")

        val alarmFlag= data.getBoolean("reminder_enabled",false)

        // Defaults used when a key is missing: year 2000, month 1, day 1.
        val year = data.getInt("year",2000)
        val month = data.getInt("month",1)
        val date = data.getInt("date",1)

        val calendar = Calendar.getInstance()
        calendar.set(Calendar.YEAR, year)
        // The stored month goes straight into Calendar.MONTH, which counts from 0, so a value of 1
        // sets February.
        calendar.set(Calendar.MONTH, month)
        calendar.set(Calendar.DATE, date)

        val df = SimpleDateFormat("EEE, dd MMM yyyy")
        mBinding.start.setText(df.format(calendar.time))

        val hour = data.getInt("hour",1)
        val minute = data.getInt("min",1)
        val daysLeft = data.getInt("days_left",0)

        // Zero days left shows the "today" text and hides the days label but keeps its space; for
        // example 12 shows "12" with the label visible.
        if(daysLeft == 0){
            mBinding.daysToGo.setText(R.string.birthday_today)
            mBinding.daysLabel.visibility = View.INVISIBLE
        } else {
            mBinding.daysToGo.setText(""+daysLeft)
            mBinding.daysLabel.visibility = View.VISIBLE
        }

        val yearsCompleted = data.getInt("years_completed",0)
        // completed_years is a format string, and the years count fills its placeholder.
        mBinding.completed.text = String.format(getString(R.string.completed_years), yearsCompleted)


        // Move the date to its next occurrence from today
        val now =Calendar.getInstance()
        // The calendar moves to this year and then ahead one year if the date has passed. For
        // example, on 10 June (MONTH 5) an event in month 3 moves to next year, while one on month
        // 5, day 10 stays in this year.
        calendar.set(Calendar.YEAR, now.get(Calendar.YEAR))
        if(month<now.get(Calendar.MONTH) || (month == now.get(Calendar.MONTH) && date<now.get(Calendar.DATE))){
            calendar.add(Calendar.YEAR, 1)
        }

        if(alarmFlag){
            val dfTime = SimpleDateFormat("h:mm a")
            val selectedCalendar = Calendar.getInstance()
            // Only hour and minute are set, on today's date, because only the time is formatted;
            // hour 14 and minute 5 show as "2:05 PM".
            selectedCalendar[Calendar.HOUR_OF_DAY] = hour;
            selectedCalendar[Calendar.MINUTE] = minute;

            mBinding.reminderTimeSet.text = getString(R.string.event_reminder_time) + ": " + dfTime.format(selectedCalendar.time)
            mBinding.reminderTimeSet.visibility = View.VISIBLE
        } else {
            mBinding.reminderTimeSet.visibility = View.GONE
        }

        mBinding.upcoming.text = String.format(getString(R.string.event_upcoming), df.format(calendar.time))

        val activity = this
        run {
            // Clears old rows first, so reloading after an edit does not add a second set of
            // contacts.
            mBinding.contactHolder.removeAllViews()
            if(!TextUtils.isEmpty(email)){
                val emails = email!!.split(",")
                for (anEmail in emails){
                    val bindingView = ContactHolderEmailBinding.inflate(layoutInflater)
                    // INVISIBLE keeps the email icon's space so rows line up, while GONE removes
                    // the call and WhatsApp buttons.
                    bindingView.email.visibility = View.INVISIBLE
                    bindingView.whatsapp.visibility = View.GONE
                    bindingView.call.visibility = View.GONE
                    bindingView.contactDetail.text = anEmail
                    Linkify.addLinks(bindingView.contactDetail, Linkify.EMAIL_ADDRESSES)
                    bindingView.contactDetail.setLinkTextColor(mBinding.upcoming.textColors)
                    mBinding.contactHolder.addView(bindingView.root)
                }
            }

            if(!TextUtils.isEmpty(phone)){
                val phones = phone!!.split(",")

                for (aPhone in phones){
                    val bindingView = ContactHolderEmailBinding.inflate(layoutInflater)
                    bindingView.email.visibility = View.GONE
                    bindingView.contactDetail.text = aPhone
                    Linkify.addLinks(bindingView.contactDetail, Linkify.PHONE_NUMBERS)
                    mBinding.contactHolder.addView(bindingView.root)
                    bindingView.contactDetail.setLinkTextColor(mBinding.upcoming.textColors)
                    bindingView.call.setOnClickListener { v ->
                        val intent = Intent(Intent.ACTION_DIAL)
                        intent.data = Uri.parse("tel:$aPhone")

                        safedkStartActivity(
                                activity, intent
                        )
                    }

                    // Only numbers starting with "+" keep the WhatsApp button; for example
                    // "+441234,5551234" gives a button on the first row only.
                    if(aPhone.startsWith("+")){
                        bindingView.whatsapp.setOnClickListener { v ->
                            val whatsappUrl = "https://api.whatsapp.com/send?phone=$aPhone"
                            try {
                                // Serves only as an install check: getPackageInfo throws
                                // NameNotFoundException when the package is absent, which jumps to
                                // the toast.
                                activity.packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES)
                                val intent = Intent(Intent.ACTION_VIEW)
                                intent.data = Uri.parse(whatsappUrl)
                                safedkStartActivity(
                                        activity, intent
                                )
                            } catch (e: PackageManager.NameNotFoundException) {
                                Toast.makeText(
                                    activity,
                                    "Whatsapp app not installed in your phone",
                                    Toast.LENGTH_SHORT
                                ).show()
                                e.printStackTrace()
                            }
                        }
                    } else {
                        bindingView.whatsapp.visibility = View.GONE
                    }
                }
            }
            }



    }
}

/*
 * Lets the user create or edit a diary event (name, email, phone, type, date and reminder time)
 * and saves it through DiaryStore. init wires the toolbar, both pickers, the type drop-down and
 * the listeners. When an "id" extra is present, checkForEditing fills the fields from intent
 * extras. The pickers write into mYear/mMonth/mDay and mReminderHour/mReminderMin, which saveEvent
 * reads later. The contacts menu item checks READ_CONTACTS and then starts a contact pick, whose
 * result readContactData queries for the name, phones and emails. saveEvent adds a new event under
 * a random UUID or updates the existing one, returns it as a bundle in the activity result, and
 * finishes.
 */
package com.cyveno.diary

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.DatePicker
import android.widget.TimePicker
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.cyveno.diary.databinding.ActivityAddEventBinding

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.UUID

/**
 * The activity is its own listener for both picker dialogs, so onDateSet and onTimeSet receive
 * whatever the user picks.
 */
class AddEventActivity : BaseActivity(), DatePickerDialog.OnDateSetListener,
    TimePickerDialog.OnTimeSetListener {

    lateinit var mBinding: ActivityAddEventBinding

    var mDatePickerDialog: DatePickerDialog? = null
    var mTimePickerDialog: TimePickerDialog? = null

    /**
     * onActivityResult matches this request code to recognise the contact pick, while
     * onRequestPermissionsResult matches PERMISSION_CONTACT_PICKER, so the two codes must stay
     * different.
     */
    var ACTIVITY_CONTACT_PICKER: Int = 1
    var PERMISSION_CONTACT_PICKER: Int = 2

    /**
     * mMonth is zero-based, as Calendar and DatePicker use it, so 0 is January. These defaults
     * appear in the date picker until a date is set or loaded for editing.
     */
    var mMonth: Int = 0
    var mDay: Int = 1
    var mYear: Int = 2000
    var mReminderHour: Int = 9
    var mReminderMin: Int = 0
    /**
     * Empty means a new event. checkForEditing sets it from the "id" extra, and saveEvent uses it
     * to choose between adding and updating.
     */
    var mId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivityAddEventBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        // init must run after setContentView because it reads views through mBinding and
        // findViewById(R.id.toolbar).
        init()

        addInset()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow closes the screen without saving and without setting a result.
            android.R.id.home -> {
                finish()
                return true
            }
            // This case falls through to the super call, and its return value is what gets
            // returned.
            R.id.menu_contact -> pickContact()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_add_event, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == ACTIVITY_CONTACT_PICKER) {
            Utils.log("result : " + resultCode)
            // Any other resultCode, such as the user backing out of the picker, leaves the fields
            // unchanged.
            if (resultCode == Activity.RESULT_OK) {
                readContactData(data)
            } else {
                Utils.log("result not ok...")
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        Utils.log("onRequestPermissionsResult - Addevents")
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_CONTACT_PICKER) {
            // This rechecks the permission instead of reading grantResults. When it is granted,
            // the pick restarts so the user does not have to tap again.
            if (hasContactPermission()) {
                pickContact()
            } else {
                Toast.makeText(this, "Permission Denied!", Toast.LENGTH_SHORT).show()
            }
        } else if(requestCode == NOTIFICATION_PERMISSION_REQUEST) {
            // If notification permission was refused, the reminder switch is turned back off and
            // the link to notification settings is shown.
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                mBinding.reminderOption.isChecked = false
                mBinding.notificationSettings.visibility = View.VISIBLE
            }
        }
    }

    fun hasContactPermission() : Boolean {
        return ActivityCompat.checkSelfPermission(this,
            Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
    }

    fun requestContactPermission() {
        val permissions = arrayOf<String>(Manifest.permission.READ_CONTACTS)
        ActivityCompat.requestPermissions(this,permissions, PERMISSION_CONTACT_PICKER)
    }

    fun pickContact() {
        // Without READ_CONTACTS this only asks for the permission. The pick then starts from
        // onRequestPermissionsResult once it is granted.
        if(hasContactPermission()) {
            startActivityForResult(
                Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI),
                ACTIVITY_CONTACT_PICKER
            )
        } else {
            requestContactPermission()
        }
    }

    fun init() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val cal: Calendar = Calendar.getInstance()

        // The initial values are today's date, but showDatePicker overwrites them with
        // mYear/mMonth/mDay each time before showing.
        mDatePickerDialog = DatePickerDialog(
            this,
            this,
            cal.get(Calendar.YEAR),
            cal.get(Calendar.MONTH),
            cal.get(Calendar.DATE)
        )

        // false selects the 12-hour display, matching the "h:mm a" format used for the reminder
        // text.
        mTimePickerDialog = TimePickerDialog(
            this,
            this,
            9,
            0,
            false
        )


        mBinding.dobText.setOnClickListener { showDatePicker() }
        mBinding.reminderTime.setOnClickListener { showTimePicker() }
        mBinding.saveEvent.setOnClickListener { saveEvent() }
        checkForEditing()
        populateDropDown()

        // checkForEditing has already set isChecked before this listener is attached, so loading
        // an event with its reminder enabled does not trigger a permission request. Only turning
        // the switch on while canShowNotification is false asks, and turning it off does nothing
        // here.
        mBinding.reminderOption.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked && !canShowNotification(this)) {
                requestNotificationPermission()
            }
        }

        mBinding.notificationSettings.setOnClickListener {
            // The settings button passes this app's package name to
            // startGingerbreadInstalledAppDetailsActivity. The cancel button has no handler.
            showError(getString(R.string.notification_disabled_title),
                getString(R.string.notification_disabled), getString(R.string.settings), {dialog, which ->
                    startGingerbreadInstalledAppDetailsActivity(application.packageName)
                }, getString(R.string.cancel), null)
        }
    }

    fun checkForEditing() {
        // Only the "id" extra marks edit mode. Without it every field keeps its default and mId
        // stays empty.
        if(intent.getStringExtra("id") != null) {
            mId = intent.getStringExtra("id")!!
            mBinding.nameText.setText(intent.getStringExtra("name"))
            mBinding.emailText.setText(intent.getStringExtra("email"))
            mBinding.phoneText.setText(intent.getStringExtra("phone"))
            // Type codes are 0 for birthday, 1 for anniversary and anything else for other.
            // saveEvent maps the displayed text back to these same codes.
            when (intent.getIntExtra("type", 0)) {
                0 -> {
                    mBinding.eventType.setText(R.string.birthday)
                }
                1 -> {
                    mBinding.eventType.setText(R.string.anniversary)
                }
                else -> {
                    mBinding.eventType.setText(R.string.other)
                }
            }
            mYear = intent.getIntExtra("year", 2000)
            mMonth = intent.getIntExtra("month", 1)
            mDay = intent.getIntExtra("date", 1)
            // The Calendar starts at the current time with year, month and day replaced. For
            // example, year 1990, month 4 and date 7 display as "07 May 1990", with the month name
            // depending on the locale.
            val dob = Calendar.getInstance()
            dob.set(Calendar.YEAR, mYear)
            dob.set(Calendar.MONTH, mMonth)
            dob.set(Calendar.DATE, mDay)
            val sdf = SimpleDateFormat("dd MMM yyyy")
            val dobDate = sdf.format(dob.time)
            mBinding.dobText.setText(dobDate)
            mReminderHour = intent.getIntExtra("hour", 0)
            mReminderMin = intent.getIntExtra("min", 0)
            // Only the hour and minute matter here. For example, hour 14 and min 5 display as
            // "2:05 PM".
            val reminderCal = Calendar.getInstance()
            reminderCal.set(Calendar.HOUR_OF_DAY, mReminderHour)
            reminderCal.set(Calendar.MINUTE, mReminderMin)
            val sdfTime = SimpleDateFormat("h:mm a")
            val time = sdfTime.format(reminderCal.time)
            mBinding.reminderTime.setText(time)
            val reminderEnabled = intent.getBooleanExtra("reminder_enabled", false)
            mBinding.reminderOption.isChecked = reminderEnabled
        }
    }

    /**
     * The parameter shadows the activity's own intent property. Here it is the pick result, whose
     * data URI names the chosen contact.
     */
    fun readContactData(intent: Intent?) {
        val data: Uri? = intent?.data
        // The last path segment of the contact URI serves as the contact ID in the phone and email
        // queries below.
        val contactId: String? = data?.lastPathSegment
        if(data != null) {
            val cursorName: Cursor? = contentResolver.query(data, null, null, null, null)
            // This first query reads the contact row itself, and DISPLAY_NAME fills the name field
            // when that column exists.
            if (cursorName?.moveToFirst()!!) {
                val phoneIndex: Int? = cursorName?.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                val nameIndex: Int? = cursorName?.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)
                Utils.log("phone index : "+ phoneIndex + " name " + nameIndex)
                var phone: String? = null
                if(phoneIndex != null && phoneIndex != -1) {
                    phone = cursorName?.getString(phoneIndex)
                }
                if(nameIndex != null && nameIndex != -1) {
                    val name: String? = cursorName?.getString(nameIndex)
                    mBinding.nameText.setText(name)
                }
                cursorName.close()
            }

            /*after finding the contact Id we query list of phone numbers belonging in contact*/
            var cursor: Cursor? = contentResolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER),
                "${ContactsContract.CommonDataKinds.Phone.CONTACT_ID} = ?",
                arrayOf(contactId!!),
                null
            )


            /*process the query to get phone numbers*/
            val phoneNumberIndex: Int? = cursor?.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
            // Every phone row of the contact is joined with ", " and replaces the phone text. For
            // example, rows "111" and "222" give "111, 222".
            if(cursor?.moveToFirst()!!) {
                val columnNames: Array<out String>? = cursor?.columnNames
                for (i in 0..columnNames?.size!!.minus(1)) {
                    Utils.log("column name : " + columnNames.get(i))
                }
                var phoneNumber: String? = ""
                do {
                    // The first value is taken as is, so the result does not begin with a
                    // separator. isEmpty also treats a null as empty.
                    if(TextUtils.isEmpty(phoneNumber)) {
                        phoneNumber = cursor?.getString(phoneNumberIndex!!)
                    } else {
                        phoneNumber = phoneNumber + ", " + cursor?.getString(phoneNumberIndex!!)
                    }
                } while (cursor?.moveToNext()!!)
                mBinding.phoneText.setText(phoneNumber)
                Utils.log("phone " + phoneNumber)
            } else {
                Utils.log("no phone found")
            }
            cursor.close()

            /*After finding email Id we query list of email belonging in contact*/
            cursor = contentResolver.query(
                ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                arrayOf(ContactsContract.CommonDataKinds.Email.ADDRESS),
                "${ContactsContract.CommonDataKinds.Email.CONTACT_ID} = ?",
                arrayOf(contactId!!),
                null
            )

            /*process the query to get email Ids*/
            val emailAddressIndex: Int? = cursor?.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS)
            // Emails are joined the same way, and the field is refreshed after each row, so it
            // ends up holding the full list.
            val result =cursor?.moveToFirst()!!
            if(result) {
                val columnNames: Array<out String>? = cursor?.columnNames
                for (i in 0..columnNames?.size!!.minus(1)) {
                    Utils.log("column name : " + columnNames.get(i))
                }
                var emailAddress: String? = ""
                do {
                    if(TextUtils.isEmpty(emailAddress)) {
                        emailAddress = cursor?.getString(emailAddressIndex!!)
                    } else {
                        emailAddress = emailAddress + ", " + cursor?.getString(emailAddressIndex!!)
                    }
                    mBinding.emailText.setText(emailAddress)
                    Utils.log("email " + emailAddress)
                } while (cursor?.moveToNext()!!)
            } else {
                Utils.log("no phone found")
            }
            cursor.close()


        } else {
            Utils.log("data uri is null")
        }
    }

    fun validateDetails() : Boolean {
        if(TextUtils.isEmpty(mBinding.nameText.text)) {
            Toast.makeText(this, "enter name", Toast.LENGTH_SHORT).show()
            return false
        }
        // A date text still equal to the hint means no date has been picked or loaded yet.
        if(TextUtils.equals(mBinding.dobText.text, getString(R.string.dob_hint))) {
            Toast.makeText(this, "enter dob", Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    fun saveEvent() {
        if(validateDetails()) {
            val event: Event = Event()
            event.mEmail = mBinding.emailText.text.toString()
            event.mName = mBinding.nameText.text.toString()
            event.mPhone = mBinding.phoneText.text.toString()
            // The type is recovered by comparing the drop-down text with the localized strings.
            // Any other text, including text the user typed, becomes 2.
            if(TextUtils.equals(mBinding.eventType.text, getString(R.string.birthday))) {
                event.mType = 0
            } else if(TextUtils.equals(mBinding.eventType.text, getString(R.string.anniversary))) {
                event.mType = 1
            } else {
                event.mType = 2
            }
            event.mDate = mDay
            event.mMonth = mMonth
            event.mYear = mYear
            event.mHour = mReminderHour
            event.mMin = mReminderMin
            event.mReminderEnabled = mBinding.reminderOption.isChecked

            // The comparison defaults to 0 when the extras are absent. So for a new event, any
            // time other than 0:00 (including the default 9:00) sets mLastReminded to 0, as does
            // an edited event whose time changed.
            if(mReminderHour != intent.getIntExtra("hour", 0) || mReminderMin != intent.getIntExtra("min", 0)) {
                event.mLastReminded = 0
            }

            /*save event to store*/
            val store = DiaryStore(this)
            // When mId is empty, the event is stored under a fresh random UUID via addEvent.
            // Otherwise it keeps its id, copies days_left and years_completed from the extras,
            // stamps mLastModified with the current millis, and goes to updateEvent.
            if(TextUtils.isEmpty(mId)) {
                event.mId = UUID.randomUUID().toString()
                store.addEvent(event)
            } else {
                event.mId = mId
                event.mDaysLeft = intent?.getIntExtra("days_left", 0)
                event.mYearsCompleted = intent?.getIntExtra("years_completed", 0)
                event.mLastModified = System.currentTimeMillis()
                store.updateEvent(event)
            }
            // This local shadows the activity's intent. The result carries the saved event as
            // extras for the caller.
            val intent: Intent = Intent()
            intent.putExtras(event.toBundle())
            setResult(Activity.RESULT_OK, intent)
            Utils.log("event : " + event)
            finish()
        }
    }

    fun populateDropDown() {
        // These are the same three strings that checkForEditing sets and saveEvent compares
        // against.
        val items = arrayOf(getString(R.string.birthday), getString(R.string.anniversary), getString(R.string.other))
        val adapter: ArrayAdapter<String> = ArrayAdapter(this, R.layout.event_type_selector, items)
        mBinding.eventType.setAdapter(adapter)
    }

    fun showDatePicker() : Boolean {
        Utils.log("date picker...")
        // The dialog reopens at the last picked or loaded date rather than the date it was created
        // with in init.
        mDatePickerDialog?.updateDate(mYear, mMonth, mDay)
        mDatePickerDialog?.show()
        return true
    }

    fun showTimePicker() {
        mTimePickerDialog?.updateTime(mReminderHour, mReminderMin)
        mTimePickerDialog?.show()
    }

    /**
     * The month arrives zero-based and is stored unchanged, so saveEvent persists the zero-based
     * month.
     */
    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        mDay = dayOfMonth
        mYear = year
        mMonth = month
        val cal: Calendar = Calendar.getInstance()
        val sdf: SimpleDateFormat = SimpleDateFormat("dd MMM yyyy")
        cal.set(Calendar.YEAR, year)
        cal.set(Calendar.MONTH, month)
        cal.set(Calendar.DATE, dayOfMonth)
        mBinding.dobText.setText(sdf.format(cal.time))
    }

    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
        val cal: Calendar = Calendar.getInstance()
        val sdf: SimpleDateFormat = SimpleDateFormat("h:mm a")
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay)
        cal.set(Calendar.MINUTE, minute)
        mBinding.reminderTime.setText(sdf.format(cal.time))
        // The time is stored in 24-hour form even though it is displayed in 12-hour form.
        mReminderHour = hourOfDay
        mReminderMin = minute
    }
}

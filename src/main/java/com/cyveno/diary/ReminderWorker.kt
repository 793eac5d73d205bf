/*
 * Runs as a WorkManager job that posts at most one event reminder per calendar day. It loads
 * today's events, sorts them by reminding time, and joins the names of those with reminders
 * enabled into a comma-separated title. A notification opening EventsActivity is posted if
 * notifications are allowed. The time of the last run is kept under "last_event_reminder" in
 * "tos_prefs". The job always reports success.
 */
package com.cyveno.diary

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.util.Calendar
import java.util.Collections
import java.util.Random

class ReminderWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams){
    override fun doWork(): Result {
        loadTodaysEvents()
        return Result.success()
    }

    fun loadTodaysEvents() {
        val todaysDate = Calendar.getInstance()

        val store = DiaryStore(applicationContext)
        // Calendar.MONTH is zero-based and is passed to getEvents unchanged.
        val todaysEvents = store.getEvents(todaysDate.get(Calendar.MONTH), todaysDate.get(Calendar.DAY_OF_MONTH))
        Utils.log("No. of events today : ${todaysEvents.size}")

        val preferences = applicationContext.getSharedPreferences("tos_prefs", Context.MODE_PRIVATE)
        // A missing value gives the epoch, which never matches today, so the first run checks
        // events.
        val last = preferences.getLong("last_event_reminder", 0)
        val lastReminder = Calendar.getInstance()
        lastReminder.timeInMillis = last

        if(lastReminder.get(Calendar.YEAR) == todaysDate.get(Calendar.YEAR)
            && lastReminder.get(Calendar.MONTH) == todaysDate.get(Calendar.MONTH)
            && lastReminder.get(Calendar.DAY_OF_MONTH) == todaysDate.get(Calendar.DAY_OF_MONTH)
        ) {
            Utils.log("already reminded today")
        } else {
            if(todaysEvents.size > 0) {
                var eventsSummary = ""
                // Names are joined earliest first: enabled events at 9:00 "A" and 8:00 "B" give
                // "B, A".
                Collections.sort(todaysEvents, EventTimeComparator())
                todaysEvents.forEach {
                    if(it.mReminderEnabled) {
                        if(TextUtils.isEmpty(eventsSummary)) {
                            eventsSummary = it.mName
                        } else {
                            eventsSummary = eventsSummary + ", " + it.mName
                        }
                    }
                }
                if(!TextUtils.isEmpty(eventsSummary)) {
                    if(BaseActivity.canShowNotification(applicationContext)) {
                        sendNotification(applicationContext, eventsSummary)
                    }
                }
            }
        }
        // This is written on every run, even with no events or no notification. A later run on the
        // same day skips events added since.
        preferences.edit().putLong("last_event_reminder", System.currentTimeMillis()).apply()
    }

    fun sendNotification(context: Context, titles : String) {
        val intent = Intent(context, EventsActivity::class.java)
        // Request code 1 with FLAG_ONE_SHOT makes the intent usable once.
        val pending = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
        val subTitle = context.getString(R.string.diary_event)
        val icon = BitmapFactory.decodeResource(context.resources, R.drawable.event)
        val notification = NotificationCompat.Builder(context, Utils.DIARY_CHANNEL)
            .setContentTitle(titles)
            .setContentText(subTitle)
            .setSubText(subTitle)
            .setLargeIcon(icon)
            .setSmallIcon(R.drawable.app_icon)
            .setChannelId(Utils.DIARY_CHANNEL)
            .setContentIntent(pending)
            .setAutoCancel(true)
            .build()
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // A random id keeps a new notification from replacing an earlier one unless the ids happen
        // to match.
        notificationManager.notify(Random().nextInt(), notification)
    }

    inner class EventTimeComparator : Comparator<Event> {
        /**
         * Sorts ascending by mTodaysRemindingTime and treats a null on either side as equal.
         */
        override fun compare(e1: Event?, e2: Event?): Int {
            if(e1 != null && e2 != null) {
                if(e1.mTodaysRemindingTime > e2.mTodaysRemindingTime) {
                    return 1
                } else if(e1.mTodaysRemindingTime < e2.mTodaysRemindingTime) {
                    return -1
                } else {
                    return 0
                }
            } else {
                return 0
            }
        }
    }
}

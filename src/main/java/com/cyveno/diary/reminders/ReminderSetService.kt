/*
 * Builds and posts the day's event reminder from a short-lived foreground service. onStartCommand
 * shows a placeholder notification, then a Notifier task runs loadTodaysEvents off the main thread
 * and stops the service when it finishes. That method reads today's events and skips them if the
 * shared last_event_reminder time already falls on today. Otherwise it sorts them by reminding
 * time and posts one notification naming the reminder-enabled ones. DailyWakeupReceiver checks the
 * same preference key, so both keep to one reminder per day.
 */
package com.cyveno.diary.reminders

import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Build
import android.os.IBinder
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import com.cyveno.diary.DiaryStore
import com.cyveno.diary.Event
import com.cyveno.diary.EventsActivity
import com.cyveno.diary.R
import com.cyveno.diary.Utils
import java.util.Calendar
import java.util.Collections
import java.util.Comparator
import java.util.Random

class ReminderSetService : Service() {
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onDestroy() {
        Utils.log("reminder service stopped...")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            stopForeground(STOP_FOREGROUND_REMOVE)

        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val notification = NotificationCompat.Builder(this, Utils.DIARY_CHANNEL)
                .setContentTitle("Diary")
                .setContentText("Diary")
                .setSubText("Checking for events")
                .setSmallIcon(R.drawable.app_icon)
                .setChannelId(Utils.DIARY_CHANNEL)
                .setAutoCancel(true)
                .build()

        // Going foreground keeps the service running while the background task works. On Android N
        // and later, onDestroy removes this notification again.
        startForeground(1, notification)
        Notifier().execute()
        return super.onStartCommand(intent, flags, startId)
    }

    inner class Notifier : AsyncTask<Void, Void, Int>() {
        /**
         * This runs on a worker thread, so the store and preference reads stay off the main
         * thread. The returned 0 is not used.
         */
        override fun doInBackground(vararg params: Void?): Int? {
            loadTodaysEvents()
            return 0
        }

        override fun onPostExecute(result: Int?) {
            // onPostExecute runs on the main thread after loading completes, so the service ends
            // only once the notification has been sent or skipped.
            stopSelf()
            super.onPostExecute(result)
        }
    }

    fun loadTodaysEvents() {
        val currTime = Calendar.getInstance()
        val store = DiaryStore(this)

        // Only month and day of month are passed to the store, so the year of an event plays no
        // part in this lookup.
        val events = store.getEvents(currTime.get(Calendar.MONTH), currTime.get(Calendar.DAY_OF_MONTH))
        Utils.log("No. of events today : " + events.size)

        val sp = getSharedPreferences("tos_prefs", Context.MODE_PRIVATE)
        val timeInMillis = sp.getLong("last_event_reminder", 0)

        val lastTime = Calendar.getInstance()
        lastTime.setTimeInMillis(timeInMillis)

        if (lastTime.get(Calendar.YEAR) == currTime.get(Calendar.YEAR) &&
                lastTime.get(Calendar.MONTH) == currTime.get(Calendar.MONTH) &&
                lastTime.get(Calendar.DAY_OF_MONTH) == currTime.get(Calendar.DAY_OF_MONTH)
        ) {
            Utils.log("already reminded today")
        } else {
            if (events.size > 0) {
                Collections.sort(events, EventTimeComparator())
                var titles: String = ""
                // Disabled events are left out of the title. With A (enabled), B (disabled) and C
                // (enabled) in time order, the title becomes "A, C".
                events.forEach {
                    if (it.mReminderEnabled) {
                        if (TextUtils.isEmpty(titles)) {
                            titles = it.mName
                        } else {
                            titles += ", " + it.mName
                        }
                    }
                }

                // If no event has its reminder turned on, nothing is posted.
                if (!TextUtils.isEmpty(titles)) {
                    sendNotification(this@ReminderSetService, titles)
                }
            }
        }


        // This is written on every path, including the already-reminded and no-event cases, so
        // later checks on the same day do nothing.
        sp.edit().putLong("last_event_reminder", System.currentTimeMillis()).apply()
    }

    inner class EventTimeComparator : Comparator<Event> {
        /**
         * Orders events by mTodaysRemindingTime, earliest first. A null on either side counts as
         * equal.
         */
        override fun compare(a: Event?, b: Event?): Int {
            if (a != null && b != null) {
                if (a.mTodaysRemindingTime > b.mTodaysRemindingTime) {
                    return 1
                } else if (a.mTodaysRemindingTime < b.mTodaysRemindingTime) {
                    return -1
                }
            }
            return 0
        }
    }

    fun sendNotification(context: Context, titles: String) {
        val pendingIntent = PendingIntent.getActivity(context, 1, Intent(context, EventsActivity::class.java), PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)

        val message = context.getString(R.string.diary_event)
        val image = BitmapFactory.decodeResource(context.resources, R.drawable.event)
        var notification = NotificationCompat.Builder(context, Utils.DIARY_CHANNEL)
                .setContentTitle(titles)
                .setContentText(message)
                .setSubText(message)
                .setLargeIcon(image)
                .setSmallIcon(R.drawable.app_icon)
                .setChannelId(Utils.DIARY_CHANNEL)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build()

        // A random id gives each reminder its own notification instead of replacing an earlier
        // one.
        val notificationId = Random().nextInt()

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(notificationId, notification)
    }
}

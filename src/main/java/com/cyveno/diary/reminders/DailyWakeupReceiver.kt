/*
 * Runs a once-a-day reminder check and keeps re-arming it. Each broadcast compares the
 * last-reminder time stored in the tos_prefs preferences with today. If they fall on different
 * calendar days, it hands the work to ReminderWorker through WorkManager. Either way, it then
 * books itself as an alarm clock for shortly after the next midnight, but only while the store
 * reports reminder events.
 */
package com.cyveno.diary.reminders

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.cyveno.diary.DiaryStore
import com.cyveno.diary.ReminderDummyReceiver
import com.cyveno.diary.ReminderWorker
import com.cyveno.diary.Utils
import java.text.SimpleDateFormat
import java.util.Calendar

class DailyWakeupReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Utils.log("Reminder receiver...")

        val sp = context.getSharedPreferences("tos_prefs", Context.MODE_PRIVATE)
        // A missing key gives 0, the epoch, whose date never matches today, so the first run
        // always enqueues the worker.
        val timeInMillis = sp.getLong("last_event_reminder", 0)

        val lastTime = Calendar.getInstance()
        lastTime.setTimeInMillis(timeInMillis)

        val currTime = Calendar.getInstance()
        if (lastTime.get(Calendar.YEAR) == currTime.get(Calendar.YEAR) &&
                lastTime.get(Calendar.MONTH) == currTime.get(Calendar.MONTH) &&
                lastTime.get(Calendar.DAY_OF_MONTH) == currTime.get(Calendar.DAY_OF_MONTH)) {
            // already notified today. wait till tomorrow
        } else {
            val work = OneTimeWorkRequest.Builder(ReminderWorker::class.java).build()
            val wm = WorkManager.getInstance(context)
            wm.enqueue(work)
        }

        // This runs on both branches, so a day that was already handled still books tomorrow's
        // check.
        scheduleNextAlarm(context)
    }

    fun scheduleNextAlarm(context: Context) {
        val store = DiaryStore(context)
        if (store.hasReminderEvents() > 0) {
            val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // next check shortly after midnight tomorrow
            val cal = Calendar.getInstance()
            cal.set(Calendar.HOUR_OF_DAY, 0)
            cal.set(Calendar.MINUTE, 1)
            // Hour and minute are set before a day is added, so at 22:30 on the 14th this gives
            // 00:01 on the 15th. Seconds and milliseconds keep their current values.
            cal.add(Calendar.DATE, 1)

            val pintent = PendingIntent.getBroadcast(context, 1, Intent(context, DailyWakeupReceiver::class.java), PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)

            // Request code 1 with the same Intent matches any earlier alarm set here, so
            // cancelling first leaves at most one pending wake-up.
            am.cancel(pintent)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // From Android 12 the alarm is skipped when exact alarms aren't allowed, and
                // because the old one was just cancelled, no next check is then booked.
                if (am.canScheduleExactAlarms()) {
                    val upcomingPendingIntent = PendingIntent.getBroadcast(context, 0, Intent(context, ReminderDummyReceiver::class.java), PendingIntent.FLAG_IMMUTABLE)
                    val acInfo = AlarmManager.AlarmClockInfo(cal.getTimeInMillis(), upcomingPendingIntent)
                    am.setAlarmClock(acInfo, pintent)
                }
            } else {
                val upcomingPendingIntent = PendingIntent.getBroadcast(context, 0, Intent(context, ReminderDummyReceiver::class.java), PendingIntent.FLAG_IMMUTABLE)
                val acInfo = AlarmManager.AlarmClockInfo(cal.getTimeInMillis(), upcomingPendingIntent)
                am.setAlarmClock(acInfo, pintent)
            }

            Utils.log("next check at : " + SimpleDateFormat("h:mm a dd MMM yyyy").format(cal.time))
        }
    }
}

/*
 * Checks the daily event reminder: the wake-up broadcast, the notification ReminderWorker posts,
 * and the next alarm it schedules. Setup starts a WorkManager whose work runs on the calling
 * thread and makes AsyncTasks run at once. It also grants notification and exact-alarm permission,
 * so the broadcast, the notification and the rearmed alarm all happen within the test. Events are
 * stored straight into DiaryStore with a date whose day and month match the day under test. One
 * test moves the default time zone to a day that lasts 25 hours to check where the next wake-up
 * falls.
 */
package com.cyveno.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.cyveno.diary.reminders.DailyWakeupReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The daily reminder: the wake-up broadcast, ReminderWorker's notification and the next alarm. */
@RunWith(RobolectricTestRunner.class)
public class EventReminderTest {
    /**
     * The Robolectric application, used as the context for every store, manager and broadcast
     * here.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() {
        DiaryActivityTest.acceptTerms();
        EventsTest.startWorkManager();
        // Runs each AsyncTask inline, so loaders finish before the next line of the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The person allowed notifications and exact alarms.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    /**
     * Builds an event of type 0 at 9:00 on the given day and month, 30 years earlier, with id and
     * name both set to name.
     */
    private static Event event(String name, Calendar date, boolean reminder) {
        Event event = new Event();
        event.mId = name;
        event.mName = name;
        event.mType = 0;
        event.mDate = date.get(Calendar.DATE);
        event.mMonth = date.get(Calendar.MONTH);
        event.mYear = date.get(Calendar.YEAR) - 30;
        event.mHour = 9;
        event.mMin = 0;
        event.mReminderEnabled = reminder;
        return event;
    }

    @Test
    public void wakeUpPostsOneNotificationForTodaysRemindersAndRearms() {
        Calendar today = Calendar.getInstance();
        Calendar tomorrow = (Calendar) today.clone();
        tomorrow.add(Calendar.DATE, 1);
        DiaryStore store = new DiaryStore(app);
        // Only Anna both falls today and has its reminder on; Ben has it off and Cara is tomorrow.
        store.addEvent(event("Anna", today, true));
        store.addEvent(event("Ben", today, false));
        store.addEvent(event("Cara", tomorrow, true));

        // Opening the events screen sends the wake-up broadcast.
        EventsTest.openEvents();
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        // Exactly one notification means the off reminder and the future date were both skipped.
        assertEquals(1, posted.size());
        assertEquals("Anna", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Utils.DIARY_CHANNEL, posted.get(0).getChannelId());

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Calendar next = Calendar.getInstance();
        // The alarm the wake-up rearmed is the next scheduled one, and it falls on the start of
        // tomorrow.
        next.setTimeInMillis(shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(tomorrow.get(Calendar.DATE), next.get(Calendar.DATE));
        assertEquals(0, next.get(Calendar.HOUR_OF_DAY));

        // A second wake-up the same day reminds no more.
        app.sendBroadcast(new Intent(app, DailyWakeupReceiver.class));
        EventsTest.idle();
        // The count is still 1, so today's reminder was not posted a second time.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void nextWakeUpOnTheDaySummerTimeEndsIsAfterMidnight() {
        new DiaryStore(app).addEvent(event("Anna", Calendar.getInstance(), true));
        // A zone where it is now about noon of the day its summer time ends (at 2:00): a 25-hour day.
        long day = 24 * 3600000L;
        // floorMod(-now, day) is the time until the next UTC midnight; subtracting half a day
        // gives an offset where local time is now noon. If it is 06:00 UTC, that is 18 h minus 12
        // h, an offset of +6 h, so local time is 12:00.
        int offset = (int) (Math.floorMod(-System.currentTimeMillis(), day) - day / 2);
        Calendar today = Calendar.getInstance(new SimpleTimeZone(offset, "noon"));
        // Summer time starts on the 1st of the month six months ahead and ends today on the exact
        // date (day of week 0), both at 2:00 local time. Its default saving of one hour makes
        // today 25 hours long.
        TimeZone zone = new SimpleTimeZone(offset, "summer ends today", (today.get(Calendar.MONTH) + 6) % 12, 1, 0,
                7200000, today.get(Calendar.MONTH), today.get(Calendar.DATE), 0, 7200000);
        TimeZone before = TimeZone.getDefault();
        // The default zone is swapped, so Calendar.getInstance inside the receiver and in the
        // checks below all use this zone.
        TimeZone.setDefault(zone);
        try {
            new DailyWakeupReceiver().scheduleNextAlarm(app);
            AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
            Calendar next = Calendar.getInstance();
            next.setTimeInMillis(shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());
            // The expected wake-up is midnight at the start of tomorrow in the new zone, not an
            // hour before or after it.
            today.add(Calendar.DATE, 1);
            assertEquals(today.get(Calendar.DATE), next.get(Calendar.DATE));
            assertEquals(0, next.get(Calendar.HOUR_OF_DAY));
        } finally {
            // Restores the zone, so later tests in the same JVM see the usual default.
            TimeZone.setDefault(before);
        }
    }

    @Test
    public void reminderSwitchWithTheChannelBlockedOffersTheSettings() {
        EventsActivity events = EventsTest.openEvents();
        // Blocking the channel after the events screen has opened imitates the person turning it
        // off in the settings.
        notifications.getNotificationChannel(Utils.DIARY_CHANNEL).setImportance(NotificationManager.IMPORTANCE_NONE);
        events.findViewById(R.id.add_event_button).performClick();
        AddEventActivity add = EventsTest.next(events, AddEventActivity.class);

        // Turning the reminder on while its channel is blocked should show a dialog instead of
        // simply switching it.
        add.mBinding.reminderOption.performClick();
        EventsTest.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(add.getString(R.string.notification_disabled),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}

/*
 * Drives the events screens the way a person would, starting from the main screen's events item.
 * Static helpers used by other tests too build each started activity from the intent the previous
 * one started. They hand finished results back to the caller and idle the main looper after each
 * step. Tests add events through the add screen's name, phone and date picker, then read the list
 * rows, the details screen and the stored events. A test content provider stands in for the
 * system's contacts, so the contact picker can fill in a name, phones and emails.
 */
package com.cyveno.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The events screens, opened from the main screen's events item. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    /**
     * Each test starts with the terms accepted and a WorkManager bound to this test's application.
     */
    @Before
    public void setUp() {
        DiaryActivityTest.acceptTerms();
        startWorkManager();
        // Loader and other AsyncTasks finish before the main looper goes on.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * The WorkManager the manifest's start-up provider makes, for this test's app (the JVM keeps
     * WorkManager's singleton from test to test); its work runs on the calling thread.
     */
    static void startWorkManager() {
        // Both the work executor and the task executor run work inline, so scheduled work is done
        // by the time the call that enqueued it returns.
        Configuration configuration = new Configuration.Builder()
                .setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        // The delegate replaces the singleton WorkManager.getInstance returns, which a previous
        // test's application would otherwise still own.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(RuntimeEnvironment.getApplication(), configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts what the activity started last, as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes and removes the started intent, failing if it is for a different activity than
        // expected.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T started = Robolectric.buildActivity(type, intent).setup().get();
        // Idling lets the new activity's queued loader and layout work finish before the test
        // reads it.
        idle();
        return started;
    }

    /** Hands a finished activity's result back to the one that started it. */
    static void finishTo(Activity finished, Activity caller) {
        // Passing a result only makes sense once the activity has called finish.
        assertTrue(finished.isFinishing());
        // Calls the caller's onActivityResult with the original request, the code and the data set
        // by the finished activity.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        idle();
    }

    static EventsActivity openEvents() {
        DiaryActivity main = Robolectric.buildActivity(DiaryActivity.class).setup().get();
        // The events item on the main screen starts EventsActivity; next builds that screen and
        // checks it is the one started.
        main.findViewById(R.id.diary_menu_events).performClick();
        return next(main, EventsActivity.class);
    }

    static void pickDate(AddEventActivity add, Calendar date) {
        add.findViewById(R.id.dob_text).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker gets the calendar's year, month and day, then OK applies them to the add
        // screen.
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Adds an event through the add screen and returns to the list. */
    static void addEvent(EventsActivity events, String name, String phone, Calendar date, boolean reminder) {
        events.findViewById(R.id.add_event_button).performClick();
        AddEventActivity add = next(events, AddEventActivity.class);
        add.mBinding.nameText.setText(name);
        add.mBinding.phoneText.setText(phone);
        pickDate(add, date);
        // setChecked sets the switch directly, unlike performClick in EventReminderTest.
        add.mBinding.reminderOption.setChecked(reminder);
        // Saving finishes the add screen, and finishTo passes its result to the list so the list
        // reloads.
        add.mBinding.saveEvent.performClick();
        finishTo(add, events);
    }

    static Calendar yearsBefore(Calendar day, int years) {
        // Cloning keeps the caller's calendar unchanged.
        Calendar date = (Calendar) day.clone();
        date.add(Calendar.YEAR, -years);
        return date;
    }

    static List<View> rows(EventsActivity events) {
        // Only rows the RecyclerView has laid out are children, so a short screen could hide some
        // events.
        RecyclerView list = events.findViewById(R.id.eventsList);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    @Config(qualifiers = "h900dp")
    public void listOrdersEventsWithDaysToGoAndCompletedYears() {
        EventsActivity events = openEvents();
        assertEquals(View.VISIBLE, events.findViewById(R.id.no_events).getVisibility());

        Calendar today = Calendar.getInstance();
        Calendar nextMonth = (Calendar) today.clone();
        nextMonth.add(Calendar.MONTH, 1);
        // Adding a month and then a day puts this anniversary a month and a day ahead of today.
        nextMonth.add(Calendar.DATE, 1);
        Calendar lastMonth = (Calendar) today.clone();
        lastMonth.add(Calendar.MONTH, -1);
        // Events are added out of order, so the checks below test the list's own sorting: today
        // first, then next month, then last month.
        addEvent(events, "Last month", "", yearsBefore(lastMonth, 10), false);
        addEvent(events, "Next month", "", yearsBefore(nextMonth, 20), false);
        addEvent(events, "Today", "", yearsBefore(today, 30), false);

        assertEquals(View.GONE, events.findViewById(R.id.no_events).getVisibility());
        List<View> rows = rows(events);
        assertEquals(3, rows.size());
        assertEquals("Today", text(rows.get(0), R.id.title));
        assertEquals(events.getString(R.string.birthday_today), text(rows.get(0), R.id.days_to_go));
        // Thirty years to the day have passed, so the count is the full 30.
        assertEquals("Completed 30 years", text(rows.get(0), R.id.completed));
        assertEquals("Next month", text(rows.get(1), R.id.title));
        LocalDate now = LocalDate.now();
        // The expected count is today's days up to one month and one day ahead, computed with the
        // same date arithmetic.
        assertEquals("" + ChronoUnit.DAYS.between(now, now.plusMonths(1).plusDays(1)), text(rows.get(1), R.id.days_to_go));
        // Born 20 years before a date that has not come yet this year, so only 19 years are
        // complete.
        assertEquals("Completed 19 years", text(rows.get(1), R.id.completed));
        assertEquals("Last month", text(rows.get(2), R.id.title));
        // Last month's anniversary has passed, so the days run to the same date next year.
        assertEquals("" + ChronoUnit.DAYS.between(now, now.minusMonths(1).plusYears(1)),
                text(rows.get(2), R.id.days_to_go));
        assertEquals("Completed 10 years", text(rows.get(2), R.id.completed));
    }

    @Test
    public void reloadChangesTheRowsOnlyOnTheUiThread() {
        EventsActivity events = openEvents();
        addEvent(events, "Jon", "", yearsBefore(Calendar.getInstance(), 40), false);
        DiaryStore store = new DiaryStore(events);
        // The event is removed behind the screen's back, so only a reload can change what the list
        // shows.
        store.deleteEvent(store.getAllEvents(null).get(0).mId);

        // The reload's background half runs here; the list still shows its row meanwhile.
        events.startLoader();
        RecyclerView list = events.findViewById(R.id.eventsList);
        assertEquals(1, list.getAdapter().getItemCount());
        idle();
        // The new empty result reaches the adapter only once the main looper runs.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /** Answers the contact picker's queries as the system's contacts provider would. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A lookup of the contact itself returns a single row with just the display name.
            if (uri.toString().startsWith(ContactsContract.Contacts.CONTENT_URI.toString())) {
                MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.Contacts.DISPLAY_NAME});
                cursor.addRow(new Object[] {"Mara Lind"});
                return cursor;
            }
            // Other queries get rows in the requested projection with one value each: phones for
            // the phone URI, emails for anything else.
            MatrixCursor cursor = new MatrixCursor(projection);
            boolean phones = uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            // Only contact id 7, passed as the first selection argument, has numbers and
            // addresses; any other id gets an empty cursor.
            if ("7".equals(args[0])) {
                cursor.addRow(new Object[] {phones ? "+49 151 1234567" : "mara@example.com"});
                cursor.addRow(new Object[] {phones ? "030 1234567" : "lind@example.com"});
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void addRefusesAnEmptyNameAndTakesAContact() {
        EventsActivity events = openEvents();
        events.findViewById(R.id.add_event_button).performClick();
        AddEventActivity add = next(events, AddEventActivity.class);

        // The name is checked before the date, so an empty form reports the name first.
        add.mBinding.saveEvent.performClick();
        assertEquals("enter name", ShadowToast.getTextOfLatestToast());
        add.mBinding.nameText.setText("Mara");
        add.mBinding.saveEvent.performClick();
        assertEquals("enter dob", ShadowToast.getTextOfLatestToast());
        // Neither failed save closes the add screen.
        assertFalse(add.isFinishing());

        // Contact queries made from now on go to the test provider above.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        shadowOf(add).clickMenuItem(R.id.menu_contact);
        Intent pick = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returns contact 7 as the picker's result, which makes the add screen query the provider.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals("Mara Lind", add.mBinding.nameText.getText().toString());
        // The two phone rows and the two email rows are each joined with a comma and a space.
        assertEquals("+49 151 1234567, 030 1234567", add.mBinding.phoneText.getText().toString());
        assertEquals("mara@example.com, lind@example.com", add.mBinding.emailText.getText().toString());

        // Choosing anniversary as the type is stored as type 1.
        add.mBinding.eventType.setText(add.getString(R.string.anniversary));
        Calendar date = yearsBefore(Calendar.getInstance(), 5);
        pickDate(add, date);
        add.mBinding.saveEvent.performClick();
        finishTo(add, events);

        Event saved = new DiaryStore(events).getAllEvents(null).get(0);
        assertEquals("Mara Lind", saved.mName);
        assertEquals(Integer.valueOf(1), saved.mType);
        // The stored year is the year chosen in the date picker, five years back.
        assertEquals(Integer.valueOf(date.get(Calendar.YEAR)), saved.mYear);
        assertEquals("Mara Lind", text(rows(events).get(0), R.id.title));
    }

    static EventDetailsActivity openDetails(EventsActivity events) {
        // Clicking the first row's root view opens that event's details.
        rows(events).get(0).findViewById(R.id.root).performClick();
        return next(events, EventDetailsActivity.class);
    }

    @Test
    public void detailsShowTheEventWithCallWhatsAppAndMail() {
        EventsActivity events = openEvents();
        // The phone field holds two numbers separated by a comma, and the details screen shows one
        // contact row for each.
        addEvent(events, "Jon", "+4915112345,0301234", yearsBefore(Calendar.getInstance(), 40), true);
        EventDetailsActivity details = openDetails(events);

        assertEquals("Jon", details.mBinding.eventTitle.getText().toString());
        assertEquals("Completed 40 years", details.mBinding.completed.getText().toString());
        assertEquals(View.VISIBLE, details.mBinding.reminderTimeSet.getVisibility());
        View mobile = details.mBinding.contactHolder.getChildAt(0);
        View landline = details.mBinding.contactHolder.getChildAt(1);
        assertEquals(2, details.mBinding.contactHolder.getChildCount());
        // Only the first number offers WhatsApp; the second only offers a call.
        assertEquals(View.VISIBLE, mobile.findViewById(R.id.whatsapp).getVisibility());
        assertEquals(View.GONE, landline.findViewById(R.id.whatsapp).getVisibility());
        landline.findViewById(R.id.call).performClick();
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The call button dials the landline's number without starting the call.
        assertEquals("tel:0301234", dial.getData().toString());
    }

    @Test
    public void editChangesTheName() {
        EventsActivity events = openEvents();
        addEvent(events, "Jon", "", yearsBefore(Calendar.getInstance(), 40), false);
        EventDetailsActivity details = openDetails(events);

        shadowOf(details).clickMenuItem(R.id.menu_edit);
        AddEventActivity edit = next(details, AddEventActivity.class);
        assertEquals("Jon", edit.mBinding.nameText.getText().toString());
        edit.mBinding.nameText.setText("Jonas");
        edit.mBinding.saveEvent.performClick();
        // The edit result reaches the open details screen, which shows the new name at once.
        finishTo(edit, details);
        assertEquals("Jonas", details.mBinding.eventTitle.getText().toString());

        // The home button finishes the details screen, and finishTo lets the list reload.
        shadowOf(details).clickMenuItem(android.R.id.home);
        finishTo(details, events);
        assertEquals("Jonas", text(rows(events).get(0), R.id.title));
        // Still one stored event: editing replaced the record instead of adding a second.
        assertEquals(1, new DiaryStore(events).getAllEvents(null).size());
    }

    @Test
    public void deleteAsksAndRemovesTheEvent() {
        EventsActivity events = openEvents();
        addEvent(events, "Jon", "", yearsBefore(Calendar.getInstance(), 40), false);
        EventDetailsActivity details = openDetails(events);

        shadowOf(details).clickMenuItem(R.id.menu_delete);
        idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The delete menu only asks; the details screen stays open until the dialog is answered.
        assertFalse(details.isFinishing());
        // button1 is the dialog's positive button, which confirms the deletion.
        confirm.findViewById(android.R.id.button1).performClick();
        idle();
        finishTo(details, events);

        assertEquals(0, new DiaryStore(events).getAllEvents(null).size());
        // The empty-list notice is back once the list has reloaded with no events.
        assertEquals(View.VISIBLE, events.findViewById(R.id.no_events).getVisibility());
    }
}

/*
 * Checks that the content provider declared in the manifest answers the queries another app makes
 * against the diary data. The test writes two diary pages through the editor, stores an event, and
 * creates an empty attachment file. It then registers the provider under its authority and queries
 * the DailyRecord, Events and Image paths through a ContentResolver. An unknown path must give a
 * null cursor. An Image lookup whose selection climbs out of the attachments folder must give a
 * null column.
 */
package com.cyveno.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DiaryProviderTest {
    /**
     * Every query in this test appends a table or lookup name to this base URI.
     */
    private static final String BASE = "content://com.cyveno.diary.DiaryProvider/";

    /**
     * Types into the page the view pager currently shows, focusing the editor first as a person
     * tapping it would.
     */
    private static void type(DiaryActivity activity, String text) {
        DiaryPage page = DiaryActivityTest.currentPage(activity);
        page.getEditor().requestFocus();
        page.getEditor().setText(text);
    }

    @Test
    public void answersTheCompanionAppsQueries() throws Exception {
        DiaryActivityTest.acceptTerms();
        DiaryActivity activity = Robolectric.buildActivity(DiaryActivity.class).setup().get();
        type(activity, "Today's entry");
        // Moving the pager one item back without animation lets the second text land on a
        // different page from the first.
        activity.mBinding.diaryViewpager.setCurrentItem(activity.mBinding.diaryViewpager.getCurrentItem() - 1, false);
        type(activity, "Yesterday's entry");
        Event event = new Event();
        event.mId = "e1";
        event.mName = "Anna's birthday";
        // The event goes straight into the store; only the reading side goes through the provider.
        new DiaryStore(activity).addEvent(event);
        File attachments = new File(activity.getFilesDir(), "attachments");
        attachments.mkdirs();
        // An empty file is enough, since only the URI the provider builds for it is checked.
        new File(attachments, "photo.jpg").createNewFile();

        // As the system does: the provider the manifest declares for the authority.
        ProviderInfo info = activity.getPackageManager().resolveContentProvider("com.cyveno.diary.DiaryProvider", 0);
        // Creates and attaches the resolved provider class, so the resolver routes BASE queries to
        // it.
        Robolectric.setupContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class), info.authority);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // A set compares the page texts without depending on the order the provider returns rows.
        Set<String> texts = new HashSet<>();
        try (Cursor c = resolver.query(Uri.parse(BASE + "DailyRecord"), null, null, null, null)) {
            while (c.moveToNext()) texts.add(c.getString(c.getColumnIndex("pageContent")));
        }
        assertEquals(Set.of("Today's entry", "Yesterday's entry"), texts);
        try (Cursor c = resolver.query(Uri.parse(BASE + "Events"), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Anna's birthday", c.getString(c.getColumnIndex("name")));
        }
        // An unrecognised path yields no cursor at all rather than an empty one.
        assertNull(resolver.query(Uri.parse(BASE + "Unknown"), null, null, null, null));

        // For Image, the selection argument carries the attachment file name, and column 0 holds
        // the URI to it.
        try (Cursor c = resolver.query(Uri.parse(BASE + "Image"), null, "photo.jpg", null, null)) {
            c.moveToFirst();
            assertEquals("content://com.cyveno.diary/attachments/photo.jpg", c.getString(0));
        }
        // A name that walks up out of attachments into the database folder yields a null URI
        // rather than a path to that file.
        try (Cursor c = resolver.query(Uri.parse(BASE + "Image"), null, "../databases/diarystore", null, null)) {
            c.moveToFirst();
            assertNull(c.getString(0));
        }
    }
}

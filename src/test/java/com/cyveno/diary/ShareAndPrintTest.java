/*
 * These tests run the diary's share menu end to end under Robolectric. Entries are stored directly
 * through DiaryStore, the diary is started, a share item is chosen, and then the resulting PDF,
 * the print preview's HTML, or the print job is checked. PDFs are read back with PDFBox, both as
 * extracted text and as raw page content streams. The shared helpers follow the app's flow: share
 * opens the popup and fires an item, chooseEntries runs the selector activity and feeds its result
 * back, and enterTitle fills the title dialog. Each helper idles the main looper afterwards, so
 * dialogs and started activities exist before they are inspected. The last test calls PdfFactory
 * directly.
 */
package com.cyveno.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.provider.OpenableColumns;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareAndPrintTest {

    @Before
    public void setUp() {
        DiaryActivityTest.acceptTerms();
        // External storage is reported as mounted for any code that checks it before writing
        // files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static void idle() {
        // Posted work, such as showing a dialog or delivering a result, runs on the main looper
        // only when the looper is idled here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stores an entry for the day daysAgo before today, as the diary does. */
    private static void storeEntry(int daysAgo, String content, String attachment) {
        Calendar c = Calendar.getInstance(Locale.getDefault());
        // A negative offset moves back across month and year ends; on the first day of a year,
        // daysAgo 1 gives the last day of the year before.
        c.add(Calendar.DAY_OF_YEAR, -daysAgo);
        // All date fields come from one Calendar, so day, weekday, month and day of year agree;
        // the month is zero-based, as Calendar gives it.
        new DiaryStore(RuntimeEnvironment.getApplication()).persist(new DiaryRecord(content, c.get(Calendar.DATE),
                c.get(Calendar.DAY_OF_WEEK), c.get(Calendar.MONTH), c.get(Calendar.YEAR),
                c.get(Calendar.DAY_OF_YEAR), attachment, ""));
    }

    private static DiaryActivity startDiary() {
        DiaryActivity activity = Robolectric.buildActivity(DiaryActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Taps the share icon and the item of the share menu. */
    private static void share(DiaryActivity activity, int itemId) {
        activity.findViewById(R.id.diary_menu_item_share).performClick();
        // The share icon's popup is the latest one shown, and performIdentifierAction fires its
        // item as a tap would.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        popup.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    private static Dialog frontDialog() {
        // The test fails here unless the most recent dialog is still on screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Types the title into the share dialog and taps its button. */
    private static void enterTitle(String title) {
        Dialog dialog = frontDialog();
        ((EditText) dialog.findViewById(R.id.diary_share_page_title_field)).setText(title);
        dialog.findViewById(R.id.diary_pdf_create_done).performClick();
        idle();
    }

    private static String savedPath() {
        // This is the path shown in the dialog that appears once the PDF has been written.
        return ((TextView) frontDialog().findViewById(R.id.diary_pdf_saved_path)).getText().toString();
    }

    /** In the entry chooser the activity started, ticks the entries with these texts and taps done. */
    private static void chooseEntries(DiaryActivity activity, String... contents) {
        // The selector is built from the intent the diary started, and its result is passed back
        // by hand through receiveResult further down.
        Intent request = shadowOf(activity).getNextStartedActivity();
        DiaryRecordSelectorActivity selector =
                Robolectric.buildActivity(DiaryRecordSelectorActivity.class, request).setup().get();
        ListView list = selector.findViewById(R.id.diary_all_records_listview);
        for (String content : contents) {
            // Row 0 is skipped, and rows are matched by their record's content; every matching row
            // is clicked, so repeated content ticks each row that has it.
            for (int i = 1; i < list.getCount(); i++) {
                if (((DiaryRecord) list.getItemAtPosition(i)).mContent.equals(content)) {
                    list.performItemClick(null, i, 0);
                }
            }
        }
        selector.findViewById(R.id.done).performClick();
        // Done must finish the selector, otherwise no result is passed back.
        assertTrue(selector.isFinishing());
        shadowOf(activity).receiveResult(request, shadowOf(selector).getResultCode(),
                shadowOf(selector).getResultIntent());
        idle();
    }

    private static String oneLine(String text) {
        // Extracted PDF text breaks where the layout wraps; collapsing whitespace lets a phrase
        // match across a break, so "the lake\nin" becomes "the lake in".
        return text.replaceAll("\\s+", " ");
    }

    @Test
    public void todaysEntryWithAPhotoIsSharedAsAPdf() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The entry stores only the name lake.jpg, and the photo file is written under
        // files/attachments beside it.
        File attachments = new File(context.getFilesDir(), "attachments");
        attachments.mkdirs();
        Bitmap photo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(40, 120, 200));
        try (FileOutputStream out = new FileOutputStream(new File(attachments, "lake.jpg"))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Both lines of the entry are asserted separately below, so the newline between them must
        // not lose either line.
        storeEntry(0, "We walked around the lake in the morning.\nIn the evening it rained and we read.", "lake.jpg");

        DiaryActivity activity = startDiary();
        share(activity, R.id.share_day_pdf);
        enterTitle("Lake day");

        File pdf = new File(savedPath());
        assertTrue(pdf.exists());
        // The PDF must be written into the app's files/share directory.
        assertEquals(new File(context.getFilesDir(), "share"), pdf.getParentFile());
        Calendar today = Calendar.getInstance();
        // The date is built as the PDF is expected to print it: the month name from the zero-based
        // month, then the day and the year, joined by dashes.
        String date = DiaryActivity.getMonth(today.get(Calendar.MONTH)) + "-" + today.get(Calendar.DATE) + "-"
                + today.get(Calendar.YEAR);
        try (PDDocument doc = Loader.loadPDF(pdf)) {
            String text = oneLine(new PDFTextStripper().getText(doc));
            assertTrue(text, text.contains("Lake day"));
            assertTrue(text, text.contains(date));
            assertTrue(text, text.contains("We walked around the lake in the morning."));
            assertTrue(text, text.contains("In the evening it rained and we read."));
            // Image XObjects are counted over every page; exactly one means the photo was embedded
            // once.
            int images = 0;
            for (PDPage page : doc.getPages()) {
                for (COSName name : page.getResources().getXObjectNames()) {
                    if (page.getResources().getXObject(name) instanceof PDImageXObject) images++;
                }
            }
            assertEquals(1, images);
        }

        // The e-mail button must start ACTION_SEND with a content URI; querying that URI checks
        // the provider reports the PDF's own name and byte size.
        frontDialog().findViewById(R.id.diary_pdf_email).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        Uri stream = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        try (Cursor file = context.getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals(pdf.getName(), file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(pdf.length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void anEntryLongEnoughForThreePagesMakesThreePagesInOrder() throws Exception {
        StringBuilder text = new StringBuilder();
        // 150 short lines, "Paragraph 1 of a long day." up to "Paragraph 150 …", are expected to
        // fill exactly three pages.
        for (int i = 1; i <= 150; i++) {
            text.append("Paragraph ").append(i).append(" of a long day.\n");
        }
        storeEntry(1, text.toString(), "");

        DiaryActivity activity = startDiary();
        share(activity, R.id.share_entries_pdf);
        // No title is entered on this path; the saved-path dialog is expected directly after the
        // choice.
        chooseEntries(activity, text.toString());

        try (PDDocument doc = Loader.loadPDF(new File(savedPath()))) {
            assertEquals(3, doc.getNumberOfPages());
            List<Integer> numbers = new ArrayList<>();
            // Each page is extracted alone and must yield at least one number; read in order, the
            // numbers must run 1 to 150, so none is lost, repeated or out of order across page
            // breaks.
            for (int page = 1; page <= 3; page++) {
                PDFTextStripper stripper = new PDFTextStripper();
                stripper.setStartPage(page);
                stripper.setEndPage(page);
                // The trailing space makes the match take the whole number up to the space that
                // follows it.
                Matcher m = Pattern.compile("Paragraph (\\d+) ").matcher(stripper.getText(doc));
                int before = numbers.size();
                while (m.find()) numbers.add(Integer.parseInt(m.group(1)));
                assertTrue("page " + page + " is empty", numbers.size() > before);
            }
            for (int i = 0; i < numbers.size(); i++) {
                assertEquals(i + 1, (int) numbers.get(i));
            }
            assertEquals(150, numbers.size());
        }
    }

    @Test
    public void twoOfThreeChosenEntriesArePreviewedAndSentToPrint() {
        // Three entries are stored on consecutive days, and only the first and third are chosen,
        // so the middle one must be left out of the preview.
        storeEntry(3, "First: the market", "");
        storeEntry(2, "Second: the quiet day", "");
        storeEntry(1, "Third: the concert", "");

        DiaryActivity activity = startDiary();
        share(activity, R.id.share_entries_print);
        chooseEntries(activity, "First: the market", "Third: the concert");
        enterTitle("Spring");

        // Printing goes through PdfActivity, which shows the chosen entries as HTML in a WebView;
        // the shadow records the data last loaded.
        Intent print = shadowOf(activity).getNextStartedActivity();
        assertEquals(PdfActivity.class.getName(), print.getComponent().getClassName());
        PdfActivity preview = Robolectric.buildActivity(PdfActivity.class, print).setup().get();
        WebView webView = preview.findViewById(R.id.tos_web_view);
        String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Spring"));
        assertTrue(html.contains("First: the market"));
        assertTrue(html.contains("Third: the concert"));
        assertFalse(html.contains("Second: the quiet day"));

        // The system print service, which takes the job the print manager hands on; on a device
        // the activity's print manager is bound to the activity, here it is bound by hand.
        final List<Object[]> jobs = new ArrayList<>();
        PrintManager printManager = (PrintManager) preview.getSystemService(Context.PRINT_SERVICE);
        ReflectionHelpers.setField(printManager, "mContext", preview);
        Class<?> service = ReflectionHelpers.loadClass(getClass().getClassLoader(), "android.print.IPrintManager");
        ReflectionHelpers.setField(printManager, "mService", Proxy.newProxyInstance(service.getClassLoader(),
                new Class<?>[] {service}, (proxy, method, args) -> {
                    if (method.getName().equals("print")) jobs.add(args);
                    return null;
                }));

        // The WebView engine, which the host lacks, makes the print adapter of the page.
        final PrintDocumentAdapter pageAdapter = new PrintDocumentAdapter() {
            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                    CancellationSignal cancel, LayoutResultCallback callback, Bundle extras) {
            }

            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancel,
                    WriteResultCallback callback) {
            }
        };
        // The real provider is kept, and every call except createPrintDocumentAdapter is forwarded
        // to it, so the WebView keeps working.
        final Object engine = ReflectionHelpers.getField(webView, "mProvider");
        Class<?> provider = ReflectionHelpers.loadClass(getClass().getClassLoader(), "android.webkit.WebViewProvider");
        ReflectionHelpers.setField(webView, "mProvider", Proxy.newProxyInstance(provider.getClassLoader(),
                new Class<?>[] {provider}, (proxy, method, args) ->
                        method.getName().equals("createPrintDocumentAdapter") ? pageAdapter : method.invoke(engine, args)));

        // No page really loads here, so onPageFinished is called by hand; only afterwards is the
        // generate button expected to be enabled.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, null);
        idle();
        assertTrue(preview.findViewById(R.id.generate_pdf).isEnabled());
        preview.findViewById(R.id.generate_pdf).performClick();
        // One click must produce exactly one print job, named "Diary PDF Output".
        assertEquals(1, jobs.size());
        assertEquals("Diary PDF Output", jobs.get(0)[0]);
        assertNotNull(jobs.get(0)[1]);
        // The job's document adapter must be the very adapter the WebView made for the page.
        assertSame(pageAdapter, ReflectionHelpers.getField(jobs.get(0)[1], "mDocumentAdapter"));
    }

    private static String contents(PDPage page) throws Exception {
        // ISO-8859-1 maps each byte to one character, so binary data in the content stream cannot
        // break the regex matching.
        return new String(page.getContents().readAllBytes(), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void aLongTitleAndTwoLargePhotosStayOnTheirPagesInShape() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // One landscape photo with a 2:1 ratio and one portrait photo with a 0.75 ratio.
        int[][] sizes = {{800, 400}, {600, 800}};
        ArrayList<String> photos = new ArrayList<>();
        for (int[] size : sizes) {
            File file = new File(context.getFilesDir(), size[0] + "x" + size[1] + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            photos.add(file.getAbsolutePath());
        }
        // createPDF takes a title, the entry text and the photo paths, and returns the written
        // file's path.
        String path = new PdfFactory().createPDF(context, "Our long summer holiday by the sea with the whole family",
                "A day.", photos);

        try (PDDocument doc = Loader.loadPDF(new File(path))) {
            // Each "1 0 0 1 x y Tm" sets where text starts; x must not be negative, so the long
            // title starts inside the page.
            Matcher text = Pattern.compile("1 0 0 1 (\\S+) \\S+ Tm").matcher(contents(doc.getPage(0)));
            while (text.find()) assertTrue(text.group(), Float.parseFloat(text.group(1)) >= 0);
            // Images are drawn with a "w 0 0 h x y cm" matrix; both are expected on the second
            // page, in the order given.
            Matcher image = Pattern.compile("(\\S+) 0 0 (\\S+) (\\S+) (\\S+) cm").matcher(contents(doc.getPage(1)));
            for (int[] size : sizes) {
                assertTrue(image.find());
                float w = Float.parseFloat(image.group(1)), h = Float.parseFloat(image.group(2));
                float x = Float.parseFloat(image.group(3)), y = Float.parseFloat(image.group(4));
                // The page is A4, 595 by 842 points; each image must fit horizontally and stay
                // below the top edge (its lower edge is not checked).
                assertTrue(image.group(), x >= 0 && x + w <= 595 && y + h <= 842);
                // The aspect ratio must be kept within 0.02; for the first photo, w/h must be 2.0
                // give or take 0.02.
                assertEquals(image.group(), (float) size[0] / size[1], w / h, 0.02f);
            }
        }
    }
}

/*
 * Exercises the drawing screen opened from the main diary screen, with native graphics so bitmaps
 * hold real pixels. The main test picks a colour from the palette dialog, draws a horizontal
 * stroke and saves it. It then checks the PNG on disk and the page's drawing indicator, reopens
 * the canvas to see the stroke again, and deletes it. handBack forwards each result to the main
 * screen, since Robolectric does not deliver it. The second test starts the canvas on an
 * unreadable file and checks that a new stroke is saved over it.
 */
package com.cyveno.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiaryCanvasActivityTest {

    private static DiaryCanvasActivity openCanvas(DiaryActivity diary) {
        // The draw button must start the canvas for a result with REQUEST_DRAWING.
        diary.findViewById(R.id.diary_menu_item_draw).performClick();
        ShadowActivity.IntentForResult started = shadowOf(diary).getNextStartedActivityForResult();
        assertEquals(DiaryActivity.REQUEST_DRAWING, started.requestCode);
        DiaryCanvasActivity canvas = Robolectric.buildActivity(DiaryCanvasActivity.class, started.intent)
                .setup().get();
        // Idles so work the canvas posted during setup has run before the test touches it.
        shadowOf(Looper.getMainLooper()).idle();
        return canvas;
    }

    private static void handBack(DiaryCanvasActivity canvas, DiaryActivity diary) {
        shadowOf(Looper.getMainLooper()).idle();
        // The done or delete click must already have finished the canvas before its result is
        // forwarded.
        assertTrue(canvas.isFinishing());
        shadowOf(diary).receiveResult(canvas.getIntent(), shadowOf(canvas).getResultCode(),
                shadowOf(canvas).getResultIntent());
    }

    private static void touch(View view, int action, float x, float y) {
        // Arguments are downTime, eventTime, action, x, y and metaState; both times are zero, so
        // only action and position matter.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static DiaryRecord todaysRecord(DiaryActivity diary) {
        // Builds today's record id from the pager's current position the way the main screen does,
        // then scans all stored records.
        String today = DiaryActivity.getRecordId(diary.getCalendarForPosition(
                diary.mBinding.diaryViewpager.getCurrentItem()));
        for (DiaryRecord record : new DiaryStore(diary).getRecords(null)) {
            if (record.mRecordId.equals(today)) return record;
        }
        // Null when no stored record matches today.
        return null;
    }

    @Test
    public void strokeInPickedColourIsSavedOnTodayShownAgainAndDeleted() {
        DiaryActivityTest.acceptTerms();
        DiaryActivity diary = Robolectric.buildActivity(DiaryActivity.class).setup().get();
        DiaryPage page = DiaryActivityTest.currentPage(diary);

        DiaryCanvasActivity canvas = openCanvas(diary);
        canvas.findViewById(R.id.color_wheel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View palette = ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        // Touches at 87.5% of the width and 62.5% of the height; for a 400×200 palette that is
        // (350, 125).
        touch(palette, MotionEvent.ACTION_DOWN, palette.getWidth() * 0.875f, palette.getHeight() * 0.625f);
        touch(palette, MotionEvent.ACTION_UP, palette.getWidth() * 0.875f, palette.getHeight() * 0.625f);
        int colour = canvas.mCanvas.getColor();
        // The picked colour must differ from red, which the second test shows is the colour used
        // when none is picked.
        assertNotEquals(Color.RED, colour);
        // Picking a colour also closes the palette dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        touch(canvas.mCanvas, MotionEvent.ACTION_DOWN, 20, 100);
        // One stroke along y = 100 from x = 20 to x = 200, with a MOVE every 20 px (nine moves, x
        // = 40 to 200).
        for (int x = 40; x <= 200; x += 20) touch(canvas.mCanvas, MotionEvent.ACTION_MOVE, x, 100);
        touch(canvas.mCanvas, MotionEvent.ACTION_UP, 200, 100);
        canvas.findViewById(R.id.paint_done).performClick();
        handBack(canvas, diary);

        String name = todaysRecord(diary).mDrawingFile;
        assertTrue(name, name.endsWith(".png"));
        File file = new File(diary.getFilesDir(), "attachments/" + name);
        Bitmap saved = BitmapFactory.decodeFile(file.getAbsolutePath());
        // (100, 100) lies on the stroke and holds the picked colour; (100, 150), 50 px below, is
        // 0, fully transparent, so no background was saved.
        assertEquals(colour, saved.getPixel(100, 100));
        assertEquals(0, saved.getPixel(100, 150));
        assertEquals(View.VISIBLE, page.findViewById(R.id.diary_page_drawing_indicator).getVisibility());

        canvas = openCanvas(diary);
        // Renders the reopened canvas view into an ARGB_8888 bitmap of its own size to check that
        // the saved stroke was loaded.
        Bitmap shown = Bitmap.createBitmap(canvas.mCanvas.getWidth(), canvas.mCanvas.getHeight(),
                Bitmap.Config.ARGB_8888);
        canvas.mCanvas.draw(new Canvas(shown));
        assertEquals(colour, shown.getPixel(100, 100));

        canvas.findViewById(R.id.delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        handBack(canvas, diary);
        // Deleting leaves an empty drawing name on the record, removes the file and hides the
        // page's indicator.
        assertEquals("", todaysRecord(diary).mDrawingFile);
        assertFalse(file.exists());
        assertEquals(View.GONE, page.findViewById(R.id.diary_page_drawing_indicator).getVisibility());
    }

    @Test
    public void aPreviousDrawingThatCannotBeReadGivesABlankCanvasToDrawOn() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "attachments/broken.png");
        file.getParentFile().mkdirs();
        // Three bytes that decode as no image, so loading the previous drawing fails.
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DiaryCanvasActivity.class)
                .putExtra("prvs_drawing_file", "broken.png");
        DiaryCanvasActivity canvas = Robolectric.buildActivity(DiaryCanvasActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        touch(canvas.mCanvas, MotionEvent.ACTION_DOWN, 20, 100);
        touch(canvas.mCanvas, MotionEvent.ACTION_MOVE, 200, 100);
        touch(canvas.mCanvas, MotionEvent.ACTION_UP, 200, 100);
        canvas.findViewById(R.id.paint_done).performClick();
        // The new stroke is saved under the same name, in red because no colour was picked.
        assertEquals(Color.RED, BitmapFactory.decodeFile(file.getAbsolutePath()).getPixel(100, 100));
    }
}

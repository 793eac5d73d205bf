package com.cyveno.diary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start under Robolectric, the host: opens the launcher activity that the manifest names,
 * follows the activities the app starts as the system would, taps the views named in
 * -Dtaps=id1,id2 (one after another, following what each tap starts; a view of the dialog in
 * front, of the screen, or an item of the pop-up menu shown last; id@N touches the view at N% of
 * its width, as on a seek bar; id=text types the text into the view, id=yyyy-mm-dd sets a date
 * picker), prints the texts of the screen in front and saves it, with the dialog in front if one
 * shows, as target/screen.png. AsyncTask work runs on a background thread until done whenever
 * the host idles. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private final List<ActivityController<? extends Activity>> running = new ArrayList<>();
    private static final PausedExecutorService BACKGROUND = new PausedExecutorService();

    @Test
    public void start() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(BACKGROUND);
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launch, 0);
        String name = found.isEmpty() ? DiaryActivity.class.getName() : found.get(0).activityInfo.name;
        Activity front = open(new Intent(launch).setComponent(new ComponentName(context, name)));
        String taps = System.getProperty("taps", "");
        for (String tap : taps.split(",")) {
            if (tap.trim().isEmpty()) continue;
            String[] set = tap.trim().split("=", 2);
            String[] at = set[0].split("@");
            int id = context.getResources().getIdentifier(at[0], "id", context.getPackageName());
            Dialog dialog = ShadowDialog.getLatestDialog();
            View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
            if (view == null) view = front.findViewById(id);
            PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
            if (view != null && set.length > 1) {
                enter(view, set[1]);
            } else if (view != null && at.length > 1) {
                touch(view, Integer.parseInt(at[1]) / 100f);
            } else if (view != null) {
                view.performClick();
            } else if (popup != null && popup.getMenu().findItem(id) != null) {
                popup.getMenu().performIdentifierAction(id, 0);
            } else {
                System.out.println("not on screen: " + tap);
            }
            System.out.println("tap " + tap);
            idle();
            front = follow(front);
        }
        System.out.println("screen: " + front.getClass().getName());
        printTexts(front.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            printTexts(dialog.getWindow().getDecorView(), "  ");
        }
        View root = front.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.translate((root.getWidth() - window.getWidth()) / 2f,
                    (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        File out = new File("target/screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("saved " + out.getAbsolutePath());
    }

    private Activity open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        running.add(controller);
        idle();
        return follow(controller.get());
    }

    /** Starts what the front activity started, or falls back to the one below when it finished. */
    private Activity follow(Activity front) throws Exception {
        Intent next = shadowOf(front.getApplication()).getNextStartedActivity();
        if (next != null && next.getComponent() != null
                && next.getComponent().getPackageName().equals(front.getPackageName())) {
            return open(next);
        }
        if (next != null) {
            System.out.println("started outside the app: " + next);
        }
        while (front.isFinishing() && running.size() > 1) {
            running.remove(running.size() - 1);
            front = running.get(running.size() - 1).get();
        }
        return front;
    }

    private static void idle() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (BACKGROUND.runAll() > 0);
    }

    /** Types text into a text view, or sets a date picker to yyyy-mm-dd. */
    private static void enter(View view, String value) {
        if (view instanceof DatePicker) {
            String[] ymd = value.split("-");
            ((DatePicker) view).updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1,
                    Integer.parseInt(ymd[2]));
        } else {
            view.requestFocus();
            ((TextView) view).setText(value);
        }
    }

    /** A finger down and up at the fraction of the view's width between its paddings. */
    private static void touch(View view, float fraction) {
        float x = view.getPaddingLeft()
                + fraction * (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight());
        float y = view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) System.out.println(indent + text);
            else if (hint != null && hint.length() > 0) System.out.println(indent + "[" + hint + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i), indent);
        }
    }
}

package com.cyveno.diary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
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
import org.robolectric.shadows.ShadowActivity;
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
 * front, of the screen, or an item of the pop-up menu shown last), prints the texts of the
 * screen in front and saves it as target/screen.png. Run: mvn -q test -Dtest=StartApp
 * A tap id@fx/fy touches the view at that fraction of its width and height instead of clicking
 * it, and id@fx/fy>fx/fy drags the finger from one point to the other; android:id names a
 * framework id (android:content is the content of the dialog in front). An activity started for
 * a result hands its result to the one below when it finishes. id@N touches the view at N% of
 * its width (a seek bar); id=text types the text into the view, id=yyyy-mm-dd sets a date picker.
 * AsyncTask work runs on a background thread until done whenever the host idles.
 * The manifest's content providers start first, as in a new process. -Dprefs=file:key=value,...
 * stores settings before the start (e.g. a stand-in server's address). A tap BACK presses the back
 * key; HOME leaves the app (the front activity pauses and stops), lets the work that starts run
 * until all is quiet, and comes back to it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private final List<ActivityController<? extends Activity>> running = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    /** The intents as the app started them (before an implicit one was resolved). */
    private final List<Intent> startedIntents = new ArrayList<>();
    private static final PausedExecutorService BACKGROUND = new PausedExecutorService();

    @Test
    public void start() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(BACKGROUND);
        android.content.Context context = RuntimeEnvironment.getApplication();
        setPrefs(context, System.getProperty("prefs", ""));
        startProviders(context);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launch, 0);
        String name = found.isEmpty() ? DiaryActivity.class.getName() : found.get(0).activityInfo.name;
        Activity front = open(new Intent(launch).setComponent(new ComponentName(context, name)), -1);
        String taps = System.getProperty("taps", "");
        for (String tap : taps.split(",")) {
            if (tap.trim().isEmpty()) continue;
            if (tap.trim().equals("BACK") || tap.trim().equals("HOME")) {
                front = tap.trim().equals("BACK") ? back(front) : leaveAndComeBack();
                System.out.println("tap " + tap);
                continue;
            }
            String[] set = tap.trim().split("=", 2);
            String[] at = set[0].split("@");
            String[] idName = at[0].split(":");
            int id = idName.length > 1
                    ? context.getResources().getIdentifier(idName[1], "id", idName[0])
                    : context.getResources().getIdentifier(at[0], "id", context.getPackageName());
            Dialog dialog = ShadowDialog.getLatestDialog();
            View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
            if (view == null) view = front.findViewById(id);
            PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
            if (view != null && set.length > 1) {
                enter(view, set[1]);
            } else if (view != null && at.length > 1) {
                touch(view, at[1].contains("/") ? at[1] : Integer.parseInt(at[1]) / 100f + "/0.5");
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
        Canvas screen = new Canvas(bitmap);
        root.draw(screen);
        if (dialog != null && dialog.isShowing()) {
            View dialogRoot = dialog.getWindow().getDecorView();
            screen.translate((root.getWidth() - dialogRoot.getWidth()) / 2f,
                    (root.getHeight() - dialogRoot.getHeight()) / 2f);
            dialogRoot.draw(screen);
        }
        File out = new File("target/screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("saved " + out.getAbsolutePath());
    }

    private Activity open(Intent intent, int requestCode) throws Exception {
        return open(intent, requestCode, null);
    }

    private Activity open(Intent intent, int requestCode, Intent started) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        running.add(controller);
        requestCodes.add(requestCode);
        startedIntents.add(started != null ? started : intent);
        idle();
        return follow(controller.get());
    }

    /** Starts what the front activity started, or falls back to the one below when it finished. */
    private Activity follow(Activity front) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(front).getNextStartedActivityForResult();
        Intent next = started != null ? started.intent : null;
        if (next != null && next.getComponent() == null) {
            ResolveInfo resolved = front.getPackageManager().resolveActivity(next, 0);
            if (resolved != null && resolved.activityInfo.packageName.equals(front.getPackageName())) {
                return open(new Intent(next).setComponent(new ComponentName(resolved.activityInfo.packageName,
                        resolved.activityInfo.name)), started.requestCode, next);
            }
        }
        if (next != null && next.getComponent() != null
                && next.getComponent().getPackageName().equals(front.getPackageName())) {
            return open(next, started.requestCode);
        }
        if (next != null) {
            System.out.println("started outside the app: " + next);
        }
        while (front.isFinishing() && running.size() > 1) {
            running.remove(running.size() - 1).pause().stop().destroy();
            int requestCode = requestCodes.remove(requestCodes.size() - 1);
            Intent startedIntent = startedIntents.remove(startedIntents.size() - 1);
            Activity finished = front;
            front = running.get(running.size() - 1).get();
            if (requestCode >= 0) {
                shadowOf(front).receiveResult(startedIntent, shadowOf(finished).getResultCode(),
                        shadowOf(finished).getResultIntent());
                idle();
                return follow(front);
            }
        }
        return front;
    }

    private Activity back(Activity front) throws Exception {
        front.onBackPressed();
        idle();
        return follow(front);
    }

    private Activity leaveAndComeBack() throws Exception {
        ActivityController<? extends Activity> controller = running.get(running.size() - 1);
        controller.pause().stop();
        settle();
        controller.restart().resume();
        idle();
        return follow(controller.get());
    }

    /** Idles until nothing has run for two seconds, so work that other threads hand over runs. */
    private static void settle() throws InterruptedException {
        for (int quiet = 0, round = 0; quiet < 20 && round < 1200; round++) {
            boolean ran = !shadowOf(Looper.getMainLooper()).isIdle();
            ran |= BACKGROUND.runAll() > 0;
            shadowOf(Looper.getMainLooper()).idle();
            quiet = ran ? 0 : quiet + 1;
            Thread.sleep(100);
        }
    }

    private static void setPrefs(Context context, String prefs) {
        for (String pref : prefs.split(",")) {
            if (pref.trim().isEmpty()) continue;
            String[] fileAndSetting = pref.trim().split(":", 2);
            String[] keyAndValue = fileAndSetting[1].split("=", 2);
            context.getSharedPreferences(fileAndSetting[0], Context.MODE_PRIVATE).edit()
                    .putString(keyAndValue[0], keyAndValue[1]).commit();
        }
    }

    @SuppressWarnings("unchecked")
    private static void startProviders(Context context) throws Exception {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_PROVIDERS);
        if (info.providers == null) return;
        for (ProviderInfo provider : info.providers) {
            Robolectric.setupContentProvider((Class<ContentProvider>) Class.forName(provider.name), provider.authority);
        }
    }

    /** "fx/fy" touches the view there; "fx/fy>fx/fy" drags from the first point to the second. */
    private static void touch(View view, String points) {
        String[] ends = points.split(">");
        float[] from = point(view, ends[0]);
        float[] to = point(view, ends[ends.length - 1]);
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE,
                    from[0] + (to[0] - from[0]) * step / 10, from[1] + (to[1] - from[1]) * step / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, to[0], to[1], 0));
    }

    private static float[] point(View view, String fraction) {
        String[] xy = fraction.split("/");
        return new float[] {Float.parseFloat(xy[0]) * view.getWidth(), Float.parseFloat(xy[1]) * view.getHeight()};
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

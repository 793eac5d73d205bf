package com.cyveno.diary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start under Robolectric, the host: opens the launcher activity that the manifest names,
 * follows the activities the app starts as the system would, taps the views named in
 * -Dtaps=id1,id2 (one after another, following what each tap starts; a view of the dialog in
 * front, of the screen, or an item of the pop-up menu shown last; id=text types text into a text
 * field, id:N taps row N of a list), hands a finished activity's result back to the one that
 * started it for a result, prints the texts of the screen in front and saves it, with the
 * dialog in front if any, as target/screen.png. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private final List<ActivityController<? extends Activity>> running = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();

    @Test
    public void start() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // As on a device, the storage is mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launch, 0);
        String name = found.isEmpty() ? DiaryActivity.class.getName() : found.get(0).activityInfo.name;
        Activity front = open(new Intent(launch).setComponent(new ComponentName(context, name)), -1);
        String taps = System.getProperty("taps", "");
        for (String tap : taps.split(",")) {
            if (tap.trim().isEmpty()) continue;
            String idName = tap.trim();
            String text = null;
            int row = -1;
            if (idName.contains("=")) {
                text = idName.substring(idName.indexOf('=') + 1);
                idName = idName.substring(0, idName.indexOf('='));
            } else if (idName.contains(":")) {
                row = Integer.parseInt(idName.substring(idName.indexOf(':') + 1));
                idName = idName.substring(0, idName.indexOf(':'));
            }
            int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
            Dialog dialog = ShadowDialog.getLatestDialog();
            View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
            if (view == null) view = front.findViewById(id);
            PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
            if (view instanceof TextView && text != null) {
                view.requestFocus();
                ((TextView) view).setText(text);
            } else if (view instanceof AdapterView && row >= 0) {
                ((AdapterView<?>) view).performItemClick(null, row, 0);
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
        // Drawables shown as they are once their state animations (a check box ticking) have ended.
        root.jumpDrawablesToCurrentState();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            // The dialog's window over the dimmed screen, as a device shows it.
            View window = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        File out = new File("target/screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("saved " + out.getAbsolutePath());
    }

    private Activity open(Intent intent, int requestCode) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        running.add(controller);
        requestCodes.add(requestCode);
        idle();
        return follow(controller.get());
    }

    /** Starts what the front activity started, or falls back to the one below when it finished. */
    private Activity follow(Activity front) throws Exception {
        Intent next = shadowOf(front.getApplication()).getNextStartedActivity();
        ShadowActivity.IntentForResult forResult = shadowOf(front).getNextStartedActivityForResult();
        if (next != null && next.getComponent() != null
                && next.getComponent().getPackageName().equals(front.getPackageName())) {
            return open(next, forResult != null ? forResult.requestCode : -1);
        }
        if (next != null) {
            System.out.println("started outside the app: " + next);
        }
        while (front.isFinishing() && running.size() > 1) {
            Activity finished = running.remove(running.size() - 1).get();
            int requestCode = requestCodes.remove(requestCodes.size() - 1);
            front = running.get(running.size() - 1).get();
            if (requestCode >= 0) {
                shadowOf(front).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                        shadowOf(finished).getResultIntent());
                idle();
                return follow(front);
            }
        }
        return front;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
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

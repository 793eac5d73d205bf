package com.cyveno.diary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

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
 * A tap id=text types text into that field (id=@file: the last word of that file, as a key mailed
 * to the outbox); restart closes the app and opens it again; wait lets work in the background
 * (network) end; finger touches the fingerprint sensor. The device has an enrolled fingerprint
 * with -Dfingerprint=true; -Dtos_prefs=key=value,... sets the app's settings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private final List<ActivityController<? extends Activity>> running = new ArrayList<>();

    @Test
    public void start() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        ShadowFingerprintManager fingerprints = Shadow.extract(context.getSystemService(FingerprintManager.class));
        if (Boolean.getBoolean("fingerprint")) {
            fingerprints.setIsHardwareDetected(true);
            fingerprints.setDefaultFingerprints(1);
        }
        for (String setting : System.getProperty("tos_prefs", "").split(",")) {
            if (!setting.contains("=")) continue;
            context.getSharedPreferences("tos_prefs", 0).edit().putString(
                    setting.substring(0, setting.indexOf('=')), setting.substring(setting.indexOf('=') + 1)).commit();
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launch, 0);
        String name = found.isEmpty() ? DiaryActivity.class.getName() : found.get(0).activityInfo.name;
        Activity front = open(new Intent(launch).setComponent(new ComponentName(context, name)));
        String taps = System.getProperty("taps", "");
        for (String tap : taps.split(",")) {
            if (tap.trim().isEmpty()) continue;
            if (tap.trim().equals("restart")) {
                for (ActivityController<? extends Activity> controller : running) {
                    if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
                }
                running.clear();
                System.out.println("tap restart");
                front = open(new Intent(launch).setComponent(new ComponentName(context, name)));
                continue;
            }
            if (tap.trim().equals("wait") || tap.trim().equals("finger")) {
                for (int i = 0; i < 20 && tap.trim().equals("wait"); i++) {
                    Thread.sleep(100);
                    idle();
                }
                if (tap.trim().equals("finger")) fingerprints.authenticationSucceeds();
                System.out.println("tap " + tap);
                idle();
                front = follow(front);
                continue;
            }
            String text = tap.contains("=") ? tap.substring(tap.indexOf('=') + 1) : null;
            if (text != null) tap = tap.substring(0, tap.indexOf('='));
            if (text != null && text.startsWith("@")) {
                String[] words = new String(java.nio.file.Files.readAllBytes(new File(text.substring(1)).toPath())).trim().split("\\s+");
                text = words[words.length - 1];
            }
            int id = context.getResources().getIdentifier(tap.trim(), "id", context.getPackageName());
            Dialog dialog = ShadowDialog.getLatestDialog();
            View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
            if (view == null) view = front.findViewById(id);
            PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
            if (view != null && text != null) {
                ((TextView) view).setText(text);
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
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        printTexts(front.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            printTexts(dialog.getWindow().getDecorView(), "  ");
        }
        View root = front.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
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
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) System.out.println(indent + text);
            else if (hint != null && hint.length() > 0) System.out.println(indent + "[" + hint + "]");
            if (((TextView) view).getError() != null) System.out.println(indent + "error: " + ((TextView) view).getError());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i), indent);
        }
    }
}

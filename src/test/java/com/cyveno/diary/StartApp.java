package com.cyveno.diary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.net.Uri;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's start under Robolectric, the host: opens the launcher activity that the manifest names,
 * follows the activities the app starts as the system would, taps the views named in
 * -Dtaps=id1,id2 (one after another, following what each tap starts; a view of the dialog in
 * front, of the screen, or an item of the pop-up menu shown last), prints the texts of the
 * screen in front and saves it as target/screen.png (a dialog in front as target/dialog.png).
 * An activity that finishes hands its result to the one below; -Dallow=true allows the
 * permissions the app asks for and -Dpick=path1,path2 answers the image picker with those files.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private final List<ActivityController<? extends Activity>> running = new ArrayList<>();
    private final Set<Activity> startedForResult = new HashSet<>();

    @Test
    public void start() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launch, 0);
        String name = found.isEmpty() ? DiaryActivity.class.getName() : found.get(0).activityInfo.name;
        // The device has a back camera that records in high quality.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
                ShadowCamcorderProfile.createProfile(0, 0, 2, 1000000, 30, 1280, 720, 3, 96000, 44100, 2, 2));
        Activity front = open(new Intent(launch).setComponent(new ComponentName(context, name)), false);
        String taps = System.getProperty("taps", "");
        for (String tap : taps.split(",")) {
            if (tap.trim().isEmpty()) continue;
            int id = context.getResources().getIdentifier(tap.trim(), "id", context.getPackageName());
            if (id == 0) id = context.getResources().getIdentifier(tap.trim(), "id", "android");
            Dialog dialog = ShadowDialog.getLatestDialog();
            View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
            if (view == null) view = front.findViewById(id);
            PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
            if (view != null) {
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
        root.draw(new Canvas(bitmap));
        File out = new File("target/screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("saved " + out.getAbsolutePath());
        if (dialog != null && dialog.isShowing()) {
            View dialogRoot = dialog.getWindow().getDecorView();
            Bitmap dialogBitmap = Bitmap.createBitmap(Math.max(dialogRoot.getWidth(), 1),
                    Math.max(dialogRoot.getHeight(), 1), Bitmap.Config.ARGB_8888);
            dialogRoot.draw(new Canvas(dialogBitmap));
            File dialogOut = new File("target/dialog.png");
            try (FileOutputStream stream = new FileOutputStream(dialogOut)) {
                dialogBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("saved " + dialogOut.getAbsolutePath());
        }
    }

    private Activity open(Intent intent, boolean forResult) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        running.add(controller);
        if (forResult) startedForResult.add(controller.get());
        idle();
        return follow(controller.get());
    }

    /** Starts what the front activity started, or falls back to the one below when it finished. */
    private Activity follow(Activity front) throws Exception {
        Intent next = shadowOf(front.getApplication()).getNextStartedActivity();
        ShadowActivity.IntentForResult forResult = next != null ? shadowOf(front).getNextStartedActivityForResult() : null;
        if (next != null && next.getComponent() != null
                && next.getComponent().getPackageName().equals(front.getPackageName())) {
            return open(next, forResult != null && forResult.intent.filterEquals(next));
        }
        if (next != null) {
            System.out.println("started outside the app: " + next);
            if (answer(front, next)) return follow(front);
        }
        while (front.isFinishing() && running.size() > 1) {
            Activity finished = front;
            running.remove(running.size() - 1);
            front = running.get(running.size() - 1).get();
            if (startedForResult.remove(finished)) {
                shadowOf(front).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                        shadowOf(finished).getResultIntent());
                idle();
            }
        }
        return front;
    }

    /**
     * Answers what the app started outside itself, as the system would: the permission dialog
     * with "Allow" when -Dallow=true, and the image picker with the files of -Dpick=path1,path2.
     */
    private boolean answer(Activity front, Intent request) {
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(request.getAction()) && Boolean.getBoolean("allow")) {
            ShadowActivity.PermissionsRequest asked = shadowOf(front).getLastRequestedPermission();
            shadowOf(front.getApplication()).grantPermissions(asked.requestedPermissions);
            System.out.println("allowed " + String.join(",", asked.requestedPermissions));
            front.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[asked.requestedPermissions.length]);
        } else if (Intent.ACTION_GET_CONTENT.equals(request.getAction()) && !System.getProperty("pick", "").isEmpty()) {
            Intent result = new Intent();
            for (String path : System.getProperty("pick").split(",")) {
                Uri uri = Uri.parse("content://com.android.providers.media.documents/document/"
                        + Uri.encode(new File(path).getName()));
                shadowOf(front.getContentResolver()).registerInputStreamSupplier(uri, () -> {
                    try {
                        return new FileInputStream(path);
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                });
                if (result.getClipData() == null) result.setClipData(ClipData.newRawUri("", uri));
                else result.getClipData().addItem(new ClipData.Item(uri));
            }
            System.out.println("picked " + System.getProperty("pick"));
            shadowOf(front).receiveResult(request, Activity.RESULT_OK, result);
        } else {
            return false;
        }
        idle();
        return true;
    }

    /** Runs the main thread's work, waiting a little for what background threads post back to it. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idle();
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

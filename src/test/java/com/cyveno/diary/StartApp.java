package com.cyveno.diary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.net.Uri;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.provider.MediaStore;
import android.hardware.Camera;
import android.hardware.fingerprint.FingerprintManager;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cyveno.diary.sync.DropboxSyncTask;

import org.robolectric.RuntimeEnvironment;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;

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
 * AsyncTask work runs on a background thread until done whenever the host idles. A tap may be an
 * android id such as button1 (a dialog's positive button); back presses Back. The device's
 * storage is mounted, and the user allows each permission the app asks for. Items of the
 * screen's options menu are tapped by id too; id:N taps row N of a list. The manifest's content
 * providers start first. The device has a back camera; -Dpick=path1,path2 answers the image
 * picker with those files. id=@file types the last word of that file (a key mailed to the
 * outbox); restart closes the app and opens it again; wait lets background (network) work end;
 * finger touches the fingerprint sensor. -Dfingerprint=true enrolls a fingerprint, and
 * -Dtos_prefs=key=value,... sets the app's settings. home leaves the app (the front activity
 * pauses and stops), lets the work that starts run until all is quiet, and comes back to it.
 * Of several views with one id the one on screen is tapped (the page shown), and a drag's scroll
 * settles before the next tap; id:N taps a RecyclerView's row as a finger would. An activity is
 * paused while another covers it and resumed when in front again. Files handed to other apps are
 * copied to target/, and the browser of a Dropbox login page asks the dropbox_server setting's
 * server and hands its redirect back to the app. A tap on a disabled view does nothing. A page
 * given to a WebView finishes loading once (its client's onPageFinished; nothing is drawn). The
 * camera app writes the first file of -Dpick where the app asked, and -Dvideo=path is the clip the
 * camera records: the recorder's file holds it when the recording stops.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = StartApp.Recording.class)
public class StartApp {
    private final List<ActivityController<? extends Activity>> running = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    /** The intents as the app started them (before an implicit one was resolved). */
    private final List<Intent> startedIntents = new ArrayList<>();
    private static final PausedExecutorService BACKGROUND = new PausedExecutorService();
    private final Set<ShadowActivity.PermissionsRequest> answered = new HashSet<>();
    private final Set<List<Object>> finishedLoads = new HashSet<>();

    @Test
    public void start() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(BACKGROUND);
        android.content.Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launch, 0);
        String name = found.isEmpty() ? DiaryActivity.class.getName() : found.get(0).activityInfo.name;
        // As the system does when the app's process starts: the manifest's content providers.
        ProviderInfo[] providers = context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
            @SuppressWarnings("unchecked")
            Class<? extends ContentProvider> type = (Class<? extends ContentProvider>) Class.forName(provider.name);
            Robolectric.buildContentProvider(type).create(provider);
        }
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
        // The device has a back camera that records in high quality.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
                ShadowCamcorderProfile.createProfile(0, 0, 2, 1000000, 30, 1280, 720, 3, 96000, 44100, 2, 2));
        Activity front = open(new Intent(launch).setComponent(new ComponentName(context, name)), -1);
        String taps = System.getProperty("taps", "");
        for (String tap : taps.split(",")) {
            if (tap.trim().isEmpty()) continue;
            if (tap.trim().equals("restart")) {
                for (ActivityController<? extends Activity> controller : running) {
                    if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
                }
                running.clear();
                requestCodes.clear();
                startedIntents.clear();
                System.out.println("tap restart");
                front = open(new Intent(launch).setComponent(new ComponentName(context, name)), -1);
                continue;
            }
            if (tap.trim().equals("home")) {
                front = leaveAndComeBack();
                System.out.println("tap home");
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
            if (tap.trim().equals("back")) {
                pressBack(front);
                System.out.println("tap back");
                idle();
                front = follow(front);
                continue;
            }
            String[] set = tap.trim().split("=", 2);
            if (set.length > 1 && set[1].startsWith("@")) { // the last word of a file: a mailed key
                String[] words = new String(Files.readAllBytes(new File(set[1].substring(1)).toPath())).trim().split("\\s+");
                set[1] = words[words.length - 1];
            }
            String[] at = set[0].split("@");
            String[] idName = at[0].split(":");
            int row = idName.length > 1 && idName[1].matches("\\d+") ? Integer.parseInt(idName[1]) : -1;
            int id = idName.length > 1 && row < 0
                    ? context.getResources().getIdentifier(idName[1], "id", idName[0])
                    : context.getResources().getIdentifier(idName[0], "id", context.getPackageName());
            if (id == 0) id = context.getResources().getIdentifier(at[0], "id", "android");
            Dialog dialog = ShadowDialog.getLatestDialog();
            View view = dialog != null && dialog.isShowing() ? shown(dialog.getWindow().getDecorView(), id) : null;
            if (view == null) view = shown(front.getWindow().getDecorView(), id);
            PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
            if (view != null && !view.isEnabled()) {
                System.out.println("disabled: " + tap); // a finger on it does nothing
            } else if (view instanceof AdapterView && row >= 0) {
                ((AdapterView<?>) view).performItemClick(null, row, 0);
            } else if (view instanceof RecyclerView && row >= 0) {
                ((RecyclerView) view).scrollToPosition(row);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                RecyclerView.ViewHolder holder = ((RecyclerView) view).findViewHolderForAdapterPosition(row);
                View listening = holder == null ? null : listening(holder.itemView);
                if (listening != null) listening.performClick();
                else System.out.println("no row " + row + " that listens: " + tap);
            } else if (view != null && set.length > 1) {
                enter(view, set[1]);
            } else if (view != null && at.length > 1) {
                touch(view, at[1].contains("/") ? at[1] : Integer.parseInt(at[1]) / 100f + "/0.5");
            } else if (view != null) {
                view.performClick();
            } else if (popup != null && popup.getMenu().findItem(id) != null) {
                popup.getMenu().performIdentifierAction(id, 0);
            } else if (id != 0 && shadowOf(front).clickMenuItem(id)) {
                // an item of the screen's options menu (tool bar)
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
        // Drawables shown as they are once their state animations (a check box ticking) have ended.
        root.jumpDrawablesToCurrentState();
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
        save(bitmap, "target/screen.png");
        if (dialog != null && dialog.isShowing()) {
            View dialogRoot = dialog.getWindow().getDecorView();
            Bitmap dialogBitmap = Bitmap.createBitmap(Math.max(dialogRoot.getWidth(), 1),
                    Math.max(dialogRoot.getHeight(), 1), Bitmap.Config.ARGB_8888);
            dialogRoot.draw(new Canvas(dialogBitmap));
            save(dialogBitmap, "target/dialog.png");
        }
    }

    private static void save(Bitmap bitmap, String path) throws Exception {
        File out = new File(path);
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
        if (!running.isEmpty()) running.get(running.size() - 1).pause(); // covered by the new one
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        running.add(controller);
        requestCodes.add(requestCode);
        startedIntents.add(started != null ? started : intent);
        idle();
        return follow(controller.get());
    }

    /**
     * Starts what the front activity started, or falls back to the one below when it finished,
     * handing it the result when it asked for one.
     */
    private Activity follow(Activity front) throws Exception {
        allowPermissions(front);
        finishPageLoads(front.getWindow().getDecorView());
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
            handOver(front, next);
            if (pick(front, next)) return follow(front);
            Intent back = browse(front, next);
            if (back != null) return follow(backToApp(back));
        }
        if (front.isFinishing() && running.size() > 1) {
            running.remove(running.size() - 1).pause().stop().destroy();
            int requestCode = requestCodes.remove(requestCodes.size() - 1);
            Intent startedIntent = startedIntents.remove(startedIntents.size() - 1);
            Activity finished = front;
            front = running.get(running.size() - 1).get();
            if (requestCode >= 0) {
                shadowOf(front).receiveResult(startedIntent, shadowOf(finished).getResultCode(),
                        shadowOf(finished).getResultIntent());
            }
            running.get(running.size() - 1).resume(); // in front again
            idle();
            return follow(front);
        }
        return front;
    }

    /** Copies the files an intent hands to another app (a viewer, a mail app) to target/. */
    private static void handOver(Activity front, Intent intent) throws IOException {
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) return; // its uri is written, not read
        List<Uri> uris = new ArrayList<>();
        if (intent.getData() != null) uris.add(intent.getData());
        Object stream = intent.getExtras() == null ? null : intent.getExtras().get(Intent.EXTRA_STREAM);
        if (stream instanceof Uri) uris.add((Uri) stream);
        if (stream instanceof List) for (Object uri : (List<?>) stream) uris.add((Uri) uri);
        for (int i = 0; intent.getClipData() != null && i < intent.getClipData().getItemCount(); i++) {
            if (intent.getClipData().getItemAt(i).getUri() != null) uris.add(intent.getClipData().getItemAt(i).getUri());
        }
        for (Uri uri : new LinkedHashSet<>(uris)) {
            if (!"content".equals(uri.getScheme()) && !"file".equals(uri.getScheme())) continue;
            File copy = new File("target", uri.getLastPathSegment());
            try (InputStream in = "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath())
                    : front.getContentResolver().openInputStream(uri)) {
                Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            System.out.println("handed over " + uri + ", copied to " + copy.getAbsolutePath());
        }
    }

    /**
     * The device's browser on a Dropbox login page: asks the server that the setting dropbox_server
     * names for that path and query, and opens the address it redirects to (back to the app).
     */
    private static Intent browse(Activity front, Intent intent) throws IOException {
        String server = front.getSharedPreferences("tos_prefs", 0).getString(DropboxSyncTask.DROPBOX_SERVER, null);
        Uri page = intent.getData();
        if (server == null || !Intent.ACTION_VIEW.equals(intent.getAction()) || page == null
                || page.getHost() == null || !page.getHost().endsWith("dropbox.com")) {
            return null;
        }
        HttpURLConnection browser = (HttpURLConnection) new URL(server
                + page.getEncodedPath() + "?" + page.getEncodedQuery()).openConnection();
        browser.setInstanceFollowRedirects(false);
        String location = browser.getHeaderField("Location");
        System.out.println("browser: " + browser.getResponseCode() + ", redirected to " + location);
        return location == null ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(location))
                .addCategory(Intent.CATEGORY_BROWSABLE);
    }

    /** Hands an intent from outside to the running activity of the app that takes it (singleTask). */
    private Activity backToApp(Intent intent) throws Exception {
        Activity front = running.get(running.size() - 1).get();
        ResolveInfo resolved = front.getPackageManager().resolveActivity(intent, 0);
        if (resolved == null) return front;
        for (ActivityController<? extends Activity> controller : running) {
            if (controller.get().getClass().getName().equals(resolved.activityInfo.name)) {
                // It may wait on the main thread for AsyncTask work (the Dropbox SDK's token exchange).
                AtomicBoolean handed = new AtomicBoolean();
                Thread background = new Thread(() -> {
                    while (!handed.get()) if (BACKGROUND.runAll() == 0) LockSupport.parkNanos(10_000_000);
                });
                background.start();
                controller.newIntent(intent);
                handed.set(true);
                background.join();
                idle();
                return controller.get();
            }
        }
        System.out.println("no running activity takes " + intent);
        return front;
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
        for (int frame = 0; frame < 60; frame++) { // a second of frames: a swipe's scroll settles
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            view.computeScroll();
        }
    }

    /** Of the views with this id, the one the user sees (a pager's page in view), else the first. */
    private static View shown(View root, int id) {
        List<View> found = new ArrayList<>();
        collect(root, id, found);
        for (View view : found) {
            if (view.isShown() && view.getGlobalVisibleRect(new Rect())) return view;
        }
        return found.isEmpty() ? null : found.get(0);
    }

    /** The row's view that a finger on it clicks: the row, else its first child that listens. */
    private static View listening(View view) {
        if (view.hasOnClickListeners()) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = listening(((ViewGroup) view).getChildAt(i));
            if (child != null) return child;
        }
        return null;
    }

    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id) found.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    private static float[] point(View view, String fraction) {
        String[] xy = fraction.split("/");
        return new float[] {Float.parseFloat(xy[0]) * view.getWidth(), Float.parseFloat(xy[1]) * view.getHeight()};
    }

    /** Answers the front activity's last permission request as a user tapping Allow. */
    private void allowPermissions(Activity front) {
        ShadowActivity.PermissionsRequest request = shadowOf(front).getLastRequestedPermission();
        if (request == null || !answered.add(request)) return;
        shadowOf(front.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, android.content.pm.PackageManager.PERMISSION_GRANTED);
        System.out.println("allow " + Arrays.toString(request.requestedPermissions));
        front.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    /**
     * Back on an activity above the task root: its own handling if it has any, else finish(), as a
     * device does (Robolectric's Activity.onBackPressed ends it without calling its finish()).
     */
    private static void pressBack(Activity front) throws Exception {
        boolean ownHandling = !front.getClass().getMethod("onBackPressed").getDeclaringClass()
                .getName().startsWith("android");
        if (ownHandling || (front instanceof ComponentActivity
                && ((ComponentActivity) front).getOnBackPressedDispatcher().hasEnabledCallbacks())) {
            front.onBackPressed();
        } else {
            front.finish();
        }
    }

    /**
     * Answers the image picker with the files of -Dpick=path1,path2, as a person choosing them, and
     * the camera app with the first: it writes that photo where the app asked.
     */
    private boolean pick(Activity front, Intent request) throws IOException {
        boolean camera = MediaStore.ACTION_IMAGE_CAPTURE.equals(request.getAction());
        if (!camera && !Intent.ACTION_GET_CONTENT.equals(request.getAction())
                || System.getProperty("pick", "").isEmpty()) {
            return false;
        }
        if (camera) {
            String photo = System.getProperty("pick").split(",")[0];
            Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (OutputStream out = front.getContentResolver().openOutputStream(output)) {
                Files.copy(new File(photo).toPath(), out);
            }
            System.out.println("camera took " + photo + " into " + output);
            shadowOf(front).receiveResult(request, Activity.RESULT_OK, null);
            idle();
            return true;
        }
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
        idle();
        return true;
    }

    /** Finishes each new load of the screen's WebViews once, as the engine would; nothing is drawn. */
    private void finishPageLoads(View view) {
        if (view instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) view);
            List<Object> load = Arrays.asList(view, web.getLastLoadedUrl(), web.getLastLoadData(),
                    web.getLastLoadDataWithBaseURL());
            if (web.getWebViewClient() != null && load.stream().skip(1).anyMatch(part -> part != null)
                    && finishedLoads.add(load)) {
                String url = web.getLastLoadedUrl() != null ? web.getLastLoadedUrl() : "about:blank";
                web.getWebViewClient().onPageFinished((WebView) view, url);
                System.out.println("page loaded: " + url);
                idle();
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            finishPageLoads(((ViewGroup) view).getChildAt(i));
        }
    }

    /** The device's camera recording: when the recorder stops, its file holds the clip -Dvideo names. */
    @Implements(MediaRecorder.class)
    public static class Recording extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            super.stop();
            if (getOutputPath() == null || System.getProperty("video", "").isEmpty()) return;
            try {
                Files.copy(new File(System.getProperty("video")).toPath(), new File(getOutputPath()).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.out.println("recorded " + System.getProperty("video") + " into " + getOutputPath());
        }
    }

    private static void idle() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (BACKGROUND.runAll() > 0);
        for (int i = 0; i < 3; i++) { // what other background threads (image loading) post back
            SystemClock.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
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
            if (((TextView) view).getError() != null) System.out.println(indent + "error: " + ((TextView) view).getError());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i), indent);
        }
    }
}

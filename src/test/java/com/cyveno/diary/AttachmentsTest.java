/*
 * Robolectric tests that drive the attachment flows through the real activities: the attach menu
 * on the day's page, camera and video capture, the page's photo options, the entry's attachment
 * list, the all-attachments screen, the full-screen pager and the video recorder. Most tests start
 * from startWithTwoImages, which accepts the terms, opens today's page and feeds two picked images
 * back through the activity result. Results started for result are carried across activities by
 * hand with receiveResult, and the main looper is idled so posted work reaches the views before
 * any assertion. Outcomes are checked on three sides: the page's fields, the stored record read
 * back through DiaryStore, and the files under the attachments folder.
 */
package com.cyveno.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Attachments: the attach menu, the page's photo options, both attachment lists and the pager. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentsTest {

    /** FileProvider keeps the roots it found in a static cache, and each test has new folders. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // get(null) reads the field as a static; once the map is cleared, the next lookup builds
        // its roots again from this test's folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Runs every task posted to the main looper so far, so loader results and posted updates land
     * in the views before the test asserts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The folder the tests expect attachment copies in; its file count is how they check copies
     * and deletions.
     */
    private static File folder() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "attachments");
    }

    /**
     * Takes the first record that has attachments; in these tests only today's record gets any, so
     * index 0 is today's.
     */
    private static DiaryRecord todaysRecord(DiaryActivity activity) {
        return new DiaryStore(activity).getRecordsWithAttachments().get(0);
    }

    /** An image the picker hands over as a content:// uri, as the system's picker does. */
    private static Uri image(String uri, int color) {
        // A small bitmap of one flat color is enough for the app to decode; it is stored as PNG
        // bytes, the form the picker hands over.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        Uri result = Uri.parse(uri);
        // The supplier makes a new stream each time the uri is opened, so the app can read the
        // same uri more than once.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(result, () -> new ByteArrayInputStream(bytes.toByteArray()));
        return result;
    }

    /**
     * Returns the next activity started for result, or null when the menu item asks for permission
     * instead of starting one.
     */
    private static ShadowActivity.IntentForResult tapAttach(DiaryActivity activity, int item) {
        activity.findViewById(R.id.diary_menu_item_camera).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Today's page after picking two images with the attach menu. */
    private static DiaryActivity startWithTwoImages() {
        DiaryActivityTest.acceptTerms();
        DiaryActivity activity = Robolectric.buildActivity(DiaryActivity.class).setup().get();
        DiaryActivityTest.currentPage(activity);
        // The pick must go out as ACTION_GET_CONTENT; the same intent is then used to route the
        // result back.
        ShadowActivity.IntentForResult pick = tapAttach(activity, R.id.attach_pick_image);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Both uris travel in ClipData, the first as the clip's raw uri and the second as an added
        // item, as a multiple selection does, rather than in the intent's data.
        ClipData picked = ClipData.newRawUri("", image("content://com.android.providers.media.documents/document/image%3A1", 0xFFE53935));
        picked.addItem(new ClipData.Item(image("content://com.android.providers.media.documents/document/image%3A2", 0xFF1E88E5)));
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, result);
        return activity;
    }

    /** The recorder on a device with a back camera that records in high quality. */
    private static DiaryVideoRecorder startRecorder(Intent intent) {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // A back camera and a high-quality profile for camera 0 are registered before the recorder
        // starts; the profile's numbers are passed through unchanged.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
                ShadowCamcorderProfile.createProfile(0, 0, 2, 1000000, 30, 1280, 720, 3, 96000, 44100, 2, 2));
        // intent may be null; the recorder tests at the end build it without one.
        return Robolectric.buildActivity(DiaryVideoRecorder.class, intent).setup().get();
    }

    @Test
    public void pickingTwoImagesAttachesThemToToday() {
        DiaryActivity activity = startWithTwoImages();
        DiaryPage page = DiaryActivityTest.currentPage(activity);

        assertEquals(View.VISIBLE, page.mAttachIndicator.getVisibility());
        assertEquals(2, page.mAttachments.size());
        ArrayList<String> names = todaysRecord(activity).getAttachments("");
        assertEquals(2, names.size());
        // The picked images were PNG, yet the stored names are expected to end in .jpg.
        assertTrue(names.get(0).endsWith(".jpg"));
        assertEquals(2, folder().list().length);
    }

    @Test
    public void cameraAndVideoNeedPermissionThenAttachWhatTheyRecord() throws Exception {
        DiaryActivityTest.acceptTerms();
        DiaryActivity activity = Robolectric.buildActivity(DiaryActivity.class).setup().get();
        DiaryActivityTest.currentPage(activity);

        // Tapping video first asks for the camera and microphone permissions, so nothing is
        // started yet and the returned value is ignored.
        tapAttach(activity, R.id.attach_record_video);
        assertEquals(DiaryActivity.REQUEST_VIDEO_PERMISSION, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        // The shadow grants must be in place before the callback, since the activity is expected
        // to start the recorder only when both are granted; each 0 in the results is
        // PackageManager.PERMISSION_GRANTED.
        shadowOf(activity.getApplication()).grantPermissions(asked);
        activity.onRequestPermissionsResult(DiaryActivity.REQUEST_VIDEO_PERMISSION, asked, new int[] {0, 0});
        ShadowActivity.IntentForResult record = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DiaryVideoRecorder.class.getName(), record.intent.getComponent().getClassName());

        DiaryVideoRecorder recorder = startRecorder(record.intent);
        Button button = recorder.findViewById(R.id.diary_start_video_record);
        // The first click starts recording and turns the label to Stop; the second click below
        // stops it.
        button.performClick();
        assertEquals("Stop", button.getText().toString());
        // The shadow MediaRecorder writes nothing; these bytes stand for the recording.
        try (FileOutputStream out = new FileOutputStream(shadowOf(recorder.mMediaRecorder).getOutputPath())) {
            // Four bytes, so the copy in the attachments folder can be checked by its length of 4
            // further on.
            out.write(new byte[] {0, 0, 0, 24});
        }
        button.performClick();
        // The recorder's result code and intent are forwarded to the diary activity, as the system
        // would after the recorder finishes.
        shadowOf(activity).receiveResult(record.intent, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());

        ShadowActivity.IntentForResult camera = tapAttach(activity, R.id.attach_take_photo);
        // The camera app is told to write into a content uri under the attachments path that
        // carries mPhotoFile's name, so the photo lands where the app expects it.
        Uri output = camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        assertEquals("content://com.cyveno.diary/attachments/" + activity.mPhotoFile.getName(), output.toString());
        // The camera app writes the photo there.
        try (FileOutputStream out = new FileOutputStream(activity.mPhotoFile)) {
            out.write(new byte[] {1, 2, 3});
        }
        // The data intent is null because a camera that writes to EXTRA_OUTPUT returns no data.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // The names are joined with a pipe; the split escapes it because a bare | is alternation
        // in a regex. Order follows capture: the video first, then the photo.
        String[] names = todaysRecord(activity).mAttachment.split("\\|");
        assertTrue(names[0].startsWith("VID_") && names[0].endsWith(".mp4"));
        assertTrue(names[1].startsWith("IMG_") && names[1].endsWith(".jpg"));
        assertEquals(4, new File(folder(), names[0]).length());
        // The temporary recording in the cache folder is expected to be gone once it has been
        // moved into the attachments folder.
        assertFalse(new File(activity.getCacheDir(), "camera_recording.mp4").exists());
    }

    @Test
    public void photoOptionsViewReplaceAndDeleteTheTopPhoto() {
        DiaryActivity activity = startWithTwoImages();
        DiaryPage page = DiaryActivityTest.currentPage(activity);
        // Index 0 is the first picked image and index 1 the later one, which the options treat as
        // the top photo.
        String bottom = page.mAttachments.get(0).mUrl;
        String top = page.mAttachments.get(1).mUrl;

        page.findViewById(R.id.diary_page_attachment_holder).performClick();
        page.findViewById(R.id.diary_view_photo).performClick();
        // View photo opens a dialog whose gallery holds both attachments; clicking position 1
        // opens the photo view dialog.
        Gallery gallery = ShadowDialog.getLatestDialog().findViewById(R.id.diary_attachment_gallery);
        assertEquals(2, gallery.getAdapter().getCount());
        gallery.performItemClick(null, 1, 0);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.diary_page_photo_view) != null);

        page.findViewById(R.id.diary_page_attachment_holder).performClick();
        // Replace starts a picker for result; a third image is returned through setData rather
        // than ClipData.
        page.findViewById(R.id.diary_replace_photo).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(image("content://com.android.providers.media.documents/document/image%3A3", 0xFF43A047)));
        // Replacing deletes the old top file but keeps the count at two.
        assertFalse(new File(top).exists());
        assertEquals(2, todaysRecord(activity).getAttachments("").size());

        page.findViewById(R.id.diary_page_attachment_holder).performClick();
        page.findViewById(R.id.diary_delete_photo).performClick();
        // Delete removes the top photo, leaving only the bottom's name in the record and one file
        // in the folder; the indicator stays visible while one attachment remains.
        assertEquals(Arrays.asList(new File(bottom).getName()), todaysRecord(activity).getAttachments(""));
        assertEquals(1, folder().list().length);
        assertEquals(View.VISIBLE, page.mAttachIndicator.getVisibility());
    }

    @Test
    public void deletingInTheEntrysListLeavesOneInListRecordFolderAndPage() {
        DiaryActivity activity = startWithTwoImages();
        DiaryPage page = DiaryActivityTest.currentPage(activity);
        // With a drawing set, the entry's list is expected to show three items: the two
        // attachments and the drawing.
        page.getRecord().mDrawingFile = "drawing.png";
        page.mAttachIndicator.performClick();
        ShadowActivity.IntentForResult open = shadowOf(activity).getNextStartedActivityForResult();
        AttachmentListActivity list = Robolectric.buildActivity(AttachmentListActivity.class, open.intent).setup().get();
        idle();
        RecyclerView grid = list.findViewById(R.id.attachments);
        assertEquals(3, grid.getAdapter().getItemCount());

        grid.getChildAt(0).findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, grid.getAdapter().getItemCount());
        // The list's result is forwarded to the diary activity so the page and record pick up the
        // deletion.
        shadowOf(activity).receiveResult(open.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());

        // The drawing stays the day's drawing and doesn't join its attachments.
        assertEquals(1, todaysRecord(activity).getAttachments("").size());
        assertEquals("drawing.png", todaysRecord(activity).mDrawingFile);
        assertEquals(1, folder().list().length);
        assertEquals(1, page.mAttachments.size());
    }

    @Test
    public void allAttachmentsShowEveryDaysFilesWithTheirTotalSize() {
        // AsyncTask background work runs inline on the calling thread, so loading needs only the
        // main looper to be idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        DiaryActivity activity = startWithTwoImages();
        activity.findViewById(R.id.diary_menu_pop_up).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.popup_attachments, 0);
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        AttachmentInfoActivity all = Robolectric.buildActivity(AttachmentInfoActivity.class, open).setup().get();
        idle();

        // The expected total is the sum of the sizes of the files actually copied, formatted by
        // Utils.getFileSize as the title is.
        long total = 0;
        for (File file : folder().listFiles()) {
            total += file.length();
        }
        assertEquals(2, all.mGrid.getAdapter().getItemCount());
        assertEquals("Attachments (" + Utils.getFileSize(total) + ")", all.getSupportActionBar().getTitle());
    }

    @Test
    public void thePagerOpensOnTheTappedOneAndSharesItAsContentUri() {
        DiaryActivity activity = startWithTwoImages();
        DiaryActivityTest.currentPage(activity).mAttachIndicator.performClick();
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        AttachmentListActivity list = Robolectric.buildActivity(AttachmentListActivity.class, open).setup().get();
        idle();
        RecyclerView grid = list.findViewById(R.id.attachments);
        View second = grid.findViewHolderForAdapterPosition(1).itemView;
        // Tapping the second item, position 1, opens the pager on it with a plain startActivity.
        second.findViewById(R.id.attachment_item).performClick();

        Intent pagerIntent = shadowOf(list).getNextStartedActivity();
        AttachmentpagerActivity pager = Robolectric.buildActivity(AttachmentpagerActivity.class, pagerIntent).setup().get();
        idle();
        // Unpaid, an advertisement page sits at 1, so the second attachment is page 2.
        assertEquals(2, pager.mViewPager.getCurrentItem());
        // The subtitle counts attachments only, so the second of two reads 2/2 even though the
        // pager's index is 2.
        assertEquals("2/2", pager.getSupportActionBar().getSubtitle());

        shadowOf(pager).clickMenuItem(R.id.menu_share);
        Intent share = shadowOf(pager).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // Sharing sends ACTION_SEND with a content uri built from the attachments path and the
        // file's name, not a file path.
        assertEquals("content://com.cyveno.diary/attachments/" + list.mFiles.get(1), uri.toString());
    }

    @Test
    public void theRecorderLetsTheCameraGoWhenARecordingStops() {
        DiaryVideoRecorder recorder = startRecorder(null);
        View button = recorder.findViewById(R.id.diary_start_video_record);
        button.performClick();
        // The camera is read between the two clicks, while a recording holds it, so the same
        // object can be checked after the stop.
        Camera camera = recorder.mCamera;
        button.performClick();
        assertTrue(shadowOf(camera).isReleased());
    }

    /** A recorder that cannot be prepared, as when its output cannot be written. */
    @Implements(MediaRecorder.class)
    public static class UnpreparedRecorder extends ShadowMediaRecorder {
        /**
         * Static so the test can reach the camera after the failing prepare has thrown inside the
         * recorder.
         */
        static Camera camera;

        @Implementation
        @Override
        protected void prepare() {
            // The camera is kept before throwing so the test can check that the recorder released
            // it despite the failure.
            camera = getCamera();
            throw new IllegalStateException("output not writable");
        }
    }

    @Test
    @Config(shadows = UnpreparedRecorder.class)
    public void theRecorderLetsTheCameraGoWhenItCannotPrepare() {
        DiaryVideoRecorder recorder = startRecorder(null);
        recorder.findViewById(R.id.diary_start_video_record).performClick();
        assertTrue(shadowOf(UnpreparedRecorder.camera).isReleased());
    }

    @Test
    public void aVideoInTheEntrysListShowsAFrameOfIt() {
        // Metadata is registered against this path without writing a file; the retriever shadow
        // answers by path.
        String path = new File(folder(), "VID_1.mp4").getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        // The frame is registered at 500000 microseconds, the middle of the 1000 ms duration given
        // above.
        ShadowMediaMetadataRetriever.addFrame(path, 500000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AttachmentListActivity.class)
                .putExtra("attachments", "VID_1.mp4");
        AttachmentListActivity list = Robolectric.buildActivity(AttachmentListActivity.class, open).setup().get();
        idle();
        RecyclerView grid = list.findViewById(R.id.attachments);
        ImageView preview = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.attachment_item);
        assertTrue(((BitmapDrawable) preview.getDrawable()).getBitmap() != null);
    }

    @Test
    public void allAttachmentsReachTheGridOnlyWithTheLoadersNotice() {
        // The record holds two names joined by a pipe; no files are written, so only the grid
        // count is checked.
        new DiaryStore(RuntimeEnvironment.getApplication()).persist(new DiaryRecord("", 2, 3, 0, 2024, 2, "a.jpg|b.jpg", ""));
        List<Runnable> background = new ArrayList<>();
        // Background tasks are collected instead of run, so the test decides when loading happens.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        AttachmentInfoActivity all = Robolectric.buildActivity(AttachmentInfoActivity.class).setup().get();
        // Running the tasks by hand finishes the background part; the grid stays empty until the
        // main looper delivers the result.
        for (int i = 0; i < background.size(); i++) {
            background.get(i).run();
        }
        assertEquals(0, all.mGrid.getAdapter().getItemCount());
        idle();
        assertEquals(2, all.mGrid.getAdapter().getItemCount());
    }

    @Test
    public void thePagerHoldsOneViewPerPageAfterReturningToTheAdvertisement() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AttachmentpagerActivity.class)
                .putStringArrayListExtra("attachments", new ArrayList<>(Arrays.asList("a.jpg", "b.jpg", "c.jpg")));
        AttachmentpagerActivity pager = Robolectric.buildActivity(AttachmentpagerActivity.class, open).setup().get();
        idle();
        // Jumping to the last page and back to page 1 without smooth scrolling makes the pager
        // drop and re-create page views, which the count below checks.
        pager.mViewPager.setCurrentItem(3, false);
        idle();
        pager.mViewPager.setCurrentItem(1, false);
        idle();
        // Page 1, the advertisement, and the pages either side of it.
        assertEquals(3, pager.mViewPager.getChildCount());
    }
}

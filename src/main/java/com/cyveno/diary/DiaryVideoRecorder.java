package com.cyveno.diary;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import java.io.File;
import java.io.IOException;

/**
 * Full-screen, landscape video recorder. The first tap opens the camera and starts recording; the
 * next tap stops it and makes the recording the result.
 */
public class DiaryVideoRecorder extends Activity implements View.OnClickListener, SurfaceHolder.Callback {
    private static final String TAG = "VideoRecorder";

    SurfaceHolder holder;
    Camera mCamera;
    MediaRecorder mMediaRecorder;
    boolean isRecording = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView. Calling it afterwards makes the
        // platform throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        setContentView(R.layout.video_reord_layout);

        SurfaceView videoRecorder = (SurfaceView) findViewById(R.id.diary_video_recorder_view);
        holder = videoRecorder.getHolder();
        holder.addCallback(this);
        // Newer platform versions ignore this type and set it automatically.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        findViewById(R.id.diary_start_video_record).setOnClickListener(this);
    }

    /**
     * Opens the camera and configures a new recorder. If prepare fails, the recorder is released
     * and the method returns false.
     */
    private boolean prepareVideoRecorder() {
        mCamera = Camera.open();
        mMediaRecorder = new MediaRecorder();
        // Camera is Shared  Unlock it For Media Recorder
        mCamera.unlock();

        mMediaRecorder.setCamera(mCamera);

        // Set sources
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        // Set a CamcorderProfile
        mMediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));

        // Set the output file and the preview output
        mMediaRecorder.setOutputFile(getOutputFile().getAbsolutePath());
        // The preview surface must be attached before prepare.
        mMediaRecorder.setPreviewDisplay(holder.getSurface());

        // Prepare configured MediaRecorder
        try {
            mMediaRecorder.prepare();
        } catch (IllegalStateException e) {
            Log.d(TAG, "IllegalStateException preparing MediaRecorder: " + e.getMessage());
            releaseMediaRecorder();
            return false;
        } catch (IOException e) {
            Log.d(TAG, "IOException preparing MediaRecorder: " + e.getMessage());
            releaseMediaRecorder();
            return false;
        }
        return true;
    }

    /** The recording, handed back to the caller as the result's data. */
    private File getOutputFile() {
        return new File(getCacheDir(), "camera_recording.mp4");
    }

    private void prepareRecorder() {
        mMediaRecorder.setPreviewDisplay(holder.getSurface());

        try {
            mMediaRecorder.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            finish();
        } catch (IOException e) {
            e.printStackTrace();
            finish();
        }
    }

    private void setCaptureButtonText(String title) {
        ((Button) findViewById(R.id.diary_start_video_record)).setText(title);
    }

    @Override
    public void onClick(View v) {
        // isRecording picks the action: true means stop, false means start.
        if (isRecording) {
            // stop recording and release the recorder
            mMediaRecorder.stop();  // stop the recording
            releaseMediaRecorder(); // release the MediaRecorder object
            mCamera.lock();         // take camera access back from MediaRecorder
            releaseCamera();        // so the next tap can open it again

            // inform the user that recording has stopped
            setCaptureButtonText("Capture");
            isRecording = false;
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(getOutputFile())));
        } else {
            // initialize video camera
            if (prepareVideoRecorder()) {
                // Camera is available and unlocked, MediaRecorder is prepared,
                // now you can start recording
                mMediaRecorder.start();

                // inform the user that recording has started
                setCaptureButtonText("Stop");
                isRecording = true;
            } else {
                // prepare didn't work, release the recorder and the camera
                releaseMediaRecorder();
                releaseCamera();
            }
        }
    }

    /**
     * The null check makes repeated calls harmless, for example after a failed prepare followed by
     * the release in onClick. Re-locking returns the camera to this process once the recorder no
     * longer uses it. This relies on mCamera being set whenever a recorder exists, which
     * prepareVideoRecorder guarantees.
     */
    private void releaseMediaRecorder() {
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();   // clear recorder configuration
            mMediaRecorder.release(); // release the recorder object
            mMediaRecorder = null;
            mCamera.lock();           // lock camera for later use
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.release();        // release the camera for other applications
            mCamera = null;
        }
    }

    @Override
    public void surfaceChanged(
            SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

    }

    /**
     * Losing the surface while recording releases both the recorder and the camera. The activity
     * finishes in every case.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (isRecording) {
            releaseMediaRecorder();
            releaseCamera();
            isRecording = false;
        }
        finish();
    }
}

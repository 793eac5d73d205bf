/*
 * Binds the video_reord_layout screen: a SurfaceView for the recorder preview and a button to
 * start recording, inside a RelativeLayout root. inflate creates the view tree and hands its root
 * to bind. bind finds both views by id, in a fixed order, and throws if either is missing.
 */
package com.cyveno.diary.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyveno.diary.R;

public final class VideoReordLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button diaryStartVideoRecord;

  /**
   * bind only finds this SurfaceView; it does not touch its drawing surface.
   */
  @NonNull
  public final SurfaceView diaryVideoRecorderView;

  private VideoReordLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull Button diaryStartVideoRecord, @NonNull SurfaceView diaryVideoRecorderView) {
    this.rootView = rootView;
    this.diaryStartVideoRecord = diaryStartVideoRecord;
    this.diaryVideoRecorderView = diaryVideoRecorderView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoReordLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not applied as layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoReordLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params. Attach is always false here, so the inflated root is
    // what comes back.
    View root = inflater.inflate(R.layout.video_reord_layout, parent, false);
    // Attaching requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoReordLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The button is looked up first, so if both views are missing the error names
      // diary_start_video_record, not the recorder view.
      id = R.id.diary_start_video_record;
      Button diaryStartVideoRecord = ViewBindings.findChildViewById(rootView, id);
      if (diaryStartVideoRecord == null) {
        break missingId;
      }

      id = R.id.diary_video_recorder_view;
      SurfaceView diaryVideoRecorderView = ViewBindings.findChildViewById(rootView, id);
      if (diaryVideoRecorderView == null) {
        break missingId;
      }

      // If the layout's root is not a RelativeLayout, this cast throws ClassCastException after
      // both lookups have succeeded.
      return new VideoReordLayoutBinding((RelativeLayout) rootView, diaryStartVideoRecord,
          diaryVideoRecorderView);
    }
    // Only a break reaches this line, and the id left from the failed step is turned into a
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

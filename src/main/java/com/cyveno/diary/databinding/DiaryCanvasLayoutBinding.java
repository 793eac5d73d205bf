/*
 * Binds the diary_canvas_layout layout: a RelativeLayout root holding a DiaryCanvas view, two
 * LinearLayouts, clear, colour wheel, delete, cancel and done icons, and a RadioGroup with
 * radioPencil and radioErasor buttons. inflate creates the view tree and passes its root to bind,
 * which resolves all eleven children by id in a fixed order. A binding is returned only if every
 * lookup succeeds; otherwise bind throws with the resource name of the first missing id. All
 * fields are final, so the views reached through one binding never change.
 */
package com.cyveno.diary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyveno.diary.DiaryCanvas;
import com.cyveno.diary.R;

public final class DiaryCanvasLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout canvasButtonsLayout;

  @NonNull
  public final LinearLayout canvasDiaryAdLayout;

  @NonNull
  public final ImageView clear;

  @NonNull
  public final ImageView colorWheel;

  @NonNull
  public final ImageView delete;

  /**
   * Typed as the app's DiaryCanvas class, so the view with id diary_canvas_view must be that class
   * or a subclass. Anything else throws ClassCastException during bind.
   */
  @NonNull
  public final DiaryCanvas diaryCanvasView;

  @NonNull
  public final ImageView paintCancel;

  @NonNull
  public final ImageView paintDone;

  /**
   * Holds the two radio buttons. bind finds the group and each button separately, so each one must
   * carry its own id in the layout.
   */
  @NonNull
  public final RadioGroup paintEditCtrlGroup;

  @NonNull
  public final AppCompatRadioButton radioErasor;

  @NonNull
  public final AppCompatRadioButton radioPencil;

  private DiaryCanvasLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout canvasButtonsLayout, @NonNull LinearLayout canvasDiaryAdLayout,
      @NonNull ImageView clear, @NonNull ImageView colorWheel, @NonNull ImageView delete,
      @NonNull DiaryCanvas diaryCanvasView, @NonNull ImageView paintCancel,
      @NonNull ImageView paintDone, @NonNull RadioGroup paintEditCtrlGroup,
      @NonNull AppCompatRadioButton radioErasor, @NonNull AppCompatRadioButton radioPencil) {
    this.rootView = rootView;
    this.canvasButtonsLayout = canvasButtonsLayout;
    this.canvasDiaryAdLayout = canvasDiaryAdLayout;
    this.clear = clear;
    this.colorWheel = colorWheel;
    this.delete = delete;
    this.diaryCanvasView = diaryCanvasView;
    this.paintCancel = paintCancel;
    this.paintDone = paintDone;
    this.paintEditCtrlGroup = paintEditCtrlGroup;
    this.radioErasor = radioErasor;
    this.radioPencil = radioPencil;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DiaryCanvasLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached tree; the caller must add getRoot() to a container if it should be shown.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DiaryCanvasLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the RelativeLayout root, while parent only
    // contributes layout params. If attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.diary_canvas_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DiaryCanvasLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // The eleven lookups run in field order, and the first null ends the block with id naming that
    // view. For example, if only radio_pencil is missing, the ten lookups before it succeed, id is
    // left as R.id.radio_pencil, and that name appears in the exception.
    missingId: {
      id = R.id.canvas_buttons_layout;
      LinearLayout canvasButtonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (canvasButtonsLayout == null) {
        break missingId;
      }

      id = R.id.canvas_diary_ad_layout;
      LinearLayout canvasDiaryAdLayout = ViewBindings.findChildViewById(rootView, id);
      if (canvasDiaryAdLayout == null) {
        break missingId;
      }

      id = R.id.clear;
      ImageView clear = ViewBindings.findChildViewById(rootView, id);
      if (clear == null) {
        break missingId;
      }

      id = R.id.color_wheel;
      ImageView colorWheel = ViewBindings.findChildViewById(rootView, id);
      if (colorWheel == null) {
        break missingId;
      }

      id = R.id.delete;
      ImageView delete = ViewBindings.findChildViewById(rootView, id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.diary_canvas_view;
      // findChildViewById searches each child of rootView together with that child's descendants.
      // So the canvas may sit inside a nested container, but the root itself is not matched.
      DiaryCanvas diaryCanvasView = ViewBindings.findChildViewById(rootView, id);
      if (diaryCanvasView == null) {
        break missingId;
      }

      id = R.id.paint_cancel;
      ImageView paintCancel = ViewBindings.findChildViewById(rootView, id);
      if (paintCancel == null) {
        break missingId;
      }

      id = R.id.paint_done;
      ImageView paintDone = ViewBindings.findChildViewById(rootView, id);
      if (paintDone == null) {
        break missingId;
      }

      id = R.id.paint_edit_ctrl_group;
      RadioGroup paintEditCtrlGroup = ViewBindings.findChildViewById(rootView, id);
      if (paintEditCtrlGroup == null) {
        break missingId;
      }

      id = R.id.radio_erasor;
      AppCompatRadioButton radioErasor = ViewBindings.findChildViewById(rootView, id);
      if (radioErasor == null) {
        break missingId;
      }

      id = R.id.radio_pencil;
      AppCompatRadioButton radioPencil = ViewBindings.findChildViewById(rootView, id);
      if (radioPencil == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a RelativeLayout. It runs
      // only after all eleven lookups have succeeded.
      return new DiaryCanvasLayoutBinding((RelativeLayout) rootView, canvasButtonsLayout,
          canvasDiaryAdLayout, clear, colorWheel, delete, diaryCanvasView, paintCancel, paintDone,
          paintEditCtrlGroup, radioErasor, radioPencil);
    }
    // Reached only by a break, so id is always one of the eleven ids above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the full photo view layout: a RelativeLayout root with an ImageView and a close Button.
 * inflate builds R.layout.photo_view_layout and hands it to bind. bind finds the image first and
 * then the button. It returns a binding only when both exist, and otherwise throws a
 * NullPointerException naming the first missing id.
 */
package com.cyveno.diary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyveno.diary.R;

public final class PhotoViewLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView diaryPagePhotoView;

  @NonNull
  public final Button diaryPhotoViewCloseBtn;

  /**
   * Private, so both views are known to be non-null: bind checks them before calling this.
   */
  private PhotoViewLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView diaryPagePhotoView, @NonNull Button diaryPhotoViewCloseBtn) {
    this.rootView = rootView;
    this.diaryPagePhotoView = diaryPagePhotoView;
    this.diaryPhotoViewCloseBtn = diaryPhotoViewCloseBtn;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds the tree without a parent and without attaching it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotoViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the layout root rather than the parent. When attachToParent is true, parent must be
    // non-null, or addView throws.
    View root = inflater.inflate(R.layout.photo_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * If diary_page_photo_view is absent, diary_photo_view_close_btn is never looked up, so only the
   * first name appears in the error.
   */
  @NonNull
  public static PhotoViewLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.diary_page_photo_view;
      ImageView diaryPagePhotoView = ViewBindings.findChildViewById(rootView, id);
      if (diaryPagePhotoView == null) {
        break missingId;
      }

      id = R.id.diary_photo_view_close_btn;
      Button diaryPhotoViewCloseBtn = ViewBindings.findChildViewById(rootView, id);
      if (diaryPhotoViewCloseBtn == null) {
        break missingId;
      }

      // Both lookups succeeded, so only the root cast can fail here, with ClassCastException for a
      // ViewGroup that is not a RelativeLayout.
      return new PhotoViewLayoutBinding((RelativeLayout) rootView, diaryPagePhotoView,
          diaryPhotoViewCloseBtn);
    }
    // id holds whichever of the two ids was last tried, which is the one that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds one photo item: a RelativeLayout root holding a single ImageView that inflate or bind
 * finds by id, throwing a NullPointerException that names the id if it is absent.
 */
package com.cyveno.diary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyveno.diary.R;

public final class PhotoItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView diaryPhotoThumb;

  private PhotoItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageView diaryPhotoThumb) {
    this.rootView = rootView;
    this.diaryPhotoThumb = diaryPhotoThumb;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotoItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false returns the layout root, not the parent. If attachToParent is true, parent must be
    // non-null for the addView below.
    View root = inflater.inflate(R.layout.photo_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * A root that is not a ViewGroup cannot hold the child, so it reports diary_photo_thumb as
   * missing.
   */
  @NonNull
  public static PhotoItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.diary_photo_thumb;
      ImageView diaryPhotoThumb = ViewBindings.findChildViewById(rootView, id);
      if (diaryPhotoThumb == null) {
        break missingId;
      }

      // A ViewGroup root of another type that does hold the thumbnail fails here with
      // ClassCastException.
      return new PhotoItemBinding((RelativeLayout) rootView, diaryPhotoThumb);
    }
    // id still holds diary_photo_thumb, the only id checked, so that is the name reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

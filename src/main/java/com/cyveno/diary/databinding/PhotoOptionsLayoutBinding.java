/*
 * Binds the photo options layout: a LinearLayout root with three ImageViews, for delete, replace
 * and view. inflate builds R.layout.photo_options_layout and passes it to bind. bind finds the
 * three children in a fixed order, then builds the binding. The first child not found causes a
 * NullPointerException that names it.
 */
package com.cyveno.diary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyveno.diary.R;

public final class PhotoOptionsLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView diaryDeletePhoto;

  @NonNull
  public final ImageView diaryReplacePhoto;

  @NonNull
  public final ImageView diaryViewPhoto;

  /**
   * Private; bind calls it only after all three lookups return non-null views.
   */
  private PhotoOptionsLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView diaryDeletePhoto, @NonNull ImageView diaryReplacePhoto,
      @NonNull ImageView diaryViewPhoto) {
    this.rootView = rootView;
    this.diaryDeletePhoto = diaryDeletePhoto;
    this.diaryReplacePhoto = diaryReplacePhoto;
    this.diaryViewPhoto = diaryViewPhoto;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoOptionsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and attaches nothing.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotoOptionsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only supplies layout parameters here. It must be non-null when
    // attachToParent is true, because addView is then called on it.
    View root = inflater.inflate(R.layout.photo_options_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks diary_delete_photo, then diary_replace_photo, then diary_view_photo. If both of the
   * last two are absent, only diary_replace_photo is reported.
   */
  @NonNull
  public static PhotoOptionsLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // Breaking out of the block reaches the throw; finishing it returns from inside, so the throw
    // runs only on a miss.
    missingId: {
      id = R.id.diary_delete_photo;
      ImageView diaryDeletePhoto = ViewBindings.findChildViewById(rootView, id);
      if (diaryDeletePhoto == null) {
        break missingId;
      }

      id = R.id.diary_replace_photo;
      ImageView diaryReplacePhoto = ViewBindings.findChildViewById(rootView, id);
      if (diaryReplacePhoto == null) {
        break missingId;
      }

      id = R.id.diary_view_photo;
      ImageView diaryViewPhoto = ViewBindings.findChildViewById(rootView, id);
      if (diaryViewPhoto == null) {
        break missingId;
      }

      // Throws ClassCastException if a ViewGroup root of another type holds all three views.
      return new PhotoOptionsLayoutBinding((LinearLayout) rootView, diaryDeletePhoto, diaryReplacePhoto, diaryViewPhoto);
    }
    // Resolves the last id tried, the one that was missing, into its full resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

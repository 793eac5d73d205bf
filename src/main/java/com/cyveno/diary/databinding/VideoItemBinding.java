/*
 * Binds the video_item layout, a RelativeLayout holding a single thumbnail ImageView. inflate
 * creates the view and passes its root to bind, which finds the thumbnail by id. If the thumbnail
 * is absent, bind throws instead of returning a binding.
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

public final class VideoItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView diaryVideoThumb;

  private VideoItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageView diaryVideoThumb) {
    this.rootView = rootView;
    this.diaryVideoThumb = diaryVideoThumb;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout params are not resolved here.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params. The root is returned and attached separately
    // below, and only when asked.
    View root = inflater.inflate(R.layout.video_item, parent, false);
    // true with a null parent fails on addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // This single lookup decides the result. Its id is stored first, so a miss reports
      // diary_video_thumb by name.
      id = R.id.diary_video_thumb;
      ImageView diaryVideoThumb = ViewBindings.findChildViewById(rootView, id);
      if (diaryVideoThumb == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a RelativeLayout, or it throws
      // ClassCastException.
      return new VideoItemBinding((RelativeLayout) rootView, diaryVideoThumb);
    }
    // This line is reached only when the thumbnail was not found. The id becomes a resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

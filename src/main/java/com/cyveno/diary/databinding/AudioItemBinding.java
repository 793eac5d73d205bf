/*
 * Wraps the audio_item layout, a RelativeLayout root with one required ImageView,
 * diary_audio_thumb. inflate builds the tree and hands its root to bind, which finds the thumbnail
 * by id and either returns the binding or throws with the resource name of the missing id.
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

public final class AudioItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView diaryAudioThumb;

  private AudioItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageView diaryAudioThumb) {
    this.rootView = rootView;
    this.diaryAudioThumb = diaryAudioThumb;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AudioItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AudioItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the inflated root rather than the parent. parent
    // must be non-null when attachToParent is true, since addView is then called on it.
    View root = inflater.inflate(R.layout.audio_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AudioItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // There is only one lookup, so reaching the throw always means diary_audio_thumb was not found
    // under rootView.
    missingId: {
      id = R.id.diary_audio_thumb;
      ImageView diaryAudioThumb = ViewBindings.findChildViewById(rootView, id);
      if (diaryAudioThumb == null) {
        break missingId;
      }

      return new AudioItemBinding((RelativeLayout) rootView, diaryAudioThumb);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

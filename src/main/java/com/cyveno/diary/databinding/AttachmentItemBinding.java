/*
 * Holds typed references to the attachment_item layout: a RelativeLayout root with five required
 * children, which are an image, a name label and delete, play and share icons. The inflate
 * overloads build the view tree from the layout and pass its root to bind. bind looks up each
 * child by id in a fixed order and either returns a binding holding all of them or throws, naming
 * the first id it could not find. Every field is final and set once in the private constructor, so
 * a binding can only come out of bind.
 */
package com.cyveno.diary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyveno.diary.R;

public final class AttachmentItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView attachmentItem;

  @NonNull
  public final TextView attachmentName;

  @NonNull
  public final ImageView delete;

  @NonNull
  public final ImageView play;

  @NonNull
  public final ImageView share;

  private AttachmentItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageView attachmentItem,
      @NonNull TextView attachmentName, @NonNull ImageView delete, @NonNull ImageView play,
      @NonNull ImageView share) {
    this.rootView = rootView;
    this.attachmentItem = attachmentItem;
    this.attachmentName = attachmentName;
    this.delete = delete;
    this.play = play;
    this.share = share;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AttachmentItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AttachmentItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so that inflate returns the layout's own root rather than
    // the parent, while a non-null parent still supplies layout params. When attachToParent is
    // true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.attachment_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AttachmentItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this block with id still set to the missing view, and only a
    // break reaches the throw below. Checks stop at the first missing view. For example, if
    // attachment_name is absent, delete, play and share are never looked up and the message names
    // attachment_name.
    missingId: {
      id = R.id.attachment_item;
      ImageView attachmentItem = ViewBindings.findChildViewById(rootView, id);
      if (attachmentItem == null) {
        break missingId;
      }

      id = R.id.attachment_name;
      TextView attachmentName = ViewBindings.findChildViewById(rootView, id);
      if (attachmentName == null) {
        break missingId;
      }

      id = R.id.delete;
      ImageView delete = ViewBindings.findChildViewById(rootView, id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.play;
      ImageView play = ViewBindings.findChildViewById(rootView, id);
      if (play == null) {
        break missingId;
      }

      id = R.id.share;
      ImageView share = ViewBindings.findChildViewById(rootView, id);
      if (share == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a RelativeLayout.
      return new AttachmentItemBinding((RelativeLayout) rootView, attachmentItem, attachmentName,
          delete, play, share);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

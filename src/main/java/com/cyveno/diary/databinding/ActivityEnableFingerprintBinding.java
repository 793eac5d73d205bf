/*
 * Inflates or wraps the activity_enable_fingerprint layout and keeps typed references to its two
 * text views, button, constraint layout and toolbar. inflate optionally attaches the root and then
 * calls bind. bind looks up each child by id, casts the root to CoordinatorLayout between the
 * toolbar and watch_video lookups, and builds an immutable instance. A missing child ends binding
 * with a NullPointerException naming its id.
 */
package com.cyveno.diary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyveno.diary.R;

public final class ActivityEnableFingerprintBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextView description;

  @NonNull
  public final ConstraintLayout eventContraints;

  @NonNull
  public final TextView status;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Same object as rootView, obtained from the cast in bind rather than a child lookup.
   */
  @NonNull
  public final CoordinatorLayout topPadding;

  @NonNull
  public final Button watchVideo;

  /**
   * description and status are both TextView, so exchanging those two arguments in bind would
   * compile but bind each field to the other view.
   */
  private ActivityEnableFingerprintBinding(@NonNull CoordinatorLayout rootView,
      @NonNull TextView description, @NonNull ConstraintLayout eventContraints,
      @NonNull TextView status, @NonNull Toolbar toolbar, @NonNull CoordinatorLayout topPadding,
      @NonNull Button watchVideo) {
    this.rootView = rootView;
    this.description = description;
    this.eventContraints = eventContraints;
    this.status = status;
    this.toolbar = toolbar;
    this.topPadding = topPadding;
    this.watchVideo = watchVideo;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEnableFingerprintBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attachment leave the caller to attach getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEnableFingerprintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is forced off so inflate returns the layout root rather than parent, while the
    // parent still resolves the root's layout attributes.
    View root = inflater.inflate(R.layout.activity_enable_fingerprint, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEnableFingerprintBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A break leaves id naming the first lookup that returned null, which is the only view
    // reported.
    missingId: {
      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.eventContraints;
      ConstraintLayout eventContraints = ViewBindings.findChildViewById(rootView, id);
      if (eventContraints == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // This cast runs before the watch_video lookup. A root that is not a CoordinatorLayout
      // throws ClassCastException even when watch_video is also missing.
      CoordinatorLayout topPadding = (CoordinatorLayout) rootView;

      id = R.id.watch_video;
      Button watchVideo = ViewBindings.findChildViewById(rootView, id);
      if (watchVideo == null) {
        break missingId;
      }

      return new ActivityEnableFingerprintBinding((CoordinatorLayout) rootView, description,
          eventContraints, status, toolbar, topPadding, watchVideo);
    }
    // For example, a missing status view produces a message ending in ":id/status".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

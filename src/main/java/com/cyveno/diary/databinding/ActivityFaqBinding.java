/*
 * Binds the activity_faq layout, with a CoordinatorLayout root, to three typed fields. inflate
 * builds the layout and delegates to bind. bind looks up two child ids and uses the root itself as
 * topPadding, throwing with the missing id's name if either lookup fails.
 */
package com.cyveno.diary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyveno.diary.R;

public final class ActivityFaqBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ConstraintLayout eventContraints;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final CoordinatorLayout topPadding;

  /**
   * Private; instances exist only through bind, after both lookups have succeeded.
   */
  private ActivityFaqBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ConstraintLayout eventContraints, @NonNull Toolbar toolbar,
      @NonNull CoordinatorLayout topPadding) {
    this.rootView = rootView;
    this.eventContraints = eventContraints;
    this.toolbar = toolbar;
    this.topPadding = topPadding;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFaqBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFaqBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is forced false so the call returns the layout root; attaching is done by hand below
    // so that bind gets this root.
    View root = inflater.inflate(R.layout.activity_faq, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFaqBinding bind(@NonNull View rootView) {
    // Each lookup breaks out on the first missing view so its id can be reported.
    int id;
    // A break leaves id set to the failing lookup. For example, a missing toolbar reports toolbar,
    // because eventContraints was found first.
    missingId: {
      id = R.id.eventContraints;
      ConstraintLayout eventContraints = ViewBindings.findChildViewById(rootView, id);
      if (eventContraints == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root itself, cast rather than found by id; it throws ClassCastException if the root is
      // not a CoordinatorLayout.
      CoordinatorLayout topPadding = (CoordinatorLayout) rootView;

      return new ActivityFaqBinding((CoordinatorLayout) rootView, eventContraints, toolbar,
          topPadding);
    }
    // Turns the numeric id into a readable package:id/name string for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

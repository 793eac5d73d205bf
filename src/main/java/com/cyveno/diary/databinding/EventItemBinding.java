/*
 * Holds typed references to the views of the event_item layout, so callers can fill an event row
 * without repeated lookups. Either inflate overload inflates that layout and hands the result to
 * bind. bind finds each required child by id and builds the instance, and it can also be called
 * directly on a view inflated elsewhere. The fields are set once in the private constructor, so
 * one instance stays tied to one view tree.
 */
package com.cyveno.diary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.cyveno.diary.R;

public final class EventItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView completed;

  @NonNull
  public final TextView daysLabel;

  @NonNull
  public final TextView daysToGo;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final LinearLayout linearLayout2;

  /**
   * Not a separate child: bind fills it with the root view itself, so it is the same object that
   * getRoot returns.
   */
  @NonNull
  public final RelativeLayout materialCardView;

  /**
   * A descendant found by the id root, distinct from the layout's outermost view held in rootView.
   */
  @NonNull
  public final MaterialCardView root;

  @NonNull
  public final TextView start;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView type;

  /**
   * Private so that instances come only from bind, after every required view has been found.
   */
  private EventItemBinding(@NonNull RelativeLayout rootView, @NonNull TextView completed,
      @NonNull TextView daysLabel, @NonNull TextView daysToGo, @NonNull LinearLayout linearLayout,
      @NonNull LinearLayout linearLayout2, @NonNull RelativeLayout materialCardView,
      @NonNull MaterialCardView root, @NonNull TextView start, @NonNull TextView title,
      @NonNull TextView type) {
    this.rootView = rootView;
    this.completed = completed;
    this.daysLabel = daysLabel;
    this.daysToGo = daysToGo;
    this.linearLayout = linearLayout;
    this.linearLayout2 = linearLayout2;
    this.materialCardView = materialCardView;
    this.root = root;
    this.start = start;
    this.title = title;
    this.type = type;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EventItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EventItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach; parent is passed only so the root gets layout params
    // suited to it, and the add happens below when requested. If attachToParent is true, parent
    // must be non-null or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.event_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EventItemBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      // Views are looked up in a fixed order, so when several are missing only the first in this
      // order is reported.
      id = R.id.completed;
      TextView completed = ViewBindings.findChildViewById(rootView, id);
      if (completed == null) {
        break missingId;
      }

      id = R.id.days_label;
      TextView daysLabel = ViewBindings.findChildViewById(rootView, id);
      if (daysLabel == null) {
        break missingId;
      }

      id = R.id.days_to_go;
      TextView daysToGo = ViewBindings.findChildViewById(rootView, id);
      if (daysToGo == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.linearLayout2;
      LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      // This cast throws a ClassCastException, not the missing-view error, if the view passed in
      // is not a RelativeLayout.
      RelativeLayout materialCardView = (RelativeLayout) rootView;

      id = R.id.root;
      MaterialCardView root = ViewBindings.findChildViewById(rootView, id);
      if (root == null) {
        break missingId;
      }

      id = R.id.start;
      TextView start = ViewBindings.findChildViewById(rootView, id);
      if (start == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.type;
      TextView type = ViewBindings.findChildViewById(rootView, id);
      if (type == null) {
        break missingId;
      }

      return new EventItemBinding((RelativeLayout) rootView, completed, daysLabel, daysToGo,
          linearLayout, linearLayout2, materialCardView, root, start, title, type);
    }
    // getResourceName gives the full package:type/entry name, so the message names the absent
    // view, for example one ending in id/days_to_go when that lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

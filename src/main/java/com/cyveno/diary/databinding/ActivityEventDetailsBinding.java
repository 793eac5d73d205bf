/*
 * Keeps typed references to the views of the activity_event_details layout so callers can reach
 * them without repeated lookups. An instance comes from inflate, which builds the layout and hands
 * its root to bind, or from bind called directly on a root that is already inflated. bind resolves
 * each child id in a fixed order. It either passes every view it found to the private constructor
 * or throws, naming the first id it could not find. The layout root must be a LinearLayout, and
 * topPadding holds that same root object rather than a separate child.
 */
package com.cyveno.diary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.cyveno.diary.R;

/**
 * Instances are immutable after construction; every public field is final and is set once by bind.
 */
public final class ActivityEventDetailsBinding implements ViewBinding {
  /**
   * Returned by getRoot, and after bind it is the same object as topPadding.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView bg;

  @NonNull
  public final MaterialCardView cardRoot;

  @NonNull
  public final TextView completed;

  @NonNull
  public final LinearLayout contactHolder;

  @NonNull
  public final TextView daysLabel;

  @NonNull
  public final TextView daysToGo;

  @NonNull
  public final TextView eventTitle;

  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final TextView reminderTimeSet;

  @NonNull
  public final TextView start;

  @NonNull
  public final Toolbar toolbar;

  /**
   * This is not a child view: bind fills it with the root itself, so topPadding == getRoot().
   */
  @NonNull
  public final LinearLayout topPadding;

  @NonNull
  public final TextView type;

  @NonNull
  public final TextView upcoming;

  /**
   * Private, so every instance comes through bind, which has already checked that each argument is
   * non-null.
   */
  private ActivityEventDetailsBinding(@NonNull LinearLayout rootView, @NonNull ImageView bg,
      @NonNull MaterialCardView cardRoot, @NonNull TextView completed,
      @NonNull LinearLayout contactHolder, @NonNull TextView daysLabel, @NonNull TextView daysToGo,
      @NonNull TextView eventTitle, @NonNull LinearLayout linearLayout2,
      @NonNull TextView reminderTimeSet, @NonNull TextView start, @NonNull Toolbar toolbar,
      @NonNull LinearLayout topPadding, @NonNull TextView type, @NonNull TextView upcoming) {
    this.rootView = rootView;
    this.bg = bg;
    this.cardRoot = cardRoot;
    this.completed = completed;
    this.contactHolder = contactHolder;
    this.daysLabel = daysLabel;
    this.daysToGo = daysToGo;
    this.eventTitle = eventTitle;
    this.linearLayout2 = linearLayout2;
    this.reminderTimeSet = reminderTimeSet;
    this.start = start;
    this.toolbar = toolbar;
    this.topPadding = topPadding;
    this.type = type;
    this.upcoming = upcoming;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflating with no parent means layout parameters declared on the root element have no parent
   * to be resolved against, and nothing is attached.
   */
  @NonNull
  public static ActivityEventDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEventDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, because inflating with attach set to true returns
    // the parent instead of the new layout root. The parent is still passed so the root gets
    // layout parameters suited to it, and bind always receives the layout's own root.
    View root = inflater.inflate(R.layout.activity_event_details, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEventDetailsBinding bind(@NonNull View rootView) {
    // Each lookup breaks out on the first missing view so its id can be reported.
    int id;
    // If every lookup succeeds, the block returns and the code after it never runs; a break leaves
    // id holding the id that failed. For example, with bg present and card_root absent, id ends as
    // R.id.card_root, and that name is reported even if toolbar is missing as well.
    missingId: {
      id = R.id.bg;
      // findChildViewById is generic, so if the view with this id is not an ImageView, the
      // assignment throws ClassCastException rather than returning null.
      ImageView bg = ViewBindings.findChildViewById(rootView, id);
      if (bg == null) {
        break missingId;
      }

      id = R.id.card_root;
      MaterialCardView cardRoot = ViewBindings.findChildViewById(rootView, id);
      if (cardRoot == null) {
        break missingId;
      }

      id = R.id.completed;
      TextView completed = ViewBindings.findChildViewById(rootView, id);
      if (completed == null) {
        break missingId;
      }

      id = R.id.contact_holder;
      LinearLayout contactHolder = ViewBindings.findChildViewById(rootView, id);
      if (contactHolder == null) {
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

      id = R.id.event_title;
      TextView eventTitle = ViewBindings.findChildViewById(rootView, id);
      if (eventTitle == null) {
        break missingId;
      }

      id = R.id.linearLayout2;
      LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = R.id.reminder_time_set;
      TextView reminderTimeSet = ViewBindings.findChildViewById(rootView, id);
      if (reminderTimeSet == null) {
        break missingId;
      }

      id = R.id.start;
      TextView start = ViewBindings.findChildViewById(rootView, id);
      if (start == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Cast rather than looked up, because this view is the root itself; the cast throws
      // ClassCastException if the layout root is not a LinearLayout.
      LinearLayout topPadding = (LinearLayout) rootView;

      id = R.id.type;
      TextView type = ViewBindings.findChildViewById(rootView, id);
      if (type == null) {
        break missingId;
      }

      id = R.id.upcoming;
      TextView upcoming = ViewBindings.findChildViewById(rootView, id);
      if (upcoming == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups returned non-null, so the constructor's non-null
      // contract holds.
      return new ActivityEventDetailsBinding((LinearLayout) rootView, bg, cardRoot, completed,
          contactHolder, daysLabel, daysToGo, eventTitle, linearLayout2, reminderTimeSet, start,
          toolbar, topPadding, type, upcoming);
    }
    // Turns the numeric id into its full resource name, of the form package:id/card_root, so the
    // message names the view instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown at bind time, so a layout that lacks a required id fails as soon as it is bound
    // rather than later, at first use of a field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

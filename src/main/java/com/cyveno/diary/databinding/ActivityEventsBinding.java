/*
 * Binds the activity_events layout, whose root must be a CoordinatorLayout, to typed fields.
 * inflate creates the layout and forwards its root to bind. bind looks up seven child ids in order
 * and builds the instance only if all are present; otherwise it throws with the name of the first
 * missing id. topPadding is not a lookup result but the root itself.
 */
package com.cyveno.diary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.cyveno.diary.R;

/**
 * All fields are final and set once by bind through the private constructor.
 */
public final class ActivityEventsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FloatingActionButton addEventButton;

  @NonNull
  public final ImageView bg;

  /**
   * Declared as a plain View, so any view type carrying this id satisfies the lookup.
   */
  @NonNull
  public final View blurrBg;

  @NonNull
  public final ConstraintLayout eventContraints;

  @NonNull
  public final RecyclerView eventsList;

  @NonNull
  public final TextView noEvents;

  @NonNull
  public final Toolbar toolbar;

  /**
   * The same object as rootView and getRoot(), filled by a cast in bind.
   */
  @NonNull
  public final CoordinatorLayout topPadding;

  private ActivityEventsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FloatingActionButton addEventButton, @NonNull ImageView bg, @NonNull View blurrBg,
      @NonNull ConstraintLayout eventContraints, @NonNull RecyclerView eventsList,
      @NonNull TextView noEvents, @NonNull Toolbar toolbar, @NonNull CoordinatorLayout topPadding) {
    this.rootView = rootView;
    this.addEventButton = addEventButton;
    this.bg = bg;
    this.blurrBg = blurrBg;
    this.eventContraints = eventContraints;
    this.eventsList = eventsList;
    this.noEvents = noEvents;
    this.toolbar = toolbar;
    this.topPadding = topPadding;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEventsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent and no attach gives a detached root that the caller must place, for
    // example with setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEventsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is forced false so the inflater returns the layout root and not the parent. The
    // manual addView below gives the same attached result, and bind still sees the layout root.
    View root = inflater.inflate(R.layout.activity_events, parent, false);
    // parent must be non-null whenever attachToParent is true, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEventsBinding bind(@NonNull View rootView) {
    // Each lookup breaks out on the first missing view so its id can be reported.
    int id;
    // A break leaves id equal to the first id whose lookup returned null. For example, if
    // add_event_button exists but bg does not, the message names bg, and later ids such as toolbar
    // are never checked.
    missingId: {
      id = R.id.add_event_button;
      FloatingActionButton addEventButton = ViewBindings.findChildViewById(rootView, id);
      if (addEventButton == null) {
        break missingId;
      }

      id = R.id.bg;
      ImageView bg = ViewBindings.findChildViewById(rootView, id);
      if (bg == null) {
        break missingId;
      }

      id = R.id.blurr_bg;
      // A view with this id of any type is accepted here, since the target type is View.
      View blurrBg = ViewBindings.findChildViewById(rootView, id);
      if (blurrBg == null) {
        break missingId;
      }

      id = R.id.eventContraints;
      ConstraintLayout eventContraints = ViewBindings.findChildViewById(rootView, id);
      if (eventContraints == null) {
        break missingId;
      }

      id = R.id.eventsList;
      RecyclerView eventsList = ViewBindings.findChildViewById(rootView, id);
      if (eventsList == null) {
        break missingId;
      }

      id = R.id.no_events;
      TextView noEvents = ViewBindings.findChildViewById(rootView, id);
      if (noEvents == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Cast instead of looked up because it is the root view itself; it throws ClassCastException
      // if the layout root is another type.
      CoordinatorLayout topPadding = (CoordinatorLayout) rootView;

      // Only reached after all seven lookups succeed, so no constructor argument is null.
      return new ActivityEventsBinding((CoordinatorLayout) rootView, addEventButton, bg, blurrBg,
          eventContraints, eventsList, noEvents, toolbar, topPadding);
    }
    // Converts the failing numeric id into its full resource name, such as package:id/bg, for the
    // error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

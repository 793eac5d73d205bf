/*
 * Inflates or wraps the activity_add_event layout and exposes typed references to its input
 * fields, holders, switch, buttons, app bar and toolbar. inflate lets the parent supply layout
 * parameters without attaching, optionally adds the root itself, and then calls bind. bind looks
 * up sixteen children by id in a fixed order and stops at the first one that is missing. It then
 * casts the root to CoordinatorLayout and passes everything to the private constructor. The result
 * is immutable, and every public field is non-null once bind returns.
 */
package com.cyveno.diary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.cyveno.diary.R;

/**
 * Only the static factories create instances. Once bind has found every view, the object holds a
 * fixed set of references for the lifetime of the layout.
 */
public final class ActivityAddEventBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final TextInputLayout dateHolder;

  @NonNull
  public final TextInputEditText dobText;

  @NonNull
  public final TextInputLayout dropdownMenu;

  @NonNull
  public final TextInputLayout emailHolder;

  @NonNull
  public final TextInputEditText emailText;

  /**
   * Typed as AutoCompleteTextView, so the view with id event_type must be that class or a
   * subclass, or bind throws ClassCastException.
   */
  @NonNull
  public final AutoCompleteTextView eventType;

  @NonNull
  public final TextInputEditText nameText;

  @NonNull
  public final Button notificationSettings;

  @NonNull
  public final TextInputLayout phoneHolder;

  @NonNull
  public final TextInputEditText phoneText;

  /**
   * Typed as SwitchMaterial, so the reminder_option view must be that class or a subclass for the
   * assignment in bind to succeed.
   */
  @NonNull
  public final SwitchMaterial reminderOption;

  @NonNull
  public final TextInputEditText reminderTime;

  @NonNull
  public final Button saveEvent;

  @NonNull
  public final TextInputLayout textField;

  @NonNull
  public final TextInputLayout timeHolder;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Same object as rootView, taken from the root cast in bind rather than from a child lookup.
   */
  @NonNull
  public final CoordinatorLayout topPadding;

  private ActivityAddEventBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appbar,
      @NonNull TextInputLayout dateHolder, @NonNull TextInputEditText dobText,
      @NonNull TextInputLayout dropdownMenu, @NonNull TextInputLayout emailHolder,
      @NonNull TextInputEditText emailText, @NonNull AutoCompleteTextView eventType,
      @NonNull TextInputEditText nameText, @NonNull Button notificationSettings,
      @NonNull TextInputLayout phoneHolder, @NonNull TextInputEditText phoneText,
      @NonNull SwitchMaterial reminderOption, @NonNull TextInputEditText reminderTime,
      @NonNull Button saveEvent, @NonNull TextInputLayout textField,
      @NonNull TextInputLayout timeHolder, @NonNull Toolbar toolbar,
      @NonNull CoordinatorLayout topPadding) {
    // Many parameters share a type: six TextInputLayout, five TextInputEditText and two Button.
    // Reordering arguments in bind would compile but attach fields to the wrong views, so the
    // argument list must follow this parameter order.
    this.rootView = rootView;
    this.appbar = appbar;
    this.dateHolder = dateHolder;
    this.dobText = dobText;
    this.dropdownMenu = dropdownMenu;
    this.emailHolder = emailHolder;
    this.emailText = emailText;
    this.eventType = eventType;
    this.nameText = nameText;
    this.notificationSettings = notificationSettings;
    this.phoneHolder = phoneHolder;
    this.phoneText = phoneText;
    this.reminderOption = reminderOption;
    this.reminderTime = reminderTime;
    this.saveEvent = saveEvent;
    this.textField = textField;
    this.timeHolder = timeHolder;
    this.toolbar = toolbar;
    this.topPadding = topPadding;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAddEventBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attachment, the caller receives a detached tree and must attach
    // getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAddEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value as the layout's own root, which bind requires. Passing
    // parent still lets the root's layout attributes be resolved against that parent.
    View root = inflater.inflate(R.layout.activity_add_event, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true, since addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAddEventBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // id is reassigned before each lookup, so a break leaves it naming the view that failed. If
    // both email_text and phone_text are missing, only email_text is reported, because it is
    // checked first.
    missingId: {
      id = R.id.appbar;
      // A view found under this id but of another class fails with ClassCastException on this
      // assignment, not with the missing-view error.
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.date_holder;
      TextInputLayout dateHolder = ViewBindings.findChildViewById(rootView, id);
      if (dateHolder == null) {
        break missingId;
      }

      id = R.id.dob_text;
      TextInputEditText dobText = ViewBindings.findChildViewById(rootView, id);
      if (dobText == null) {
        break missingId;
      }

      id = R.id.dropdown_menu;
      TextInputLayout dropdownMenu = ViewBindings.findChildViewById(rootView, id);
      if (dropdownMenu == null) {
        break missingId;
      }

      id = R.id.email_holder;
      TextInputLayout emailHolder = ViewBindings.findChildViewById(rootView, id);
      if (emailHolder == null) {
        break missingId;
      }

      id = R.id.email_text;
      TextInputEditText emailText = ViewBindings.findChildViewById(rootView, id);
      if (emailText == null) {
        break missingId;
      }

      id = R.id.event_type;
      AutoCompleteTextView eventType = ViewBindings.findChildViewById(rootView, id);
      if (eventType == null) {
        break missingId;
      }

      id = R.id.name_text;
      TextInputEditText nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.notification_settings;
      Button notificationSettings = ViewBindings.findChildViewById(rootView, id);
      if (notificationSettings == null) {
        break missingId;
      }

      id = R.id.phone_holder;
      TextInputLayout phoneHolder = ViewBindings.findChildViewById(rootView, id);
      if (phoneHolder == null) {
        break missingId;
      }

      id = R.id.phone_text;
      TextInputEditText phoneText = ViewBindings.findChildViewById(rootView, id);
      if (phoneText == null) {
        break missingId;
      }

      id = R.id.reminder_option;
      SwitchMaterial reminderOption = ViewBindings.findChildViewById(rootView, id);
      if (reminderOption == null) {
        break missingId;
      }

      id = R.id.reminder_time;
      TextInputEditText reminderTime = ViewBindings.findChildViewById(rootView, id);
      if (reminderTime == null) {
        break missingId;
      }

      id = R.id.save_event;
      Button saveEvent = ViewBindings.findChildViewById(rootView, id);
      if (saveEvent == null) {
        break missingId;
      }

      id = R.id.textField;
      TextInputLayout textField = ViewBindings.findChildViewById(rootView, id);
      if (textField == null) {
        break missingId;
      }

      id = R.id.time_holder;
      TextInputLayout timeHolder = ViewBindings.findChildViewById(rootView, id);
      if (timeHolder == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast runs only after all sixteen lookups succeed. A root of the wrong type therefore
      // surfaces as ClassCastException only when every child is present.
      CoordinatorLayout topPadding = (CoordinatorLayout) rootView;

      return new ActivityAddEventBinding((CoordinatorLayout) rootView, appbar, dateHolder, dobText,
          dropdownMenu, emailHolder, emailText, eventType, nameText, notificationSettings,
          phoneHolder, phoneText, reminderOption, reminderTime, saveEvent, textField, timeHolder,
          toolbar, topPadding);
    }
    // The numeric id becomes a readable package:id/entry name, so the exception names the layout
    // id, for example one ending in ":id/save_event".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Collects the views of the forgot_password_layout screen: an email prompt, the email field, send
 * and cancel buttons, a toolbar and their containers. inflate inflates the layout under an
 * optional parent and defers to bind. bind finds seven children by id in a fixed order, reuses the
 * root CoordinatorLayout for topPadding, and throws on the first child it cannot find. Instances
 * keep the views they were bound with and are tied to that view tree.
 */
package com.cyveno.diary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyveno.diary.R;

public final class ForgotPasswordLayoutBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextView diaryEnterEmailAddress;

  @NonNull
  public final ConstraintLayout eventContraints;

  @NonNull
  public final TextView fpEmailAddress;

  @NonNull
  public final EditText fpEmailField;

  @NonNull
  public final Button fpPasswordCancelButton;

  @NonNull
  public final Button fpPasswordSendButton;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Not looked up by id: bind assigns the root view here, so topPadding and getRoot refer to the
   * same CoordinatorLayout.
   */
  @NonNull
  public final CoordinatorLayout topPadding;

  /**
   * Private; the only caller is bind, which passes it nine views it has already found.
   */
  private ForgotPasswordLayoutBinding(@NonNull CoordinatorLayout rootView,
      @NonNull TextView diaryEnterEmailAddress, @NonNull ConstraintLayout eventContraints,
      @NonNull TextView fpEmailAddress, @NonNull EditText fpEmailField,
      @NonNull Button fpPasswordCancelButton, @NonNull Button fpPasswordSendButton,
      @NonNull Toolbar toolbar, @NonNull CoordinatorLayout topPadding) {
    this.rootView = rootView;
    this.diaryEnterEmailAddress = diaryEnterEmailAddress;
    this.eventContraints = eventContraints;
    this.fpEmailAddress = fpEmailAddress;
    this.fpEmailField = fpEmailField;
    this.fpPasswordCancelButton = fpPasswordCancelButton;
    this.fpPasswordSendButton = fpPasswordSendButton;
    this.toolbar = toolbar;
    this.topPadding = topPadding;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ForgotPasswordLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root takes no layout params from a container and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ForgotPasswordLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation is never asked to attach; the root is added manually when attachToParent is true,
    // which requires a non-null parent or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.forgot_password_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ForgotPasswordLayoutBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      // Because id is set before each lookup, the first view found missing in this order is the
      // one named in the exception.
      id = R.id.diary_enter_email_address;
      TextView diaryEnterEmailAddress = ViewBindings.findChildViewById(rootView, id);
      if (diaryEnterEmailAddress == null) {
        break missingId;
      }

      id = R.id.eventContraints;
      ConstraintLayout eventContraints = ViewBindings.findChildViewById(rootView, id);
      if (eventContraints == null) {
        break missingId;
      }

      id = R.id.fp_email_address;
      TextView fpEmailAddress = ViewBindings.findChildViewById(rootView, id);
      if (fpEmailAddress == null) {
        break missingId;
      }

      id = R.id.fp_email_field;
      EditText fpEmailField = ViewBindings.findChildViewById(rootView, id);
      if (fpEmailField == null) {
        break missingId;
      }

      id = R.id.fp_password_cancel_button;
      Button fpPasswordCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (fpPasswordCancelButton == null) {
        break missingId;
      }

      id = R.id.fp_password_send_button;
      Button fpPasswordSendButton = ViewBindings.findChildViewById(rootView, id);
      if (fpPasswordSendButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Done after all seven lookups succeed; if the root is not a CoordinatorLayout, the cast
      // throws a ClassCastException rather than the missing-view error.
      CoordinatorLayout topPadding = (CoordinatorLayout) rootView;

      return new ForgotPasswordLayoutBinding((CoordinatorLayout) rootView, diaryEnterEmailAddress,
          eventContraints, fpEmailAddress, fpEmailField, fpPasswordCancelButton,
          fpPasswordSendButton, toolbar, topPadding);
    }
    // Turns the failing id into its full resource name, for example one ending in
    // id/fp_email_field when the EditText is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

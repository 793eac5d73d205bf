/*
 * Maps the enterpassword layout onto fourteen typed view fields: two EditText fields, three
 * buttons (ok, hint and verifyBtn), five text views, lockImage, and three containers for the lock,
 * the verify field and the recovery section. bind finds each view by id in a fixed order inside
 * one labelled block. A missing view breaks out of the block and becomes a NullPointerException
 * naming that id, so a returned binding has no null field. Callers inflate through either overload
 * or bind an existing tree, then use getRoot to place it.
 */
package com.cyveno.diary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyveno.diary.R;

public final class EnterpasswordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView appname;

  @NonNull
  public final TextView diaryPasswordRecoveryHowtoMore;

  @NonNull
  public final TextView diaryPasswordRecoveryHowtoTitle;

  @NonNull
  public final EditText emailVerfyEditField;

  /**
   * hint is a Button in this layout, while EnterpasswordNewBinding binds the same id as a
   * TextView.
   */
  @NonNull
  public final Button hint;

  @NonNull
  public final LinearLayout howRecoverPaswdLayout;

  @NonNull
  public final RelativeLayout lockHolder;

  @NonNull
  public final ImageView lockImage;

  @NonNull
  public final Button ok;

  @NonNull
  public final EditText passwordField;

  /**
   * Bound as a TextView, not a Button, so click handling goes through the View methods it
   * inherits.
   */
  @NonNull
  public final TextView passwordForgotButton;

  @NonNull
  public final Button verifyBtn;

  @NonNull
  public final LinearLayout verifyFieldHolder;

  @NonNull
  public final TextView verifyReminderText;

  /**
   * Takes the root plus the fourteen views in the order bind finds them; private so that only
   * bind, after its null checks, creates instances.
   */
  private EnterpasswordBinding(@NonNull LinearLayout rootView, @NonNull TextView appname,
      @NonNull TextView diaryPasswordRecoveryHowtoMore,
      @NonNull TextView diaryPasswordRecoveryHowtoTitle, @NonNull EditText emailVerfyEditField,
      @NonNull Button hint, @NonNull LinearLayout howRecoverPaswdLayout,
      @NonNull RelativeLayout lockHolder, @NonNull ImageView lockImage, @NonNull Button ok,
      @NonNull EditText passwordField, @NonNull TextView passwordForgotButton,
      @NonNull Button verifyBtn, @NonNull LinearLayout verifyFieldHolder,
      @NonNull TextView verifyReminderText) {
    this.rootView = rootView;
    this.appname = appname;
    this.diaryPasswordRecoveryHowtoMore = diaryPasswordRecoveryHowtoMore;
    this.diaryPasswordRecoveryHowtoTitle = diaryPasswordRecoveryHowtoTitle;
    this.emailVerfyEditField = emailVerfyEditField;
    this.hint = hint;
    this.howRecoverPaswdLayout = howRecoverPaswdLayout;
    this.lockHolder = lockHolder;
    this.lockImage = lockImage;
    this.ok = ok;
    this.passwordField = passwordField;
    this.passwordForgotButton = passwordForgotButton;
    this.verifyBtn = verifyBtn;
    this.verifyFieldHolder = verifyFieldHolder;
    this.verifyReminderText = verifyReminderText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EnterpasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, root layout attributes that depend on a container are not applied, and the
    // caller must attach the root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EnterpasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached even when a parent is given, because the parent only shapes layout params
    // here. Attaching follows below, so bind always receives the root view itself.
    View root = inflater.inflate(R.layout.enterpassword, parent, false);
    // Requires a non-null parent when true, as addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EnterpasswordBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    missingId: {
      // appname is checked first, so a layout missing several views reports appname before any
      // other.
      id = R.id.appname;
      TextView appname = ViewBindings.findChildViewById(rootView, id);
      if (appname == null) {
        break missingId;
      }

      id = R.id.diary_password_recovery_howto_more;
      TextView diaryPasswordRecoveryHowtoMore = ViewBindings.findChildViewById(rootView, id);
      if (diaryPasswordRecoveryHowtoMore == null) {
        break missingId;
      }

      id = R.id.diary_password_recovery_howto_title;
      TextView diaryPasswordRecoveryHowtoTitle = ViewBindings.findChildViewById(rootView, id);
      if (diaryPasswordRecoveryHowtoTitle == null) {
        break missingId;
      }

      id = R.id.email_verfy_edit_field;
      EditText emailVerfyEditField = ViewBindings.findChildViewById(rootView, id);
      if (emailVerfyEditField == null) {
        break missingId;
      }

      id = R.id.hint;
      Button hint = ViewBindings.findChildViewById(rootView, id);
      if (hint == null) {
        break missingId;
      }

      id = R.id.how_recover_paswd_layout;
      LinearLayout howRecoverPaswdLayout = ViewBindings.findChildViewById(rootView, id);
      if (howRecoverPaswdLayout == null) {
        break missingId;
      }

      id = R.id.lock_holder;
      RelativeLayout lockHolder = ViewBindings.findChildViewById(rootView, id);
      if (lockHolder == null) {
        break missingId;
      }

      id = R.id.lock_image;
      ImageView lockImage = ViewBindings.findChildViewById(rootView, id);
      if (lockImage == null) {
        break missingId;
      }

      // If both ok and verify_btn were absent, the exception would name ok, since the lookups stop
      // at the first failure.
      id = R.id.ok;
      Button ok = ViewBindings.findChildViewById(rootView, id);
      if (ok == null) {
        break missingId;
      }

      id = R.id.password_field;
      EditText passwordField = ViewBindings.findChildViewById(rootView, id);
      if (passwordField == null) {
        break missingId;
      }

      id = R.id.password_forgot_button;
      TextView passwordForgotButton = ViewBindings.findChildViewById(rootView, id);
      if (passwordForgotButton == null) {
        break missingId;
      }

      id = R.id.verify_btn;
      Button verifyBtn = ViewBindings.findChildViewById(rootView, id);
      if (verifyBtn == null) {
        break missingId;
      }

      id = R.id.verify_field_holder;
      LinearLayout verifyFieldHolder = ViewBindings.findChildViewById(rootView, id);
      if (verifyFieldHolder == null) {
        break missingId;
      }

      id = R.id.verify_reminder_text;
      TextView verifyReminderText = ViewBindings.findChildViewById(rootView, id);
      if (verifyReminderText == null) {
        break missingId;
      }

      // The root must be a LinearLayout; a different root type passes all fourteen lookups and
      // then fails here with ClassCastException.
      return new EnterpasswordBinding((LinearLayout) rootView, appname, diaryPasswordRecoveryHowtoMore,
          diaryPasswordRecoveryHowtoTitle, emailVerfyEditField, hint, howRecoverPaswdLayout,
          lockHolder, lockImage, ok, passwordField, passwordForgotButton, verifyBtn,
          verifyFieldHolder, verifyReminderText);
    }
    // getResourceName turns the numeric id into its full resource name, so the message identifies
    // the view instead of giving a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

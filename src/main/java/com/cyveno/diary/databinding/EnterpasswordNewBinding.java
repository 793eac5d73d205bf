/*
 * Maps the enterpassword_new layout onto seventeen typed view fields. Compared with
 * EnterpasswordBinding, it adds contents, fpSensor, nativeAdHolder and passwordRoot, drops
 * lockImage, and binds hint as a TextView. bind performs sixteen id lookups in a fixed order and
 * takes passwordRoot from the root itself. The first missing view ends the block and becomes a
 * NullPointerException naming its id, so a returned binding has every field set. The inflate
 * overloads build the tree and hand it to bind, and getRoot returns it for placement.
 */
package com.cyveno.diary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyveno.diary.R;

public final class EnterpasswordNewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView appname;

  @NonNull
  public final LinearLayout contents;

  @NonNull
  public final TextView diaryPasswordRecoveryHowtoMore;

  @NonNull
  public final TextView diaryPasswordRecoveryHowtoTitle;

  @NonNull
  public final EditText emailVerfyEditField;

  @NonNull
  public final TextView fpSensor;

  /**
   * A TextView here, unlike the Button bound to the same id in EnterpasswordBinding, so code
   * shared between the two bindings must treat hint as a TextView.
   */
  @NonNull
  public final TextView hint;

  @NonNull
  public final LinearLayout howRecoverPaswdLayout;

  @NonNull
  public final RelativeLayout lockHolder;

  @NonNull
  public final LinearLayout nativeAdHolder;

  @NonNull
  public final Button ok;

  @NonNull
  public final EditText passwordField;

  @NonNull
  public final TextView passwordForgotButton;

  /**
   * The same LinearLayout object as rootView, exposed publicly; bind assigns it by a cast, not by
   * a lookup.
   */
  @NonNull
  public final LinearLayout passwordRoot;

  @NonNull
  public final Button verifyBtn;

  @NonNull
  public final LinearLayout verifyFieldHolder;

  @NonNull
  public final TextView verifyReminderText;

  /**
   * Parameters follow bind's lookup order, with passwordRoot in its place in that sequence. The
   * constructor is private, so instances exist only after all sixteen lookups succeed.
   */
  private EnterpasswordNewBinding(@NonNull LinearLayout rootView, @NonNull TextView appname,
      @NonNull LinearLayout contents, @NonNull TextView diaryPasswordRecoveryHowtoMore,
      @NonNull TextView diaryPasswordRecoveryHowtoTitle, @NonNull EditText emailVerfyEditField,
      @NonNull TextView fpSensor, @NonNull TextView hint,
      @NonNull LinearLayout howRecoverPaswdLayout, @NonNull RelativeLayout lockHolder,
      @NonNull LinearLayout nativeAdHolder, @NonNull Button ok, @NonNull EditText passwordField,
      @NonNull TextView passwordForgotButton, @NonNull LinearLayout passwordRoot,
      @NonNull Button verifyBtn, @NonNull LinearLayout verifyFieldHolder,
      @NonNull TextView verifyReminderText) {
    this.rootView = rootView;
    this.appname = appname;
    this.contents = contents;
    this.diaryPasswordRecoveryHowtoMore = diaryPasswordRecoveryHowtoMore;
    this.diaryPasswordRecoveryHowtoTitle = diaryPasswordRecoveryHowtoTitle;
    this.emailVerfyEditField = emailVerfyEditField;
    this.fpSensor = fpSensor;
    this.hint = hint;
    this.howRecoverPaswdLayout = howRecoverPaswdLayout;
    this.lockHolder = lockHolder;
    this.nativeAdHolder = nativeAdHolder;
    this.ok = ok;
    this.passwordField = passwordField;
    this.passwordForgotButton = passwordForgotButton;
    this.passwordRoot = passwordRoot;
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
  public static EnterpasswordNewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, which leaves the caller to attach the returned root and leaves
    // container-dependent root attributes unapplied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EnterpasswordNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when present, only supplies layout params. Attaching is a separate step below,
    // so bind reads the root in both cases.
    View root = inflater.inflate(R.layout.enterpassword_new, parent, false);
    // True here requires a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EnterpasswordNewBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    missingId: {
      // Lookups run in alphabetical order of field name, and that order decides which id the
      // exception names when more than one view is missing.
      id = R.id.appname;
      TextView appname = ViewBindings.findChildViewById(rootView, id);
      if (appname == null) {
        break missingId;
      }

      id = R.id.contents;
      LinearLayout contents = ViewBindings.findChildViewById(rootView, id);
      if (contents == null) {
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

      id = R.id.fp_sensor;
      TextView fpSensor = ViewBindings.findChildViewById(rootView, id);
      if (fpSensor == null) {
        break missingId;
      }

      id = R.id.hint;
      TextView hint = ViewBindings.findChildViewById(rootView, id);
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

      // A layout lacking both native_ad_holder and ok reports native_ad_holder, the one checked
      // first.
      id = R.id.native_ad_holder;
      LinearLayout nativeAdHolder = ViewBindings.findChildViewById(rootView, id);
      if (nativeAdHolder == null) {
        break missingId;
      }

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

      // The root is cast, not looked up, so it cannot trigger the missing-view path. A root that
      // is not a LinearLayout throws ClassCastException here, before the last three lookups run.
      LinearLayout passwordRoot = (LinearLayout) rootView;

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

      // Reached only when all sixteen lookups found a view; this cast repeats the one already made
      // for passwordRoot.
      return new EnterpasswordNewBinding((LinearLayout) rootView, appname, contents,
          diaryPasswordRecoveryHowtoMore, diaryPasswordRecoveryHowtoTitle, emailVerfyEditField,
          fpSensor, hint, howRecoverPaswdLayout, lockHolder, nativeAdHolder, ok, passwordField,
          passwordForgotButton, passwordRoot, verifyBtn, verifyFieldHolder, verifyReminderText);
    }
    // getResourceName gives the message the package-qualified name of the first missing view
    // rather than its integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

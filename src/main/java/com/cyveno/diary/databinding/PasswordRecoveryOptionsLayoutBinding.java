/*
 * Binds the password recovery options screen, giving typed access to twelve public views, one of
 * which is the root itself. Both inflate overloads build the tree from
 * R.layout.password_recovery_options_layout and pass it to bind. bind checks each required child
 * in a fixed order and only then calls the private constructor. The first view not found stops the
 * process with a NullPointerException naming its id, so no partly filled instance ever exists.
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

public final class PasswordRecoveryOptionsLayoutBinding implements ViewBinding {
  /**
   * The same object bind stores in topPadding, and the value getRoot returns.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final EditText diaryPasswordEmailField;

  @NonNull
  public final TextView diaryPasswordEmailNote;

  @NonNull
  public final TextView diaryPasswordEmailTitle;

  @NonNull
  public final TextView diaryPasswordEmailVerifyStatus;

  @NonNull
  public final Button diaryPasswordRecoveryCancelButton;

  @NonNull
  public final Button diaryPasswordRecoveryDoneButton;

  @NonNull
  public final ConstraintLayout eventContraints;

  @NonNull
  public final EditText key;

  @NonNull
  public final Button selectEmail;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Filled by casting the root rather than by lookup, so it is the root view itself.
   */
  @NonNull
  public final CoordinatorLayout topPadding;

  @NonNull
  public final Button verifyKey;

  /**
   * Only bind calls this, after every lookup has produced a non-null view.
   */
  private PasswordRecoveryOptionsLayoutBinding(@NonNull CoordinatorLayout rootView,
      @NonNull EditText diaryPasswordEmailField, @NonNull TextView diaryPasswordEmailNote,
      @NonNull TextView diaryPasswordEmailTitle, @NonNull TextView diaryPasswordEmailVerifyStatus,
      @NonNull Button diaryPasswordRecoveryCancelButton,
      @NonNull Button diaryPasswordRecoveryDoneButton, @NonNull ConstraintLayout eventContraints,
      @NonNull EditText key, @NonNull Button selectEmail, @NonNull Toolbar toolbar,
      @NonNull CoordinatorLayout topPadding, @NonNull Button verifyKey) {
    this.rootView = rootView;
    this.diaryPasswordEmailField = diaryPasswordEmailField;
    this.diaryPasswordEmailNote = diaryPasswordEmailNote;
    this.diaryPasswordEmailTitle = diaryPasswordEmailTitle;
    this.diaryPasswordEmailVerifyStatus = diaryPasswordEmailVerifyStatus;
    this.diaryPasswordRecoveryCancelButton = diaryPasswordRecoveryCancelButton;
    this.diaryPasswordRecoveryDoneButton = diaryPasswordRecoveryDoneButton;
    this.eventContraints = eventContraints;
    this.key = key;
    this.selectEmail = selectEmail;
    this.toolbar = toolbar;
    this.topPadding = topPadding;
    this.verifyKey = verifyKey;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): the tree gets no parent and is not attached.
   */
  @NonNull
  public static PasswordRecoveryOptionsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because addView is called on it
   * directly.
   */
  @NonNull
  public static PasswordRecoveryOptionsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the layout root instead of the parent, which is the view bind
    // expects.
    View root = inflater.inflate(R.layout.password_recovery_options_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in the listed order, and the first null ends the method. For example, if both key
   * and verify_key are absent, only key is reported. A root that is not a ViewGroup fails the
   * first lookup.
   */
  @NonNull
  public static PasswordRecoveryOptionsLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // Leaving this block by break leads to the throw; completing it means returning an instance,
    // so nothing after it runs on success.
    missingId: {
      id = R.id.diary_password_email_field;
      // The search covers the root's descendants only. A null result means the id is absent from
      // the tree.
      EditText diaryPasswordEmailField = ViewBindings.findChildViewById(rootView, id);
      if (diaryPasswordEmailField == null) {
        break missingId;
      }

      id = R.id.diary_password_email_note;
      TextView diaryPasswordEmailNote = ViewBindings.findChildViewById(rootView, id);
      if (diaryPasswordEmailNote == null) {
        break missingId;
      }

      id = R.id.diary_password_email_title;
      TextView diaryPasswordEmailTitle = ViewBindings.findChildViewById(rootView, id);
      if (diaryPasswordEmailTitle == null) {
        break missingId;
      }

      id = R.id.diary_password_email_verify_status;
      TextView diaryPasswordEmailVerifyStatus = ViewBindings.findChildViewById(rootView, id);
      if (diaryPasswordEmailVerifyStatus == null) {
        break missingId;
      }

      id = R.id.diary_password_recovery_cancel_button;
      Button diaryPasswordRecoveryCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (diaryPasswordRecoveryCancelButton == null) {
        break missingId;
      }

      id = R.id.diary_password_recovery_done_button;
      Button diaryPasswordRecoveryDoneButton = ViewBindings.findChildViewById(rootView, id);
      if (diaryPasswordRecoveryDoneButton == null) {
        break missingId;
      }

      id = R.id.eventContraints;
      ConstraintLayout eventContraints = ViewBindings.findChildViewById(rootView, id);
      if (eventContraints == null) {
        break missingId;
      }

      id = R.id.key;
      EditText key = ViewBindings.findChildViewById(rootView, id);
      if (key == null) {
        break missingId;
      }

      id = R.id.select_email;
      Button selectEmail = ViewBindings.findChildViewById(rootView, id);
      if (selectEmail == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // This cast sits between the toolbar and verify_key lookups but leaves id unchanged. A
      // missing verify_key therefore still reports its own id. A root that is not a
      // CoordinatorLayout fails here with ClassCastException before verify_key is checked.
      CoordinatorLayout topPadding = (CoordinatorLayout) rootView;

      id = R.id.verify_key;
      Button verifyKey = ViewBindings.findChildViewById(rootView, id);
      if (verifyKey == null) {
        break missingId;
      }

      // The cast root fills both the root parameter and topPadding.
      return new PasswordRecoveryOptionsLayoutBinding((CoordinatorLayout) rootView,
          diaryPasswordEmailField, diaryPasswordEmailNote, diaryPasswordEmailTitle,
          diaryPasswordEmailVerifyStatus, diaryPasswordRecoveryCancelButton,
          diaryPasswordRecoveryDoneButton, eventContraints, key, selectEmail, toolbar, topPadding,
          verifyKey);
    }
    // For example, a missing verify_key is reported as com.cyveno.diary:id/verify_key.
    String missingId = rootView.getResources().getResourceName(id);
    // Turning a null lookup into this exception keeps every field of a returned binding non-null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

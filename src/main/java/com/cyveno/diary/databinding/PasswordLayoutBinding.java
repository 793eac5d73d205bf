/*
 * Wraps one password screen's view tree and holds typed references to seventeen public views, one
 * of which is the root itself, so callers read fields instead of searching the tree. Both inflate
 * overloads build the tree from R.layout.password_layout and pass it to bind. bind checks every
 * required child in a fixed order, then builds the instance through the private constructor. bind
 * can also be called directly on a tree inflated elsewhere. If any lookup finds nothing, no
 * instance is made and a NullPointerException names the first id that was missing.
 */
package com.cyveno.diary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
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

public final class PasswordLayoutBinding implements ViewBinding {
  /**
   * The object getRoot returns; bind stores the same object in topPadding, so the two fields
   * always refer to one view.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final EditText diaryEnterOldPasswordField;

  @NonNull
  public final TextView diaryEnterOldPasswordTitle;

  @NonNull
  public final EditText diaryEnterPasswordField;

  @NonNull
  public final TextView diaryEnterPasswordTitle;

  @NonNull
  public final Button diaryPasswordCancelButton;

  @NonNull
  public final Button diaryPasswordDoneButton;

  @NonNull
  public final EditText diaryPasswordHintField;

  @NonNull
  public final TextView diaryPasswordHintTitle;

  @NonNull
  public final TextView diaryPasswordRecoveryMore;

  @NonNull
  public final TextView diaryPasswordRecoveryTitle;

  @NonNull
  public final TextView diarySetChangePasswordTitle;

  @NonNull
  public final TextView enableFpLink;

  @NonNull
  public final ConstraintLayout eventContraints;

  @NonNull
  public final TextView passwordNote;

  @NonNull
  public final CheckBox showFp;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Not found by id like the other fields: bind fills it by casting the root, so it never points
   * below the root.
   */
  @NonNull
  public final CoordinatorLayout topPadding;

  /**
   * Private, so instances come only from bind, which has already confirmed that every argument is
   * non-null before calling here.
   */
  private PasswordLayoutBinding(@NonNull CoordinatorLayout rootView,
      @NonNull EditText diaryEnterOldPasswordField, @NonNull TextView diaryEnterOldPasswordTitle,
      @NonNull EditText diaryEnterPasswordField, @NonNull TextView diaryEnterPasswordTitle,
      @NonNull Button diaryPasswordCancelButton, @NonNull Button diaryPasswordDoneButton,
      @NonNull EditText diaryPasswordHintField, @NonNull TextView diaryPasswordHintTitle,
      @NonNull TextView diaryPasswordRecoveryMore, @NonNull TextView diaryPasswordRecoveryTitle,
      @NonNull TextView diarySetChangePasswordTitle, @NonNull TextView enableFpLink,
      @NonNull ConstraintLayout eventContraints, @NonNull TextView passwordNote,
      @NonNull CheckBox showFp, @NonNull Toolbar toolbar, @NonNull CoordinatorLayout topPadding) {
    this.rootView = rootView;
    this.diaryEnterOldPasswordField = diaryEnterOldPasswordField;
    this.diaryEnterOldPasswordTitle = diaryEnterOldPasswordTitle;
    this.diaryEnterPasswordField = diaryEnterPasswordField;
    this.diaryEnterPasswordTitle = diaryEnterPasswordTitle;
    this.diaryPasswordCancelButton = diaryPasswordCancelButton;
    this.diaryPasswordDoneButton = diaryPasswordDoneButton;
    this.diaryPasswordHintField = diaryPasswordHintField;
    this.diaryPasswordHintTitle = diaryPasswordHintTitle;
    this.diaryPasswordRecoveryMore = diaryPasswordRecoveryMore;
    this.diaryPasswordRecoveryTitle = diaryPasswordRecoveryTitle;
    this.diarySetChangePasswordTitle = diarySetChangePasswordTitle;
    this.enableFpLink = enableFpLink;
    this.eventContraints = eventContraints;
    this.passwordNote = passwordNote;
    this.showFp = showFp;
    this.toolbar = toolbar;
    this.topPadding = topPadding;
  }

  /**
   * Returns the CoordinatorLayout that bind received, the top of everything this binding refers
   * to.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflate(inflater, null, false): the tree is built with no parent to size its
   * root against, and it is attached nowhere.
   */
  @NonNull
  public static PasswordLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent, when given, is used only so the root gets layout parameters suited to it. The root
   * is added separately when attachToParent is true. With attachToParent true, parent must be
   * non-null, or addView throws NullPointerException.
   */
  @NonNull
  public static PasswordLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the layout's own root rather than the parent, which
    // bind needs for its lookups and its cast.
    View root = inflater.inflate(R.layout.password_layout, parent, false);
    if (attachToParent) {
      // Adds the root as the parent's last child, after inflation has finished.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Stops at the first absent view, so a tree missing both show_fp and toolbar reports only
   * show_fp. A non-ViewGroup root fails the first lookup, because findChildViewById only searches
   * children. A ViewGroup root that holds every view but is not a CoordinatorLayout fails the cast
   * with ClassCastException.
   */
  @NonNull
  public static PasswordLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // A miss breaks out of this labelled block and falls through to the throw below it; success
    // returns from inside, so the throw runs only after a miss.
    missingId: {
      id = R.id.diary_enter_old_password_field;
      // findChildViewById returns null when no child of the root carries the id. That null is
      // turned into a break instead of being stored in a @NonNull field.
      EditText diaryEnterOldPasswordField = ViewBindings.findChildViewById(rootView, id);
      if (diaryEnterOldPasswordField == null) {
        break missingId;
      }

      id = R.id.diary_enter_old_password_title;
      TextView diaryEnterOldPasswordTitle = ViewBindings.findChildViewById(rootView, id);
      if (diaryEnterOldPasswordTitle == null) {
        break missingId;
      }

      id = R.id.diary_enter_password_field;
      EditText diaryEnterPasswordField = ViewBindings.findChildViewById(rootView, id);
      if (diaryEnterPasswordField == null) {
        break missingId;
      }

      id = R.id.diary_enter_password_title;
      TextView diaryEnterPasswordTitle = ViewBindings.findChildViewById(rootView, id);
      if (diaryEnterPasswordTitle == null) {
        break missingId;
      }

      id = R.id.diary_password_cancel_button;
      Button diaryPasswordCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (diaryPasswordCancelButton == null) {
        break missingId;
      }

      id = R.id.diary_password_done_button;
      Button diaryPasswordDoneButton = ViewBindings.findChildViewById(rootView, id);
      if (diaryPasswordDoneButton == null) {
        break missingId;
      }

      id = R.id.diary_password_hint_field;
      EditText diaryPasswordHintField = ViewBindings.findChildViewById(rootView, id);
      if (diaryPasswordHintField == null) {
        break missingId;
      }

      id = R.id.diary_password_hint_title;
      TextView diaryPasswordHintTitle = ViewBindings.findChildViewById(rootView, id);
      if (diaryPasswordHintTitle == null) {
        break missingId;
      }

      id = R.id.diary_password_recovery_more;
      TextView diaryPasswordRecoveryMore = ViewBindings.findChildViewById(rootView, id);
      if (diaryPasswordRecoveryMore == null) {
        break missingId;
      }

      id = R.id.diary_password_recovery_title;
      TextView diaryPasswordRecoveryTitle = ViewBindings.findChildViewById(rootView, id);
      if (diaryPasswordRecoveryTitle == null) {
        break missingId;
      }

      id = R.id.diary_set_change_password_title;
      TextView diarySetChangePasswordTitle = ViewBindings.findChildViewById(rootView, id);
      if (diarySetChangePasswordTitle == null) {
        break missingId;
      }

      id = R.id.enable_fp_link;
      TextView enableFpLink = ViewBindings.findChildViewById(rootView, id);
      if (enableFpLink == null) {
        break missingId;
      }

      id = R.id.eventContraints;
      ConstraintLayout eventContraints = ViewBindings.findChildViewById(rootView, id);
      if (eventContraints == null) {
        break missingId;
      }

      id = R.id.password_note;
      TextView passwordNote = ViewBindings.findChildViewById(rootView, id);
      if (passwordNote == null) {
        break missingId;
      }

      id = R.id.show_fp;
      CheckBox showFp = ViewBindings.findChildViewById(rootView, id);
      if (showFp == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The lookups above cannot match the root view, so it is taken by cast. No id is involved,
      // and this step can fail only by ClassCastException.
      CoordinatorLayout topPadding = (CoordinatorLayout) rootView;

      // The same cast root is passed twice: once as the value getRoot returns and once as
      // topPadding.
      return new PasswordLayoutBinding((CoordinatorLayout) rootView, diaryEnterOldPasswordField,
          diaryEnterOldPasswordTitle, diaryEnterPasswordField, diaryEnterPasswordTitle,
          diaryPasswordCancelButton, diaryPasswordDoneButton, diaryPasswordHintField,
          diaryPasswordHintTitle, diaryPasswordRecoveryMore, diaryPasswordRecoveryTitle,
          diarySetChangePasswordTitle, enableFpLink, eventContraints, passwordNote, showFp, toolbar,
          topPadding);
    }
    // Turns the numeric id into its full name, such as com.cyveno.diary:id/show_fp, for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown here so that bind never returns null and its @NonNull promise holds; the message ends
    // with the full resource name from the line above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

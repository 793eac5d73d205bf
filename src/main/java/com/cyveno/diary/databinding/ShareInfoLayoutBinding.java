/*
 * Binds the share_info_layout form: two labels, a title text field, and cancel and done buttons
 * for PDF creation. inflate builds the view tree and passes its root to bind. bind resolves each
 * required child by id and returns a binding only when all of them are present. Unlike most of its
 * sibling bindings, its root is a LinearLayout, and that type is required by the cast in bind.
 */
package com.cyveno.diary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyveno.diary.R;

public final class ShareInfoLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button diaryPdfCreateCancel;

  @NonNull
  public final Button diaryPdfCreateDone;

  @NonNull
  public final TextView diarySharePageSetTitle;

  @NonNull
  public final TextView diarySharePageTitle;

  @NonNull
  public final EditText diarySharePageTitleField;

  private ShareInfoLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull Button diaryPdfCreateCancel, @NonNull Button diaryPdfCreateDone,
      @NonNull TextView diarySharePageSetTitle, @NonNull TextView diarySharePageTitle,
      @NonNull EditText diarySharePageTitleField) {
    this.rootView = rootView;
    this.diaryPdfCreateCancel = diaryPdfCreateCancel;
    this.diaryPdfCreateDone = diaryPdfCreateDone;
    this.diarySharePageSetTitle = diarySharePageSetTitle;
    this.diarySharePageTitle = diarySharePageTitle;
    this.diarySharePageTitleField = diarySharePageTitleField;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the LinearLayout root, which a caller adds to a window or dialog to show the form.
    return rootView;
  }

  @NonNull
  public static ShareInfoLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout_ attributes of the root are not applied as layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShareInfoLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent lets the inflater create matching layout params for the root. Attachment is
    // always deferred here, so the inflated root comes back rather than the parent.
    View root = inflater.inflate(R.layout.share_info_layout, parent, false);
    // Asking to attach needs a real parent, because addView is called on it without a null check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShareInfoLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Each id is assigned before its lookup, so the first failure leaves id set to that view. A
      // layout that lacks only the done button, for example, breaks at the next step with id set
      // to R.id.diary_pdf_create_done.
      id = R.id.diary_pdf_create_cancel;
      Button diaryPdfCreateCancel = ViewBindings.findChildViewById(rootView, id);
      if (diaryPdfCreateCancel == null) {
        break missingId;
      }

      id = R.id.diary_pdf_create_done;
      Button diaryPdfCreateDone = ViewBindings.findChildViewById(rootView, id);
      if (diaryPdfCreateDone == null) {
        break missingId;
      }

      id = R.id.diary_share_page_set_title;
      TextView diarySharePageSetTitle = ViewBindings.findChildViewById(rootView, id);
      if (diarySharePageSetTitle == null) {
        break missingId;
      }

      id = R.id.diary_share_page_title;
      TextView diarySharePageTitle = ViewBindings.findChildViewById(rootView, id);
      if (diarySharePageTitle == null) {
        break missingId;
      }

      id = R.id.diary_share_page_title_field;
      // The editable title field is found here like the labels, under its own id; bind does not
      // read or set its text.
      EditText diarySharePageTitleField = ViewBindings.findChildViewById(rootView, id);
      if (diarySharePageTitleField == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new ShareInfoLayoutBinding((LinearLayout) rootView, diaryPdfCreateCancel,
          diaryPdfCreateDone, diarySharePageSetTitle, diarySharePageTitle, diarySharePageTitleField);
    }
    // This line is reached only when a lookup failed. The remaining id is turned into its resource
    // name, so the message identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the PDF save result layout: a LinearLayout root with three buttons and two text views.
 * Both inflate overloads build R.layout.pdf_save_success_layout and pass it to bind. bind looks up
 * the five children in order and either builds the binding or throws, naming the first missing id.
 */
package com.cyveno.diary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyveno.diary.R;

public final class PdfSaveSuccessLayoutBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the same view given to bind, cast to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button diaryPdfDlgCancel;

  @NonNull
  public final Button diaryPdfEmail;

  @NonNull
  public final Button diaryPdfOpen;

  @NonNull
  public final TextView diaryPdfResultDlgTitle;

  @NonNull
  public final TextView diaryPdfSavedPath;

  /**
   * Private, so a binding exists only after bind has found all five views.
   */
  private PdfSaveSuccessLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull Button diaryPdfDlgCancel, @NonNull Button diaryPdfEmail, @NonNull Button diaryPdfOpen,
      @NonNull TextView diaryPdfResultDlgTitle, @NonNull TextView diaryPdfSavedPath) {
    this.rootView = rootView;
    this.diaryPdfDlgCancel = diaryPdfDlgCancel;
    this.diaryPdfEmail = diaryPdfEmail;
    this.diaryPdfOpen = diaryPdfOpen;
    this.diaryPdfResultDlgTitle = diaryPdfResultDlgTitle;
    this.diaryPdfSavedPath = diaryPdfSavedPath;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and no attaching.
   */
  @NonNull
  public static PdfSaveSuccessLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A non-null parent is needed whenever attachToParent is true, since addView is then called on
   * it.
   */
  @NonNull
  public static PdfSaveSuccessLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the layout root itself, which is what bind must receive.
    View root = inflater.inflate(R.layout.pdf_save_success_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The first child not found ends the search. A root that is not a ViewGroup yields null on the
   * first lookup and reports diary_pdf_dlg_cancel. A ViewGroup root of another type that holds all
   * five views fails the cast below with ClassCastException.
   */
  @NonNull
  public static PdfSaveSuccessLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // A break from here skips the return and reaches the throw after the block.
    missingId: {
      id = R.id.diary_pdf_dlg_cancel;
      Button diaryPdfDlgCancel = ViewBindings.findChildViewById(rootView, id);
      if (diaryPdfDlgCancel == null) {
        break missingId;
      }

      id = R.id.diary_pdf_email;
      Button diaryPdfEmail = ViewBindings.findChildViewById(rootView, id);
      if (diaryPdfEmail == null) {
        break missingId;
      }

      id = R.id.diary_pdf_open;
      Button diaryPdfOpen = ViewBindings.findChildViewById(rootView, id);
      if (diaryPdfOpen == null) {
        break missingId;
      }

      id = R.id.diary_pdf_result_dlg_title;
      TextView diaryPdfResultDlgTitle = ViewBindings.findChildViewById(rootView, id);
      if (diaryPdfResultDlgTitle == null) {
        break missingId;
      }

      id = R.id.diary_pdf_saved_path;
      TextView diaryPdfSavedPath = ViewBindings.findChildViewById(rootView, id);
      if (diaryPdfSavedPath == null) {
        break missingId;
      }

      // The cast is reached only once all five lookups have succeeded.
      return new PdfSaveSuccessLayoutBinding((LinearLayout) rootView, diaryPdfDlgCancel,
          diaryPdfEmail, diaryPdfOpen, diaryPdfResultDlgTitle, diaryPdfSavedPath);
    }
    // getResourceName turns the numeric id kept in id into a package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps the @NonNull result of bind true.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

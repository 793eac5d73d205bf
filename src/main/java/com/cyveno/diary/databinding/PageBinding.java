/*
 * Binds the diary page layout, whose root is a DiaryPage. inflate builds the tree and passes the
 * root to bind. bind looks up the header text views, the editor, and the photo and attachment
 * views beneath the root in a fixed order, and throws with the first missing id's name. Because a
 * binding is built only after every lookup succeeds, each field is non-null. diaryPage and
 * getRoot() are the same object.
 */
package com.cyveno.diary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyveno.diary.DiaryEditor;
import com.cyveno.diary.DiaryPage;
import com.cyveno.diary.PagePhotoLayout;
import com.cyveno.diary.R;

public final class PageBinding implements ViewBinding {
  /**
   * Typed as DiaryPage, so getRoot() hands callers the page's own class without a cast.
   */
  @NonNull
  private final DiaryPage rootView;

  @NonNull
  public final CardView accountWarning;

  @NonNull
  public final ImageView attachmentIndicator;

  /**
   * Lookup results are cast on assignment, so a view of another class under diary_editor makes
   * bind throw ClassCastException instead of the missing-view error.
   */
  @NonNull
  public final DiaryEditor diaryEditor;

  @NonNull
  public final ImageView diaryHeaderSeparator;

  @NonNull
  public final TextView diaryMonth;

  /**
   * Not a child lookup: bind fills this field by casting the root, so it is the same object as
   * rootView.
   */
  @NonNull
  public final DiaryPage diaryPage;

  @NonNull
  public final RelativeLayout diaryPageAttachmentHolder;

  @NonNull
  public final RelativeLayout diaryPageHeader;

  @NonNull
  public final ImageView diaryPageImageClip;

  @NonNull
  public final PagePhotoLayout diaryPagePhotoLayout;

  @NonNull
  public final RelativeLayout diaryPhotoOptions;

  @NonNull
  public final TextView diaryTodaysDate;

  @NonNull
  public final TextView diaryTodaysWeekday;

  @NonNull
  public final TextView diaryYear;

  /**
   * Private, so bind is the only caller, and bind calls it only after every lookup returned a
   * view. None of the arguments is null.
   */
  private PageBinding(@NonNull DiaryPage rootView, @NonNull CardView accountWarning,
      @NonNull ImageView attachmentIndicator, @NonNull DiaryEditor diaryEditor,
      @NonNull ImageView diaryHeaderSeparator, @NonNull TextView diaryMonth,
      @NonNull DiaryPage diaryPage, @NonNull RelativeLayout diaryPageAttachmentHolder,
      @NonNull RelativeLayout diaryPageHeader, @NonNull ImageView diaryPageImageClip,
      @NonNull PagePhotoLayout diaryPagePhotoLayout, @NonNull RelativeLayout diaryPhotoOptions,
      @NonNull TextView diaryTodaysDate, @NonNull TextView diaryTodaysWeekday,
      @NonNull TextView diaryYear) {
    this.rootView = rootView;
    this.accountWarning = accountWarning;
    this.attachmentIndicator = attachmentIndicator;
    this.diaryEditor = diaryEditor;
    this.diaryHeaderSeparator = diaryHeaderSeparator;
    this.diaryMonth = diaryMonth;
    this.diaryPage = diaryPage;
    this.diaryPageAttachmentHolder = diaryPageAttachmentHolder;
    this.diaryPageHeader = diaryPageHeader;
    this.diaryPageImageClip = diaryPageImageClip;
    this.diaryPagePhotoLayout = diaryPagePhotoLayout;
    this.diaryPhotoOptions = diaryPhotoOptions;
    this.diaryTodaysDate = diaryTodaysDate;
    this.diaryTodaysWeekday = diaryTodaysWeekday;
    this.diaryYear = diaryYear;
  }

  @Override
  @NonNull
  public DiaryPage getRoot() {
    return rootView;
  }

  @NonNull
  public static PageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: parent must be non-null when attachToParent is true, or parent.addView throws
   * NullPointerException.
   */
  @NonNull
  public static PageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attach false but with parent gives the root parent-based layout params. It
    // also returns the page root itself, which bind requires, instead of parent.
    View root = inflater.inflate(R.layout.page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a DiaryPage containing every id below. A different root class fails with
   * ClassCastException, and an absent id fails with NullPointerException.
   */
  @NonNull
  public static PageBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // Example: if account_warning is found but attachment_indicator is not, id holds
    // R.id.attachment_indicator at the break, and the message names that view.
    missingId: {
      id = R.id.account_warning;
      CardView accountWarning = ViewBindings.findChildViewById(rootView, id);
      if (accountWarning == null) {
        break missingId;
      }

      id = R.id.attachment_indicator;
      ImageView attachmentIndicator = ViewBindings.findChildViewById(rootView, id);
      if (attachmentIndicator == null) {
        break missingId;
      }

      id = R.id.diary_editor;
      DiaryEditor diaryEditor = ViewBindings.findChildViewById(rootView, id);
      if (diaryEditor == null) {
        break missingId;
      }

      id = R.id.diary_header_separator;
      ImageView diaryHeaderSeparator = ViewBindings.findChildViewById(rootView, id);
      if (diaryHeaderSeparator == null) {
        break missingId;
      }

      id = R.id.diary_month;
      TextView diaryMonth = ViewBindings.findChildViewById(rootView, id);
      if (diaryMonth == null) {
        break missingId;
      }

      // The cast sits between lookups. A non-DiaryPage root is reported here only when the five
      // earlier lookups succeeded; an earlier missing view is reported first.
      DiaryPage diaryPage = (DiaryPage) rootView;

      id = R.id.diary_page_attachment_holder;
      RelativeLayout diaryPageAttachmentHolder = ViewBindings.findChildViewById(rootView, id);
      if (diaryPageAttachmentHolder == null) {
        break missingId;
      }

      id = R.id.diary_page_header;
      RelativeLayout diaryPageHeader = ViewBindings.findChildViewById(rootView, id);
      if (diaryPageHeader == null) {
        break missingId;
      }

      id = R.id.diary_page_image_clip;
      ImageView diaryPageImageClip = ViewBindings.findChildViewById(rootView, id);
      if (diaryPageImageClip == null) {
        break missingId;
      }

      id = R.id.diary_page_photo_layout;
      // PagePhotoLayout is cast on assignment like the other custom types, so a mismatched class
      // under this id throws ClassCastException.
      PagePhotoLayout diaryPagePhotoLayout = ViewBindings.findChildViewById(rootView, id);
      if (diaryPagePhotoLayout == null) {
        break missingId;
      }

      id = R.id.diary_photo_options;
      RelativeLayout diaryPhotoOptions = ViewBindings.findChildViewById(rootView, id);
      if (diaryPhotoOptions == null) {
        break missingId;
      }

      id = R.id.diary_todays_date;
      TextView diaryTodaysDate = ViewBindings.findChildViewById(rootView, id);
      if (diaryTodaysDate == null) {
        break missingId;
      }

      id = R.id.diary_todays_weekday;
      TextView diaryTodaysWeekday = ViewBindings.findChildViewById(rootView, id);
      if (diaryTodaysWeekday == null) {
        break missingId;
      }

      id = R.id.diary_year;
      TextView diaryYear = ViewBindings.findChildViewById(rootView, id);
      if (diaryYear == null) {
        break missingId;
      }

      // Reached only after every lookup has found its view; the root is cast once more to fill
      // rootView.
      return new PageBinding((DiaryPage) rootView, accountWarning, attachmentIndicator,
          diaryEditor, diaryHeaderSeparator, diaryMonth, diaryPage, diaryPageAttachmentHolder,
          diaryPageHeader, diaryPageImageClip, diaryPagePhotoLayout, diaryPhotoOptions,
          diaryTodaysDate, diaryTodaysWeekday, diaryYear);
    }
    // The break jumps here right after a null check, so id still holds the id whose lookup failed.
    // getResourceName resolves it to a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

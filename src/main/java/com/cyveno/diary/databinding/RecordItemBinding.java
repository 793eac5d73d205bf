/*
 * Gives typed access to the views of the record_item layout. The inflate overloads build the view
 * tree and pass its root to bind, and bind can also take a root inflated elsewhere. bind looks up
 * each required descendant by id once and keeps them all in final fields, so callers read fields
 * instead of searching the tree again. If any required view is absent, no binding is created and
 * bind throws instead.
 */
package com.cyveno.diary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.cyveno.diary.R;

public final class RecordItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView content;

  @NonNull
  public final TextView date;

  @NonNull
  public final ImageView diaryRecordsAttachment;

  @NonNull
  public final ImageView diaryRecordsDrawingIndicator;

  @NonNull
  public final LinearLayout diaryRecordsIndicator;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final LinearLayout linearLayout2;

  /**
   * Not a searched child: bind casts the root itself into this field, so it is the same object
   * that getRoot() returns.
   */
  @NonNull
  public final RelativeLayout materialCardView;

  @NonNull
  public final TextView month;

  /**
   * Unlike getRoot(), which returns the outer RelativeLayout, this is a MaterialCardView found
   * among the root's descendants under the id root.
   */
  @NonNull
  public final MaterialCardView root;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView year;

  private RecordItemBinding(@NonNull RelativeLayout rootView, @NonNull TextView content,
      @NonNull TextView date, @NonNull ImageView diaryRecordsAttachment,
      @NonNull ImageView diaryRecordsDrawingIndicator, @NonNull LinearLayout diaryRecordsIndicator,
      @NonNull LinearLayout linearLayout, @NonNull LinearLayout linearLayout2,
      @NonNull RelativeLayout materialCardView, @NonNull TextView month,
      @NonNull MaterialCardView root, @NonNull TextView title, @NonNull TextView year) {
    this.rootView = rootView;
    this.content = content;
    this.date = date;
    this.diaryRecordsAttachment = diaryRecordsAttachment;
    this.diaryRecordsDrawingIndicator = diaryRecordsDrawingIndicator;
    this.diaryRecordsIndicator = diaryRecordsIndicator;
    this.linearLayout = linearLayout;
    this.linearLayout2 = linearLayout2;
    this.materialCardView = materialCardView;
    this.month = month;
    this.root = root;
    this.title = title;
    this.year = year;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecordItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build layout params from, so the root's
    // layout_ attributes are not applied until a caller adds the view somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecordItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build fitting layout params for the root.
    // Attaching is always false here, so the inflater returns the new root itself rather than the
    // parent.
    View root = inflater.inflate(R.layout.record_item, parent, false);
    // Passing true requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecordItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Each step stores its id before searching, so a break leaves id naming exactly the view
      // that was not found. For example, if content and date exist but diary_records_attachment
      // does not, id ends as R.id.diary_records_attachment and the later lookups never run.
      id = R.id.content;
      TextView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.diary_records_attachment;
      ImageView diaryRecordsAttachment = ViewBindings.findChildViewById(rootView, id);
      if (diaryRecordsAttachment == null) {
        break missingId;
      }

      id = R.id.diary_records_drawing_indicator;
      ImageView diaryRecordsDrawingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (diaryRecordsDrawingIndicator == null) {
        break missingId;
      }

      id = R.id.diary_records_indicator;
      LinearLayout diaryRecordsIndicator = ViewBindings.findChildViewById(rootView, id);
      if (diaryRecordsIndicator == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.linearLayout2;
      LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      // The root's own id belongs to this field, so the root is cast rather than searched among
      // its children, which would not match the root itself.
      RelativeLayout materialCardView = (RelativeLayout) rootView;

      id = R.id.month;
      TextView month = ViewBindings.findChildViewById(rootView, id);
      if (month == null) {
        break missingId;
      }

      id = R.id.root;
      MaterialCardView root = ViewBindings.findChildViewById(rootView, id);
      if (root == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.year;
      TextView year = ViewBindings.findChildViewById(rootView, id);
      if (year == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a RelativeLayout, even when
      // every lookup above succeeded.
      return new RecordItemBinding((RelativeLayout) rootView, content, date, diaryRecordsAttachment,
          diaryRecordsDrawingIndicator, diaryRecordsIndicator, linearLayout, linearLayout2,
          materialCardView, month, root, title, year);
    }
    // This line is reached only through a break. getResourceName turns the numeric id into its
    // full resource name, so the exception message names the missing view rather than a raw
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

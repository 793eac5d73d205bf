/*
 * Binds the content_new_diary_records layout: a ConstraintLayout root with an ImageView and a
 * RecyclerView. inflate creates the tree and passes the root to bind. bind requires both children
 * and returns a binding holding them, or throws naming whichever id was missing first.
 */
package com.cyveno.diary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyveno.diary.R;

public final class ContentNewDiaryRecordsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView bg;

  @NonNull
  public final RecyclerView diaryAllRecords;

  private ContentNewDiaryRecordsBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView bg,
      @NonNull RecyclerView diaryAllRecords) {
    this.rootView = rootView;
    this.bg = bg;
    this.diaryAllRecords = diaryAllRecords;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentNewDiaryRecordsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentNewDiaryRecordsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Because attachToRoot is false, inflate returns the ConstraintLayout root itself. A true
    // attachToParent requires a non-null parent, since addView is called on it.
    View root = inflater.inflate(R.layout.content_new_diary_records, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentNewDiaryRecordsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // bg is checked before diary_all_records, so when both are missing the error names bg.
    missingId: {
      id = R.id.bg;
      ImageView bg = ViewBindings.findChildViewById(rootView, id);
      if (bg == null) {
        break missingId;
      }

      id = R.id.diary_all_records;
      // The RecyclerView is found as a descendant of rootView; if it is missing, no binding is
      // created at all.
      RecyclerView diaryAllRecords = ViewBindings.findChildViewById(rootView, id);
      if (diaryAllRecords == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new ContentNewDiaryRecordsBinding((ConstraintLayout) rootView, bg, diaryAllRecords);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

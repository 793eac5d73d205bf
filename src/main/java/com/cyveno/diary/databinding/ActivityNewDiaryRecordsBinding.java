/*
 * Binds the views of the activity_new_diary_records layout: inflate builds the view tree and
 * always goes through bind, which finds the list and the toolbar by id and wraps them with the
 * root. If any required child is missing, bind fails at once with a NullPointerException that
 * names the missing view's resource, so a broken layout shows up on first use and never as a
 * half-filled binding. topPadding and getRoot return the same CoordinatorLayout object.
 */
package com.cyveno.diary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyveno.diary.R;

/**
 * Binding for R.layout.activity_new_diary_records: the toolbar and the list of entries, with the
 * root exposed a second time as topPadding.
 */
public final class ActivityNewDiaryRecordsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final RecyclerView diaryAllRecords;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final CoordinatorLayout topPadding;

  private ActivityNewDiaryRecordsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull RecyclerView diaryAllRecords, @NonNull Toolbar toolbar,
      @NonNull CoordinatorLayout topPadding) {
    this.rootView = rootView;
    this.diaryAllRecords = diaryAllRecords;
    this.toolbar = toolbar;
    this.topPadding = topPadding;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNewDiaryRecordsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNewDiaryRecordsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching, so the parent only sets the layout params; when
    // attachToParent is true a non-null parent is required, or addView throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_new_diary_records, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNewDiaryRecordsBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching, so when the block is left through break, id still
    // holds the id of the first view that was not found, and the error message below names that
    // view.
    missingId: {
      id = R.id.diary_all_records;
      RecyclerView diaryAllRecords = ViewBindings.findChildViewById(rootView, id);
      if (diaryAllRecords == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root itself is the topPadding view; a root that is not a CoordinatorLayout makes this
      // cast throw a ClassCastException.
      CoordinatorLayout topPadding = (CoordinatorLayout) rootView;

      return new ActivityNewDiaryRecordsBinding((CoordinatorLayout) rootView, diaryAllRecords,
          toolbar, topPadding);
    }
    // getResourceName turns the numeric id into its package:type/name form, so the message shows a
    // readable resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the list_header_layout, a RelativeLayout with three TextViews for a header's date, month
 * and year. inflate inflates the layout and passes the root to bind, which requires all three by
 * id before building an instance. A missing one ends in a NullPointerException naming its id.
 */
package com.cyveno.diary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyveno.diary.R;

public final class ListHeaderLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView diaryRecordsHeaderDate;

  @NonNull
  public final TextView diaryRecordsHeaderMonth;

  @NonNull
  public final TextView diaryRecordsHeaderYear;

  /**
   * Private, so every instance comes from bind with all three views present.
   */
  private ListHeaderLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView diaryRecordsHeaderDate, @NonNull TextView diaryRecordsHeaderMonth,
      @NonNull TextView diaryRecordsHeaderYear) {
    this.rootView = rootView;
    this.diaryRecordsHeaderDate = diaryRecordsHeaderDate;
    this.diaryRecordsHeaderMonth = diaryRecordsHeaderMonth;
    this.diaryRecordsHeaderYear = diaryRecordsHeaderYear;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListHeaderLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListHeaderLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only shapes layout params here; attaching is done by addView below,
    // which needs parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.list_header_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListHeaderLayoutBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      // Lookups go date, month, year, so if month and year are both absent only month is reported.
      id = R.id.diary_records_header_date;
      TextView diaryRecordsHeaderDate = ViewBindings.findChildViewById(rootView, id);
      if (diaryRecordsHeaderDate == null) {
        break missingId;
      }

      id = R.id.diary_records_header_month;
      TextView diaryRecordsHeaderMonth = ViewBindings.findChildViewById(rootView, id);
      if (diaryRecordsHeaderMonth == null) {
        break missingId;
      }

      id = R.id.diary_records_header_year;
      TextView diaryRecordsHeaderYear = ViewBindings.findChildViewById(rootView, id);
      if (diaryRecordsHeaderYear == null) {
        break missingId;
      }

      // The RelativeLayout cast happens only after all three views are found, and a root of
      // another type throws a ClassCastException here.
      return new ListHeaderLayoutBinding((RelativeLayout) rootView, diaryRecordsHeaderDate,
          diaryRecordsHeaderMonth, diaryRecordsHeaderYear);
    }
    // id still holds the id of the failed lookup, since each break leaves the block right after
    // that id was assigned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the records_listview_layout screen, which holds the list of all records, a search button,
 * a done button and a LinearLayout container. inflate creates the tree and passes its root to
 * bind. bind finds each view by id and fails with a named NullPointerException if any one is
 * missing.
 */
package com.cyveno.diary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyveno.diary.R;

public final class RecordsListviewLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout diaryAdLayout;

  @NonNull
  public final ListView diaryAllRecordsListview;

  @NonNull
  public final Button diaryListViewSearch;

  @NonNull
  public final Button done;

  private RecordsListviewLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout diaryAdLayout, @NonNull ListView diaryAllRecordsListview,
      @NonNull Button diaryListViewSearch, @NonNull Button done) {
    this.rootView = rootView;
    this.diaryAdLayout = diaryAdLayout;
    this.diaryAllRecordsListview = diaryAllRecordsListview;
    this.diaryListViewSearch = diaryListViewSearch;
    this.done = done;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecordsListviewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating without a parent leaves the root without layout params built from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecordsListviewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params. Because attach is false here, the returned
    // view is the inflated root itself.
    View root = inflater.inflate(R.layout.records_listview_layout, parent, false);
    // A null parent together with true fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecordsListviewLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Lookups run in a fixed order, and each records its id first. If diary_ad_layout and the
      // list view exist but diary_list_view_search does not, id ends as that button's id.
      id = R.id.diary_ad_layout;
      LinearLayout diaryAdLayout = ViewBindings.findChildViewById(rootView, id);
      if (diaryAdLayout == null) {
        break missingId;
      }

      id = R.id.diary_all_records_listview;
      ListView diaryAllRecordsListview = ViewBindings.findChildViewById(rootView, id);
      if (diaryAllRecordsListview == null) {
        break missingId;
      }

      id = R.id.diary_list_view_search;
      Button diaryListViewSearch = ViewBindings.findChildViewById(rootView, id);
      if (diaryListViewSearch == null) {
        break missingId;
      }

      id = R.id.done;
      Button done = ViewBindings.findChildViewById(rootView, id);
      if (done == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws ClassCastException after all
      // lookups have passed.
      return new RecordsListviewLayoutBinding((RelativeLayout) rootView, diaryAdLayout,
          diaryAllRecordsListview, diaryListViewSearch, done);
    }
    // Only a break leads here, and the id left from the failed step becomes a readable resource
    // name in the error.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the records_list_item layout, which shows a record's date parts, content, attachment and
 * drawing indicators, and a selection CheckBox. inflate builds the view and hands its root to
 * bind. bind resolves every required descendant once and stores it in a final field. If any id is
 * absent, bind throws before any binding object exists, so a caller never gets a partly filled
 * binding.
 */
package com.cyveno.diary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyveno.diary.R;

public final class RecordsListItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout dateLayout;

  @NonNull
  public final ImageView diaryRecordsAttachment;

  @NonNull
  public final TextView diaryRecordsContent;

  @NonNull
  public final TextView diaryRecordsDate;

  @NonNull
  public final ImageView diaryRecordsDrawingIndicator;

  @NonNull
  public final LinearLayout diaryRecordsIndicator;

  @NonNull
  public final TextView diaryRecordsMonth;

  @NonNull
  public final TextView diaryRecordsYear;

  @NonNull
  public final CheckBox selected;

  private RecordsListItemBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout dateLayout, @NonNull ImageView diaryRecordsAttachment,
      @NonNull TextView diaryRecordsContent, @NonNull TextView diaryRecordsDate,
      @NonNull ImageView diaryRecordsDrawingIndicator, @NonNull LinearLayout diaryRecordsIndicator,
      @NonNull TextView diaryRecordsMonth, @NonNull TextView diaryRecordsYear,
      @NonNull CheckBox selected) {
    this.rootView = rootView;
    this.dateLayout = dateLayout;
    this.diaryRecordsAttachment = diaryRecordsAttachment;
    this.diaryRecordsContent = diaryRecordsContent;
    this.diaryRecordsDate = diaryRecordsDate;
    this.diaryRecordsDrawingIndicator = diaryRecordsDrawingIndicator;
    this.diaryRecordsIndicator = diaryRecordsIndicator;
    this.diaryRecordsMonth = diaryRecordsMonth;
    this.diaryRecordsYear = diaryRecordsYear;
    this.selected = selected;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecordsListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout_ attributes are not turned into layout params at
    // this point.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecordsListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build layout params for the root. Attaching is done manually
    // below, so the inflater returns the item root and not the parent.
    View root = inflater.inflate(R.layout.records_list_item, parent, false);
    // A true flag with a null parent fails on addView, so callers must give a container whenever
    // they ask for attachment.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecordsListItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The id is set before each search, so a break carries the failing id out of the block. For
      // example, a layout lacking date_layout stops here, and none of the other lookups run.
      id = R.id.date_layout;
      RelativeLayout dateLayout = ViewBindings.findChildViewById(rootView, id);
      if (dateLayout == null) {
        break missingId;
      }

      id = R.id.diary_records_attachment;
      ImageView diaryRecordsAttachment = ViewBindings.findChildViewById(rootView, id);
      if (diaryRecordsAttachment == null) {
        break missingId;
      }

      id = R.id.diary_records_content;
      TextView diaryRecordsContent = ViewBindings.findChildViewById(rootView, id);
      if (diaryRecordsContent == null) {
        break missingId;
      }

      id = R.id.diary_records_date;
      TextView diaryRecordsDate = ViewBindings.findChildViewById(rootView, id);
      if (diaryRecordsDate == null) {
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

      id = R.id.diary_records_month;
      TextView diaryRecordsMonth = ViewBindings.findChildViewById(rootView, id);
      if (diaryRecordsMonth == null) {
        break missingId;
      }

      id = R.id.diary_records_year;
      TextView diaryRecordsYear = ViewBindings.findChildViewById(rootView, id);
      if (diaryRecordsYear == null) {
        break missingId;
      }

      // The selection CheckBox is checked like every other view, so a layout variant without it
      // cannot be bound.
      id = R.id.selected;
      CheckBox selected = ViewBindings.findChildViewById(rootView, id);
      if (selected == null) {
        break missingId;
      }

      // Every field is known to be non-null by now. Only the cast can still fail, with
      // ClassCastException, if the root is not a RelativeLayout.
      return new RecordsListItemBinding((RelativeLayout) rootView, dateLayout,
          diaryRecordsAttachment, diaryRecordsContent, diaryRecordsDate,
          diaryRecordsDrawingIndicator, diaryRecordsIndicator, diaryRecordsMonth, diaryRecordsYear,
          selected);
    }
    // This line is reached only after a break. The id left from the failed step is resolved to its
    // resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

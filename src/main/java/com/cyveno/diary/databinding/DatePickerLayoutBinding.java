/*
 * Binds the date_picker_layout layout: a RelativeLayout root with a DatePicker, a LinearLayout
 * holder, and cancel and OK buttons. inflate builds the tree and passes its root to bind, which
 * resolves the four views by id in a fixed order. Any absent view stops the process with an
 * exception naming it, so a returned binding always has every field set.
 */
package com.cyveno.diary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyveno.diary.R;

public final class DatePickerLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final DatePicker diaryDatePicker;

  @NonNull
  public final LinearLayout diaryDatePickerHolder;

  @NonNull
  public final Button diaryJumpCancel;

  @NonNull
  public final Button diaryJumpOk;

  private DatePickerLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull DatePicker diaryDatePicker, @NonNull LinearLayout diaryDatePickerHolder,
      @NonNull Button diaryJumpCancel, @NonNull Button diaryJumpOk) {
    this.rootView = rootView;
    this.diaryDatePicker = diaryDatePicker;
    this.diaryDatePickerHolder = diaryDatePickerHolder;
    this.diaryJumpCancel = diaryJumpCancel;
    this.diaryJumpOk = diaryJumpOk;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DatePickerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the view detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DatePickerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the RelativeLayout root. When attachToParent is
    // true, parent must not be null because addView is called on it.
    View root = inflater.inflate(R.layout.date_picker_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DatePickerLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Lookups run in the order picker, holder, cancel, OK. If the holder and the OK button are
    // both missing, id still holds diary_date_picker_holder when the block is left, so that is the
    // name reported.
    missingId: {
      id = R.id.diary_date_picker;
      DatePicker diaryDatePicker = ViewBindings.findChildViewById(rootView, id);
      if (diaryDatePicker == null) {
        break missingId;
      }

      id = R.id.diary_date_picker_holder;
      // Declared as a LinearLayout, so a holder of another view type fails here with
      // ClassCastException rather than the missing-view message.
      LinearLayout diaryDatePickerHolder = ViewBindings.findChildViewById(rootView, id);
      if (diaryDatePickerHolder == null) {
        break missingId;
      }

      id = R.id.diary_jump_cancel;
      Button diaryJumpCancel = ViewBindings.findChildViewById(rootView, id);
      if (diaryJumpCancel == null) {
        break missingId;
      }

      id = R.id.diary_jump_ok;
      Button diaryJumpOk = ViewBindings.findChildViewById(rootView, id);
      if (diaryJumpOk == null) {
        break missingId;
      }

      return new DatePickerLayoutBinding((RelativeLayout) rootView, diaryDatePicker,
          diaryDatePickerHolder, diaryJumpCancel, diaryJumpOk);
    }
    // Reached only by a break, so id is one of the four ids above and resolves to its
    // package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

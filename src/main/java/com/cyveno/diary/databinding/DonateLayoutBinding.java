/*
 * Resolves the views of the donate_layout resource into typed fields, so callers reach the payment
 * button, amount field, status text and button holder without their own id lookups. Both inflate
 * overloads end in bind, which looks up every view once and either returns a complete binding or
 * throws, so no field is ever null. getRoot hands back the root for the caller to place in a view
 * hierarchy.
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

public final class DonateLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button diaryCheckPaymentButton;

  @NonNull
  public final LinearLayout diaryDonateButtonHolder;

  @NonNull
  public final EditText diaryDonationAmntField;

  @NonNull
  public final TextView diaryPaymentStatus;

  /**
   * Private so that instances come only from bind, after each view has been found.
   */
  private DonateLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull Button diaryCheckPaymentButton, @NonNull LinearLayout diaryDonateButtonHolder,
      @NonNull EditText diaryDonationAmntField, @NonNull TextView diaryPaymentStatus) {
    this.rootView = rootView;
    this.diaryCheckPaymentButton = diaryCheckPaymentButton;
    this.diaryDonateButtonHolder = diaryDonateButtonHolder;
    this.diaryDonationAmntField = diaryDonationAmntField;
    this.diaryPaymentStatus = diaryPaymentStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DonateLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DonateLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false still lets parent supply layout params for the root.
    // Attaching is done separately below, so bind sees the same root either way.
    View root = inflater.inflate(R.layout.donate_layout, parent, false);
    // When attachToParent is true, parent must not be null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DonateLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.diary_check_payment_button;
      Button diaryCheckPaymentButton = ViewBindings.findChildViewById(rootView, id);
      if (diaryCheckPaymentButton == null) {
        break missingId;
      }

      id = R.id.diary_donate_button_holder;
      LinearLayout diaryDonateButtonHolder = ViewBindings.findChildViewById(rootView, id);
      if (diaryDonateButtonHolder == null) {
        break missingId;
      }

      id = R.id.diary_donation_amnt_field;
      EditText diaryDonationAmntField = ViewBindings.findChildViewById(rootView, id);
      if (diaryDonationAmntField == null) {
        break missingId;
      }

      id = R.id.diary_payment_status;
      TextView diaryPaymentStatus = ViewBindings.findChildViewById(rootView, id);
      if (diaryPaymentStatus == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException after all four lookups have succeeded.
      return new DonateLayoutBinding((LinearLayout) rootView, diaryCheckPaymentButton,
          diaryDonateButtonHolder, diaryDonationAmntField, diaryPaymentStatus);
    }
    // Reached only by a break, so id is the first missing id in lookup order: with both the button
    // and the status text absent, only diary_check_payment_button is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

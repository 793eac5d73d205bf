/*
 * Binds the activity_iap layout, with a CoordinatorLayout root, to typed fields. inflate creates
 * the layout and passes its root to bind. bind looks up ten child ids in a fixed order and
 * constructs the instance only when all are present. If one is absent, it throws with that id's
 * resource name. topPadding is the root object itself, while the field named root is a separate
 * child found by id.
 */
package com.cyveno.diary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyveno.diary.R;

/**
 * Every field is final and set once through the private constructor called from bind.
 */
public final class ActivityIapBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextView backupStatus;

  @NonNull
  public final RelativeLayout buy;

  @NonNull
  public final Button consumeIap;

  @NonNull
  public final ConstraintLayout eventContraints;

  @NonNull
  public final TextView firstPurchase;

  @NonNull
  public final TextView paidLabel;

  @NonNull
  public final TextView price;

  /**
   * A RelativeLayout here, so any click handling must be attached to the container and not to a
   * Button.
   */
  @NonNull
  public final RelativeLayout restore;

  /**
   * A child view found by id, distinct from rootView; getRoot returns the CoordinatorLayout, not
   * this field.
   */
  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Set by casting rootView, so it is the same object getRoot returns.
   */
  @NonNull
  public final CoordinatorLayout topPadding;

  private ActivityIapBinding(@NonNull CoordinatorLayout rootView, @NonNull TextView backupStatus,
      @NonNull RelativeLayout buy, @NonNull Button consumeIap,
      @NonNull ConstraintLayout eventContraints, @NonNull TextView firstPurchase,
      @NonNull TextView paidLabel, @NonNull TextView price, @NonNull RelativeLayout restore,
      @NonNull RelativeLayout root, @NonNull Toolbar toolbar,
      @NonNull CoordinatorLayout topPadding) {
    this.rootView = rootView;
    this.backupStatus = backupStatus;
    this.buy = buy;
    this.consumeIap = consumeIap;
    this.eventContraints = eventContraints;
    this.firstPurchase = firstPurchase;
    this.paidLabel = paidLabel;
    this.price = price;
    this.restore = restore;
    this.root = root;
    this.toolbar = toolbar;
    this.topPadding = topPadding;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityIapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityIapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is forced false so the call returns the layout root; when attachToParent is true, the
    // root is added below, and parent must then be non-null.
    View root = inflater.inflate(R.layout.activity_iap, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityIapBinding bind(@NonNull View rootView) {
    // Each lookup breaks out on the first missing view so its id can be reported.
    int id;
    // A break leaves id set to the first lookup that returned null. For example, with
    // backup_status present and buy missing, the message names buy even if price or toolbar is
    // also missing.
    missingId: {
      id = R.id.backup_status;
      TextView backupStatus = ViewBindings.findChildViewById(rootView, id);
      if (backupStatus == null) {
        break missingId;
      }

      id = R.id.buy;
      RelativeLayout buy = ViewBindings.findChildViewById(rootView, id);
      if (buy == null) {
        break missingId;
      }

      id = R.id.consume_iap;
      Button consumeIap = ViewBindings.findChildViewById(rootView, id);
      if (consumeIap == null) {
        break missingId;
      }

      id = R.id.eventContraints;
      ConstraintLayout eventContraints = ViewBindings.findChildViewById(rootView, id);
      if (eventContraints == null) {
        break missingId;
      }

      id = R.id.first_purchase;
      TextView firstPurchase = ViewBindings.findChildViewById(rootView, id);
      if (firstPurchase == null) {
        break missingId;
      }

      id = R.id.paid_label;
      TextView paidLabel = ViewBindings.findChildViewById(rootView, id);
      if (paidLabel == null) {
        break missingId;
      }

      id = R.id.price;
      TextView price = ViewBindings.findChildViewById(rootView, id);
      if (price == null) {
        break missingId;
      }

      id = R.id.restore;
      RelativeLayout restore = ViewBindings.findChildViewById(rootView, id);
      if (restore == null) {
        break missingId;
      }

      id = R.id.root;
      // The id named root is looked up like any other child; it is not the layout root passed in
      // as rootView.
      RelativeLayout root = ViewBindings.findChildViewById(rootView, id);
      if (root == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root itself, cast rather than looked up; it throws ClassCastException if the layout
      // root is not a CoordinatorLayout.
      CoordinatorLayout topPadding = (CoordinatorLayout) rootView;

      // Reached only after all ten lookups succeeded, so every constructor argument is non-null.
      return new ActivityIapBinding((CoordinatorLayout) rootView, backupStatus, buy, consumeIap,
          eventContraints, firstPurchase, paidLabel, price, restore, root, toolbar, topPadding);
    }
    // Converts the failing numeric id to its package:id/name form for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

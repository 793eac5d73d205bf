/*
 * Binds the dummy_rect_ad layout to typed fields: two text views, two images, a LinearLayout named
 * desc, and the root exposed again as dummyMrectAd. bind checks the five child ids in a fixed
 * order and throws on the first one missing, so callers get either a binding with every field set
 * or an exception naming the absent view. The inflate overloads only produce the tree that bind
 * then reads.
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

import com.cyveno.diary.R;

public final class DummyRectAdBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView appDesc;

  @NonNull
  public final TextView appName;

  @NonNull
  public final ImageView badge;

  @NonNull
  public final ImageView bannerIcon;

  @NonNull
  public final LinearLayout desc;

  /**
   * Refers to the same RelativeLayout as rootView, taken from the root by a cast in bind.
   */
  @NonNull
  public final RelativeLayout dummyMrectAd;

  private DummyRectAdBinding(@NonNull RelativeLayout rootView, @NonNull TextView appDesc,
      @NonNull TextView appName, @NonNull ImageView badge, @NonNull ImageView bannerIcon,
      @NonNull LinearLayout desc, @NonNull RelativeLayout dummyMrectAd) {
    this.rootView = rootView;
    this.appDesc = appDesc;
    this.appName = appName;
    this.badge = badge;
    this.bannerIcon = bannerIcon;
    this.desc = desc;
    this.dummyMrectAd = dummyMrectAd;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DummyRectAdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DummyRectAdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A null parent leaves the root without parent-derived layout params. A non-null one supplies
    // them without attaching, since attaching is decided by attachToParent below.
    View root = inflater.inflate(R.layout.dummy_rect_ad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DummyRectAdBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.app_desc;
      TextView appDesc = ViewBindings.findChildViewById(rootView, id);
      if (appDesc == null) {
        break missingId;
      }

      id = R.id.app_name;
      TextView appName = ViewBindings.findChildViewById(rootView, id);
      if (appName == null) {
        break missingId;
      }

      id = R.id.badge;
      ImageView badge = ViewBindings.findChildViewById(rootView, id);
      if (badge == null) {
        break missingId;
      }

      id = R.id.banner_icon;
      ImageView bannerIcon = ViewBindings.findChildViewById(rootView, id);
      if (bannerIcon == null) {
        break missingId;
      }

      id = R.id.desc;
      // desc is the last lookup, so a layout lacking only desc fails after the four views before
      // it were already found.
      LinearLayout desc = ViewBindings.findChildViewById(rootView, id);
      if (desc == null) {
        break missingId;
      }

      // The root needs no lookup but must be a RelativeLayout; any other root type throws
      // ClassCastException here.
      RelativeLayout dummyMrectAd = (RelativeLayout) rootView;

      return new DummyRectAdBinding((RelativeLayout) rootView, appDesc, appName, badge, bannerIcon,
          desc, dummyMrectAd);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

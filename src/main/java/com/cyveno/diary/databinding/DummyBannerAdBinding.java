/*
 * Holds typed references to the views of the dummy_banner_ad layout: the adHeightSetter container,
 * two text views, two images, and the root itself under the name dummyAd. The inflate overloads
 * build the view tree and pass it to bind. bind finds the five children by id and stops at the
 * first absent one with a NullPointerException naming it, so a returned binding has every field
 * set.
 */
package com.cyveno.diary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyveno.diary.R;

public final class DummyBannerAdBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout adHeightSetter;

  @NonNull
  public final TextView appDesc;

  @NonNull
  public final TextView appName;

  @NonNull
  public final ImageView badge;

  @NonNull
  public final ImageView bannerIcon;

  /**
   * The same object as the private root; bind fills it by casting rootView rather than by an id
   * lookup.
   */
  @NonNull
  public final RelativeLayout dummyAd;

  private DummyBannerAdBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout adHeightSetter, @NonNull TextView appDesc, @NonNull TextView appName,
      @NonNull ImageView badge, @NonNull ImageView bannerIcon, @NonNull RelativeLayout dummyAd) {
    this.rootView = rootView;
    this.adHeightSetter = adHeightSetter;
    this.appDesc = appDesc;
    this.appName = appName;
    this.badge = badge;
    this.bannerIcon = bannerIcon;
    this.dummyAd = dummyAd;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DummyBannerAdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DummyBannerAdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent, if given, only shapes the root's layout params here. The root is attached below only
    // when attachToParent asks for it, and that case needs a non-null parent.
    View root = inflater.inflate(R.layout.dummy_banner_ad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DummyBannerAdBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.ad_height_setter;
      RelativeLayout adHeightSetter = ViewBindings.findChildViewById(rootView, id);
      if (adHeightSetter == null) {
        break missingId;
      }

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

      // The root needs no lookup and is cast directly, so the layout's top element must be a
      // RelativeLayout, or this throws ClassCastException instead of the missing-view error.
      RelativeLayout dummyAd = (RelativeLayout) rootView;

      return new DummyBannerAdBinding((RelativeLayout) rootView, adHeightSetter, appDesc, appName,
          badge, bannerIcon, dummyAd);
    }
    // id still holds the lookup that failed: if app_desc and badge were both absent, app_desc is
    // named because it is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

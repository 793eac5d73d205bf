/*
 * Binds the advertisement page layout, whose root must be a RelativeLayout. inflate builds the
 * layout and passes its root to bind. bind finds the ad text view and then its container, throwing
 * with the missing id's name if either is absent, so both fields are non-null once a binding
 * exists.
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

public final class PageAdvertisementBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView ad;

  @NonNull
  public final RelativeLayout adContainer;

  private PageAdvertisementBinding(@NonNull RelativeLayout rootView, @NonNull TextView ad,
      @NonNull RelativeLayout adContainer) {
    this.rootView = rootView;
    this.ad = ad;
    this.adContainer = adContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PageAdvertisementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PageAdvertisementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent supplies layout params only. Attaching happens separately, so bind always receives
    // the page root and never the parent.
    View root = inflater.inflate(R.layout.page_advertisement, parent, false);
    // If attachToParent is true, parent must be non-null, or this throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PageAdvertisementBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // Lookups run in order, ad first then ad_container. If both are missing, the message names ad,
    // because the first failure breaks out before the container is searched.
    missingId: {
      id = R.id.ad;
      TextView ad = ViewBindings.findChildViewById(rootView, id);
      if (ad == null) {
        break missingId;
      }

      id = R.id.ad_container;
      RelativeLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout root is not a RelativeLayout.
      return new PageAdvertisementBinding((RelativeLayout) rootView, ad, adContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

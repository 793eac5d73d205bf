/*
 * Inflates or wraps the about_layout view tree and holds typed references to its named views, so
 * callers can reach each view without doing their own lookups. Both inflate overloads lead into
 * bind. bind finds every required child by id, casts the root to CoordinatorLayout, and hands all
 * the references to the private constructor, which makes the result immutable. Because bind throws
 * when a required id is absent, a layout edit that drops one of these ids fails at bind time
 * rather than when the field is first used.
 */
package com.cyveno.diary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * Instances are created only through inflate or bind, because the constructor is private. Every
 * field is final and is set exactly once, in that constructor.
 */
public final class AboutLayoutBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextView appNameImage;

  @NonNull
  public final TextView appVersionView;

  @NonNull
  public final LinearLayout contactBanner;

  @NonNull
  public final TextView contactEmail;

  @NonNull
  public final TextView developer;

  @NonNull
  public final TextView developerSite;

  @NonNull
  public final ImageView lanvatra;

  @NonNull
  public final ConstraintLayout eventContraints;

  @NonNull
  public final TextView forEnqueries;

  @NonNull
  public final TextView libharuCredits;

  @NonNull
  public final Toolbar toolbar;

  /**
   * This is the same CoordinatorLayout object as rootView. bind takes it from the root cast rather
   * than from a child lookup.
   */
  @NonNull
  public final CoordinatorLayout topPadding;

  private AboutLayoutBinding(@NonNull CoordinatorLayout rootView, @NonNull TextView appNameImage,
      @NonNull TextView appVersionView, @NonNull LinearLayout contactBanner,
      @NonNull TextView contactEmail, @NonNull TextView developer, @NonNull TextView developerSite,
      @NonNull ImageView lanvatra, @NonNull ConstraintLayout eventContraints,
      @NonNull TextView forEnqueries, @NonNull TextView libharuCredits, @NonNull Toolbar toolbar,
      @NonNull CoordinatorLayout topPadding) {
    // Assignment follows parameter order. Nine of the parameters are TextView, so swapping two of
    // those arguments in bind would still compile but would bind the wrong views.
    this.rootView = rootView;
    this.appNameImage = appNameImage;
    this.appVersionView = appVersionView;
    this.contactBanner = contactBanner;
    this.contactEmail = contactEmail;
    this.developer = developer;
    this.developerSite = developerSite;
    this.lanvatra = lanvatra;
    this.eventContraints = eventContraints;
    this.forEnqueries = forEnqueries;
    this.libharuCredits = libharuCredits;
    this.toolbar = toolbar;
    this.topPadding = topPadding;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AboutLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's layout attributes are not resolved against any container. The
    // returned tree is detached, and the caller must attach getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AboutLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so it can supply layout parameters for the root. Attachment is forced
    // off so that inflate returns the layout's own root instead of the parent, which is what bind
    // needs.
    View root = inflater.inflate(R.layout.about_layout, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, because addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AboutLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out of this labeled block with id still holding the view that was
    // missing. As a result, only the first missing view in this order is reported.
    missingId: {
      id = R.id.app_name_image;
      // The generic return is cast to the declared type on assignment. A view with this id but of
      // a different class throws ClassCastException instead of the missing-view error.
      TextView appNameImage = ViewBindings.findChildViewById(rootView, id);
      if (appNameImage == null) {
        break missingId;
      }

      id = R.id.app_version_view;
      TextView appVersionView = ViewBindings.findChildViewById(rootView, id);
      if (appVersionView == null) {
        break missingId;
      }

      id = R.id.contact_banner;
      LinearLayout contactBanner = ViewBindings.findChildViewById(rootView, id);
      if (contactBanner == null) {
        break missingId;
      }

      id = R.id.contact_email;
      TextView contactEmail = ViewBindings.findChildViewById(rootView, id);
      if (contactEmail == null) {
        break missingId;
      }

      id = R.id.developer;
      TextView developer = ViewBindings.findChildViewById(rootView, id);
      if (developer == null) {
        break missingId;
      }

      id = R.id.developer_site;
      TextView developerSite = ViewBindings.findChildViewById(rootView, id);
      if (developerSite == null) {
        break missingId;
      }

      id = R.id.lanvatra;
      ImageView lanvatra = ViewBindings.findChildViewById(rootView, id);
      if (lanvatra == null) {
        break missingId;
      }

      id = R.id.eventContraints;
      ConstraintLayout eventContraints = ViewBindings.findChildViewById(rootView, id);
      if (eventContraints == null) {
        break missingId;
      }

      id = R.id.for_enqueries;
      TextView forEnqueries = ViewBindings.findChildViewById(rootView, id);
      if (forEnqueries == null) {
        break missingId;
      }

      id = R.id.libharu_credits;
      TextView libharuCredits = ViewBindings.findChildViewById(rootView, id);
      if (libharuCredits == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast rather than looked up. A root that is not a CoordinatorLayout throws
      // ClassCastException here, after all child lookups have succeeded.
      CoordinatorLayout topPadding = (CoordinatorLayout) rootView;

      return new AboutLayoutBinding((CoordinatorLayout) rootView, appNameImage, appVersionView,
          contactBanner, contactEmail, developer, developerSite, lanvatra, eventContraints,
          forEnqueries, libharuCredits, toolbar, topPadding);
    }
    // getResourceName turns the numeric id into a package:type/entry name. For example, if
    // contact_email is absent, the message ends in ":id/contact_email".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

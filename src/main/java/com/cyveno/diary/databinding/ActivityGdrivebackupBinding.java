/*
 * Binds the activity_gdrivebackup layout, whose root must be a CoordinatorLayout, to typed view
 * fields. inflate creates the layout without attaching, optionally adds it to the parent, then
 * calls bind. bind checks eleven child ids in a fixed order and builds the instance only if every
 * one is found. Otherwise it throws a NullPointerException naming the first id that failed.
 * topPadding is the root view itself, taken by a cast.
 */
package com.cyveno.diary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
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
 * All fields are final and come from bind; the constructor is private.
 */
public final class ActivityGdrivebackupBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextView alert;

  @NonNull
  public final Button authorize;

  @NonNull
  public final Button backup;

  @NonNull
  public final Button deleteOnline;

  @NonNull
  public final ImageView driveLogo;

  @NonNull
  public final ConstraintLayout eventContraints;

  @NonNull
  public final Button restore;

  /**
   * Found by id under the root, so it is a different object from rootView even though both are
   * containers.
   */
  @NonNull
  public final ScrollView scrollRoot;

  @NonNull
  public final Toolbar toolbar;

  /**
   * The same object that getRoot returns, assigned by a cast in bind rather than by a lookup.
   */
  @NonNull
  public final CoordinatorLayout topPadding;

  @NonNull
  public final TextView username;

  @NonNull
  public final CheckBox wifiSyncAttachments;

  private ActivityGdrivebackupBinding(@NonNull CoordinatorLayout rootView, @NonNull TextView alert,
      @NonNull Button authorize, @NonNull Button backup, @NonNull Button deleteOnline,
      @NonNull ImageView driveLogo, @NonNull ConstraintLayout eventContraints,
      @NonNull Button restore, @NonNull ScrollView scrollRoot, @NonNull Toolbar toolbar,
      @NonNull CoordinatorLayout topPadding, @NonNull TextView username,
      @NonNull CheckBox wifiSyncAttachments) {
    this.rootView = rootView;
    this.alert = alert;
    this.authorize = authorize;
    this.backup = backup;
    this.deleteOnline = deleteOnline;
    this.driveLogo = driveLogo;
    this.eventContraints = eventContraints;
    this.restore = restore;
    this.scrollRoot = scrollRoot;
    this.toolbar = toolbar;
    this.topPadding = topPadding;
    this.username = username;
    this.wifiSyncAttachments = wifiSyncAttachments;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Produces a detached root; the caller is responsible for placing it in a window or parent.
   */
  @NonNull
  public static ActivityGdrivebackupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGdrivebackupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is forced false so the inflater returns the layout root and not the parent. parent is
    // still passed so the root's layout parameters match it.
    View root = inflater.inflate(R.layout.activity_gdrivebackup, parent, false);
    // Requires a non-null parent when true, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGdrivebackupBinding bind(@NonNull View rootView) {
    // Each lookup breaks out on the first missing view so its id can be reported.
    int id;
    // When a lookup returns null, the break exits with id still holding that lookup's id. For
    // example, if alert and authorize exist but backup does not, the message names backup, and the
    // remaining eight ids are not checked.
    missingId: {
      id = R.id.alert;
      TextView alert = ViewBindings.findChildViewById(rootView, id);
      if (alert == null) {
        break missingId;
      }

      id = R.id.authorize;
      // The generic lookup is cast to Button on assignment, so a view with this id but another
      // type throws ClassCastException instead of reporting a missing id.
      Button authorize = ViewBindings.findChildViewById(rootView, id);
      if (authorize == null) {
        break missingId;
      }

      id = R.id.backup;
      Button backup = ViewBindings.findChildViewById(rootView, id);
      if (backup == null) {
        break missingId;
      }

      id = R.id.delete_online;
      Button deleteOnline = ViewBindings.findChildViewById(rootView, id);
      if (deleteOnline == null) {
        break missingId;
      }

      id = R.id.drive_logo;
      ImageView driveLogo = ViewBindings.findChildViewById(rootView, id);
      if (driveLogo == null) {
        break missingId;
      }

      id = R.id.eventContraints;
      ConstraintLayout eventContraints = ViewBindings.findChildViewById(rootView, id);
      if (eventContraints == null) {
        break missingId;
      }

      id = R.id.restore;
      Button restore = ViewBindings.findChildViewById(rootView, id);
      if (restore == null) {
        break missingId;
      }

      id = R.id.scroll_root;
      ScrollView scrollRoot = ViewBindings.findChildViewById(rootView, id);
      if (scrollRoot == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Placed between lookups, but it cannot break out: it is the root itself, cast, and throws
      // ClassCastException if the root is not a CoordinatorLayout.
      CoordinatorLayout topPadding = (CoordinatorLayout) rootView;

      id = R.id.username;
      TextView username = ViewBindings.findChildViewById(rootView, id);
      if (username == null) {
        break missingId;
      }

      id = R.id.wifi_sync_attachments;
      // The last lookup; only after it succeeds can the constructor run with no null argument.
      CheckBox wifiSyncAttachments = ViewBindings.findChildViewById(rootView, id);
      if (wifiSyncAttachments == null) {
        break missingId;
      }

      // Reached only when all eleven lookups returned non-null.
      return new ActivityGdrivebackupBinding((CoordinatorLayout) rootView, alert, authorize, backup,
          deleteOnline, driveLogo, eventContraints, restore, scrollRoot, toolbar, topPadding,
          username, wifiSyncAttachments);
    }
    // Maps the numeric id that failed to its package:id/name form so the error names the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Inflates or wraps the activity_dropboxbackup layout and holds typed references to its buttons,
 * alert and username text views, logo, checkbox, constraint layout and toolbar. inflate optionally
 * attaches the root to a parent and then hands it to bind. bind resolves each child id in order
 * and casts the root partway through the sequence. It then passes the references to the private
 * constructor, producing an immutable set of non-null fields. Any missing child stops binding with
 * a NullPointerException that names the first missing id.
 */
package com.cyveno.diary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyveno.diary.R;

public final class ActivityDropboxbackupBinding implements ViewBinding {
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
  public final Button refreshToken;

  @NonNull
  public final Button restore;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Same CoordinatorLayout as rootView, taken from the cast in bind rather than from a child
   * lookup.
   */
  @NonNull
  public final CoordinatorLayout topPadding;

  @NonNull
  public final TextView username;

  /**
   * Declared as CheckBox, so the wifi_sync_attachments view must be a CheckBox or subclass, or
   * bind throws ClassCastException.
   */
  @NonNull
  public final CheckBox wifiSyncAttachments;

  private ActivityDropboxbackupBinding(@NonNull CoordinatorLayout rootView, @NonNull TextView alert,
      @NonNull Button authorize, @NonNull Button backup, @NonNull Button deleteOnline,
      @NonNull ImageView driveLogo, @NonNull ConstraintLayout eventContraints,
      @NonNull Button refreshToken, @NonNull Button restore, @NonNull Toolbar toolbar,
      @NonNull CoordinatorLayout topPadding, @NonNull TextView username,
      @NonNull CheckBox wifiSyncAttachments) {
    // Five parameters are Button, so swapping two Button arguments in bind would compile but wire
    // authorize, backup, deleteOnline, refreshToken or restore to the wrong view.
    this.rootView = rootView;
    this.alert = alert;
    this.authorize = authorize;
    this.backup = backup;
    this.deleteOnline = deleteOnline;
    this.driveLogo = driveLogo;
    this.eventContraints = eventContraints;
    this.refreshToken = refreshToken;
    this.restore = restore;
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

  @NonNull
  public static ActivityDropboxbackupBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attachment, the tree is returned detached for the caller to attach
    // via getRoot().
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDropboxbackupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate's return value as the layout root, which bind needs. The parent
    // still resolves the root's layout parameters.
    View root = inflater.inflate(R.layout.activity_dropboxbackup, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, because addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDropboxbackupBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // On a break, id still holds the view that failed, so only the first missing id in this order
    // is reported.
    missingId: {
      id = R.id.alert;
      TextView alert = ViewBindings.findChildViewById(rootView, id);
      if (alert == null) {
        break missingId;
      }

      id = R.id.authorize;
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

      id = R.id.refresh_token;
      Button refreshToken = ViewBindings.findChildViewById(rootView, id);
      if (refreshToken == null) {
        break missingId;
      }

      id = R.id.restore;
      Button restore = ViewBindings.findChildViewById(rootView, id);
      if (restore == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // This cast sits between the toolbar and username lookups. If the root is not a
      // CoordinatorLayout, ClassCastException is thrown before username and wifi_sync_attachments
      // are checked, so a missing username is reported only for a correctly typed root.
      CoordinatorLayout topPadding = (CoordinatorLayout) rootView;

      id = R.id.username;
      TextView username = ViewBindings.findChildViewById(rootView, id);
      if (username == null) {
        break missingId;
      }

      id = R.id.wifi_sync_attachments;
      CheckBox wifiSyncAttachments = ViewBindings.findChildViewById(rootView, id);
      if (wifiSyncAttachments == null) {
        break missingId;
      }

      return new ActivityDropboxbackupBinding((CoordinatorLayout) rootView, alert, authorize, backup,
          deleteOnline, driveLogo, eventContraints, refreshToken, restore, toolbar, topPadding,
          username, wifiSyncAttachments);
    }
    // For example, a missing delete_online view yields a message ending in ":id/delete_online".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

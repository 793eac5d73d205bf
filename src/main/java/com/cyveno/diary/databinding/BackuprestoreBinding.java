/*
 * Binds the backuprestore layout: a RelativeLayout root holding four TextViews (backup date,
 * backup status, a note and external media status) and two Buttons for backing up to and restoring
 * from the SD card. inflate creates the view tree and passes the root to bind, which resolves the
 * six views by id in turn. The result holds final references, so later code can reach each view
 * through these fields without searching the tree again.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyveno.diary.R;

public final class BackuprestoreBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView backupDate;

  @NonNull
  public final TextView backupStatus;

  @NonNull
  public final Button backupToSdcard;

  @NonNull
  public final TextView diaryBackupNote;

  @NonNull
  public final TextView externalMediaStatus;

  @NonNull
  public final Button restoreFromSdcard;

  private BackuprestoreBinding(@NonNull RelativeLayout rootView, @NonNull TextView backupDate,
      @NonNull TextView backupStatus, @NonNull Button backupToSdcard,
      @NonNull TextView diaryBackupNote, @NonNull TextView externalMediaStatus,
      @NonNull Button restoreFromSdcard) {
    this.rootView = rootView;
    this.backupDate = backupDate;
    this.backupStatus = backupStatus;
    this.backupToSdcard = backupToSdcard;
    this.diaryBackupNote = diaryBackupNote;
    this.externalMediaStatus = externalMediaStatus;
    this.restoreFromSdcard = restoreFromSdcard;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BackuprestoreBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a detached view, so the caller must add getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BackuprestoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root returned here is always the layout's own root, never parent, because attachToRoot
    // is false. Attaching is done separately by addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.backuprestore, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BackuprestoreBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Lookups run in the order backup_date, backup_status, backup_to_sdcard, diary_backup_note,
    // external_media_status, restore_from_sdcard. The first null stops the search, so if both
    // diary_backup_note and restore_from_sdcard are absent, only diary_backup_note is reported.
    missingId: {
      id = R.id.backup_date;
      TextView backupDate = ViewBindings.findChildViewById(rootView, id);
      if (backupDate == null) {
        break missingId;
      }

      id = R.id.backup_status;
      TextView backupStatus = ViewBindings.findChildViewById(rootView, id);
      if (backupStatus == null) {
        break missingId;
      }

      id = R.id.backup_to_sdcard;
      // findChildViewById is generic, so the declared type here fixes the result type. A view with
      // this id that is not a Button fails with ClassCastException instead of the missing-view
      // message.
      Button backupToSdcard = ViewBindings.findChildViewById(rootView, id);
      if (backupToSdcard == null) {
        break missingId;
      }

      id = R.id.diary_backup_note;
      TextView diaryBackupNote = ViewBindings.findChildViewById(rootView, id);
      if (diaryBackupNote == null) {
        break missingId;
      }

      id = R.id.external_media_status;
      TextView externalMediaStatus = ViewBindings.findChildViewById(rootView, id);
      if (externalMediaStatus == null) {
        break missingId;
      }

      id = R.id.restore_from_sdcard;
      Button restoreFromSdcard = ViewBindings.findChildViewById(rootView, id);
      if (restoreFromSdcard == null) {
        break missingId;
      }

      return new BackuprestoreBinding((RelativeLayout) rootView, backupDate, backupStatus,
          backupToSdcard, diaryBackupNote, externalMediaStatus, restoreFromSdcard);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message shows
    // a readable name rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

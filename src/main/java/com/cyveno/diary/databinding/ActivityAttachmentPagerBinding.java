/*
 * Inflates or wraps the activity_attachment_pager layout and keeps typed references to its pager,
 * a relative layout, a constraint layout, a text view and the toolbar. Both inflate overloads end
 * in bind. bind checks five child ids in order, casts the root to CoordinatorLayout, and builds an
 * immutable instance. If any child is missing, bind throws a NullPointerException that names that
 * id.
 */
package com.cyveno.diary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyveno.diary.HackyViewPager;
import com.cyveno.diary.R;

public final class ActivityAttachmentPagerBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Declared as HackyViewPager, so the view with id attachment_pager must be that class or a
   * subclass. Otherwise the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final HackyViewPager attachmentPager;

  @NonNull
  public final RelativeLayout attchAdLayout;

  @NonNull
  public final ConstraintLayout eventContraints;

  @NonNull
  public final TextView noAttachmentsText;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Same object as rootView, taken from the root cast in bind rather than from a child lookup.
   */
  @NonNull
  public final CoordinatorLayout topPadding;

  private ActivityAttachmentPagerBinding(@NonNull CoordinatorLayout rootView,
      @NonNull HackyViewPager attachmentPager, @NonNull RelativeLayout attchAdLayout,
      @NonNull ConstraintLayout eventContraints, @NonNull TextView noAttachmentsText,
      @NonNull Toolbar toolbar, @NonNull CoordinatorLayout topPadding) {
    this.rootView = rootView;
    this.attachmentPager = attachmentPager;
    this.attchAdLayout = attchAdLayout;
    this.eventContraints = eventContraints;
    this.noAttachmentsText = noAttachmentsText;
    this.toolbar = toolbar;
    this.topPadding = topPadding;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAttachmentPagerBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attachment produce a detached tree, which the caller attaches through
    // getRoot().
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAttachmentPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is forced off so inflate returns the layout root rather than parent, which bind
    // needs. The parent is still passed so the root's layout attributes can be resolved.
    View root = inflater.inflate(R.layout.activity_attachment_pager, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAttachmentPagerBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A break leaves id set to the first lookup that returned null, so only that view is named in
    // the exception.
    missingId: {
      id = R.id.attachment_pager;
      HackyViewPager attachmentPager = ViewBindings.findChildViewById(rootView, id);
      if (attachmentPager == null) {
        break missingId;
      }

      id = R.id.attch_ad_layout;
      RelativeLayout attchAdLayout = ViewBindings.findChildViewById(rootView, id);
      if (attchAdLayout == null) {
        break missingId;
      }

      id = R.id.eventContraints;
      ConstraintLayout eventContraints = ViewBindings.findChildViewById(rootView, id);
      if (eventContraints == null) {
        break missingId;
      }

      id = R.id.no_attachments_text;
      TextView noAttachmentsText = ViewBindings.findChildViewById(rootView, id);
      if (noAttachmentsText == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast runs after all five lookups. A root that is not a CoordinatorLayout throws
      // ClassCastException here.
      CoordinatorLayout topPadding = (CoordinatorLayout) rootView;

      return new ActivityAttachmentPagerBinding((CoordinatorLayout) rootView, attachmentPager,
          attchAdLayout, eventContraints, noAttachmentsText, toolbar, topPadding);
    }
    // For example, a missing no_attachments_text produces a message ending in
    // ":id/no_attachments_text".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

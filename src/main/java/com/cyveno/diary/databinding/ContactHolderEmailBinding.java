/*
 * Binds the contact_holder_email layout, whose root is a MaterialCardView, to typed references:
 * the card itself, a detail TextView, and call, email and whatsapp icons. inflate builds the card
 * and passes it to bind. bind takes the root as the button field, then looks up the four children
 * by id and throws with the resource name of the first one it cannot find.
 */
package com.cyveno.diary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.cyveno.diary.R;

public final class ContactHolderEmailBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Refers to the same object as rootView, so it is the card itself, not a child view.
   */
  @NonNull
  public final MaterialCardView button;

  @NonNull
  public final ImageView call;

  @NonNull
  public final TextView contactDetail;

  @NonNull
  public final ImageView email;

  @NonNull
  public final ImageView whatsapp;

  private ContactHolderEmailBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView button, @NonNull ImageView call, @NonNull TextView contactDetail,
      @NonNull ImageView email, @NonNull ImageView whatsapp) {
    this.rootView = rootView;
    this.button = button;
    this.call = call;
    this.contactDetail = contactDetail;
    this.email = email;
    this.whatsapp = whatsapp;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactHolderEmailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactHolderEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the card itself. parent is only used for layout
    // params here, and it must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.contact_holder_email, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactHolderEmailBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // The first failed lookup breaks out with id naming that view, and the later lookups are
    // skipped.
    missingId: {
      // button is not looked up; the root view is cast directly. So it can never cause a
      // missing-view error, but a root that is not a MaterialCardView throws ClassCastException
      // before any lookup runs.
      MaterialCardView button = (MaterialCardView) rootView;
      id = R.id.call;
      ImageView call = ViewBindings.findChildViewById(rootView, id);
      if (call == null) {
        break missingId;
      }

      id = R.id.contact_detail;
      TextView contactDetail = ViewBindings.findChildViewById(rootView, id);
      if (contactDetail == null) {
        break missingId;
      }

      id = R.id.email;
      ImageView email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.whatsapp;
      ImageView whatsapp = ViewBindings.findChildViewById(rootView, id);
      if (whatsapp == null) {
        break missingId;
      }

      return new ContactHolderEmailBinding((MaterialCardView) rootView, button, call, contactDetail,
          email, whatsapp);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

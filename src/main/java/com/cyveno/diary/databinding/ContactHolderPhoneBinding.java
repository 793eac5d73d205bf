/*
 * Binds the contact_holder_phone layout: a MaterialCardView root that also serves as the button
 * field, a number TextView, and call and whatsapp icons. inflate builds the card and passes it to
 * bind. bind resolves call, number and whatsapp in that order and throws naming the first one
 * missing; otherwise it returns a binding whose fields stay fixed for its lifetime.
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

public final class ContactHolderPhoneBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Holds the root card under a second name, so button and getRoot() return the same view.
   */
  @NonNull
  public final MaterialCardView button;

  @NonNull
  public final ImageView call;

  @NonNull
  public final TextView number;

  @NonNull
  public final ImageView whatsapp;

  private ContactHolderPhoneBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView button, @NonNull ImageView call, @NonNull TextView number,
      @NonNull ImageView whatsapp) {
    this.rootView = rootView;
    this.button = button;
    this.call = call;
    this.number = number;
    this.whatsapp = whatsapp;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactHolderPhoneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactHolderPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the card rather than parent. Attaching happens only
    // through addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.contact_holder_phone, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactHolderPhoneBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      // Casting the root here means a root of another type fails with ClassCastException rather
      // than with the missing-view message.
      MaterialCardView button = (MaterialCardView) rootView;
      id = R.id.call;
      ImageView call = ViewBindings.findChildViewById(rootView, id);
      if (call == null) {
        break missingId;
      }

      id = R.id.number;
      TextView number = ViewBindings.findChildViewById(rootView, id);
      if (number == null) {
        break missingId;
      }

      id = R.id.whatsapp;
      ImageView whatsapp = ViewBindings.findChildViewById(rootView, id);
      if (whatsapp == null) {
        break missingId;
      }

      // rootView is cast again for the root field, and both casts yield the same reference that
      // button already holds.
      return new ContactHolderPhoneBinding((MaterialCardView) rootView, button, call, number,
          whatsapp);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

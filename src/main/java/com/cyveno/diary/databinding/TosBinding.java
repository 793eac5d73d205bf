/*
 * Binds the tos layout, a screen with a toolbar, a WebView for the terms text, and an accept
 * button held in a LinearLayout. inflate creates the tree and passes its root to bind. bind looks
 * up each child by id and stores it in a final field. The root CoordinatorLayout doubles as the
 * topPadding field, because that id sits on the root itself.
 */
package com.cyveno.diary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanvatra.tos.CustomButton;
import com.cyveno.diary.R;

public final class TosBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout buttonsHolder;

  @NonNull
  public final ConstraintLayout eventContraints;

  @NonNull
  public final CustomButton iAccept;

  @NonNull
  public final Toolbar toolbar;

  /**
   * This is the same object as rootView; bind fills it by casting the root rather than by
   * searching.
   */
  @NonNull
  public final CoordinatorLayout topPadding;

  @NonNull
  public final WebView tosWebView;

  private TosBinding(@NonNull CoordinatorLayout rootView, @NonNull LinearLayout buttonsHolder,
      @NonNull ConstraintLayout eventContraints, @NonNull CustomButton iAccept,
      @NonNull Toolbar toolbar, @NonNull CoordinatorLayout topPadding, @NonNull WebView tosWebView) {
    this.rootView = rootView;
    this.buttonsHolder = buttonsHolder;
    this.eventContraints = eventContraints;
    this.iAccept = iAccept;
    this.toolbar = toolbar;
    this.topPadding = topPadding;
    this.tosWebView = tosWebView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TosBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the CoordinatorLayout root does not get layout params built from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TosBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent serves only to build layout params for the root. Attaching always happens below,
    // so the inflater returns the root.
    View root = inflater.inflate(R.layout.tos, parent, false);
    // A true flag requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TosBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The id is set before each search, so on a break it names the first view not found. If
      // toolbar is missing, for example, id stays R.id.toolbar and tos_web_view is never looked
      // up.
      id = R.id.buttons_holder;
      LinearLayout buttonsHolder = ViewBindings.findChildViewById(rootView, id);
      if (buttonsHolder == null) {
        break missingId;
      }

      id = R.id.eventContraints;
      ConstraintLayout eventContraints = ViewBindings.findChildViewById(rootView, id);
      if (eventContraints == null) {
        break missingId;
      }

      id = R.id.i_accept;
      // The search is typed to CustomButton, so the view under i_accept must be that class or one
      // of its subclasses.
      CustomButton iAccept = ViewBindings.findChildViewById(rootView, id);
      if (iAccept == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The id topPadding is on the root itself, which a search among its children would not find,
      // so the root is cast instead.
      CoordinatorLayout topPadding = (CoordinatorLayout) rootView;

      id = R.id.tos_web_view;
      WebView tosWebView = ViewBindings.findChildViewById(rootView, id);
      if (tosWebView == null) {
        break missingId;
      }

      // A root that is not a CoordinatorLayout fails this cast with ClassCastException.
      return new TosBinding((CoordinatorLayout) rootView, buttonsHolder, eventContraints, iAccept,
          toolbar, topPadding, tosWebView);
    }
    // This line is reached only after a failed lookup. It turns that id into a resource name for
    // the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

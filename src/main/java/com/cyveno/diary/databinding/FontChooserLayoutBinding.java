/*
 * Gives typed access to the font_chooser_layout views: one RadioButton, six TypefacedTextView
 * entries and the RadioGroup. inflate inflates the layout and passes it to bind, which looks each
 * view up by id among the root's descendants. bind stops at the first view that is missing and
 * otherwise builds an instance whose fields stay fixed to that tree. Callers either inflate here
 * or bind a view they already have.
 */
package com.cyveno.diary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyveno.diary.R;
import com.cyveno.diary.TypefacedTextView;

public final class FontChooserLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed differently from font2 to font7, so code that handles all seven together can rely only
   * on what the two types share.
   */
  @NonNull
  public final RadioButton font1;

  @NonNull
  public final TypefacedTextView font2;

  @NonNull
  public final TypefacedTextView font3;

  @NonNull
  public final TypefacedTextView font4;

  @NonNull
  public final TypefacedTextView font5;

  @NonNull
  public final TypefacedTextView font6;

  @NonNull
  public final TypefacedTextView font7;

  @NonNull
  public final RadioGroup fontRadioGroup;

  /**
   * Private, so a binding exists only after bind has found all eight child views.
   */
  private FontChooserLayoutBinding(@NonNull RelativeLayout rootView, @NonNull RadioButton font1,
      @NonNull TypefacedTextView font2, @NonNull TypefacedTextView font3,
      @NonNull TypefacedTextView font4, @NonNull TypefacedTextView font5,
      @NonNull TypefacedTextView font6, @NonNull TypefacedTextView font7,
      @NonNull RadioGroup fontRadioGroup) {
    this.rootView = rootView;
    this.font1 = font1;
    this.font2 = font2;
    this.font3 = font3;
    this.font4 = font4;
    this.font5 = font5;
    this.font6 = font6;
    this.font7 = font7;
    this.fontRadioGroup = fontRadioGroup;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FontChooserLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FontChooserLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed to the inflater; the parent, when given, only supplies layout params,
    // and attaching is done by the addView below. A true attachToParent with a null parent fails
    // there with a NullPointerException.
    View root = inflater.inflate(R.layout.font_chooser_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FontChooserLayoutBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      // The order of lookups decides which id is reported: if font_3 and font_radio_group are both
      // absent, the message names font_3.
      id = R.id.font_1;
      RadioButton font1 = ViewBindings.findChildViewById(rootView, id);
      if (font1 == null) {
        break missingId;
      }

      id = R.id.font_2;
      TypefacedTextView font2 = ViewBindings.findChildViewById(rootView, id);
      if (font2 == null) {
        break missingId;
      }

      id = R.id.font_3;
      TypefacedTextView font3 = ViewBindings.findChildViewById(rootView, id);
      if (font3 == null) {
        break missingId;
      }

      id = R.id.font_4;
      TypefacedTextView font4 = ViewBindings.findChildViewById(rootView, id);
      if (font4 == null) {
        break missingId;
      }

      id = R.id.font_5;
      TypefacedTextView font5 = ViewBindings.findChildViewById(rootView, id);
      if (font5 == null) {
        break missingId;
      }

      id = R.id.font_6;
      TypefacedTextView font6 = ViewBindings.findChildViewById(rootView, id);
      if (font6 == null) {
        break missingId;
      }

      id = R.id.font_7;
      TypefacedTextView font7 = ViewBindings.findChildViewById(rootView, id);
      if (font7 == null) {
        break missingId;
      }

      id = R.id.font_radio_group;
      RadioGroup fontRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (fontRadioGroup == null) {
        break missingId;
      }

      // The cast assumes the layout root is a RelativeLayout; any other root type gives a
      // ClassCastException here instead of the missing-view message.
      return new FontChooserLayoutBinding((RelativeLayout) rootView, font1, font2, font3, font4,
          font5, font6, font7, fontRadioGroup);
    }
    // Resolves the failing id to its full resource name, so the exception says which view the
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

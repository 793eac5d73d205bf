/*
 * Binds the font_size_slider layout, whose root is a FontSizeSlider holding a text indicator and a
 * SeekBar. bind looks up the two children by id and reuses the root for the fontSizeSlider field,
 * and inflate feeds it a freshly inflated root.
 */
package com.cyveno.diary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyveno.diary.FontSizeSlider;
import com.cyveno.diary.R;

public final class FontSizeSliderBinding implements ViewBinding {
  @NonNull
  private final FontSizeSlider rootView;

  @NonNull
  public final TextView fontSizeIndicator;

  /**
   * Same object as rootView, since bind sets it from the root rather than from a child lookup.
   */
  @NonNull
  public final FontSizeSlider fontSizeSlider;

  @NonNull
  public final SeekBar seekbar;

  private FontSizeSliderBinding(@NonNull FontSizeSlider rootView,
      @NonNull TextView fontSizeIndicator, @NonNull FontSizeSlider fontSizeSlider,
      @NonNull SeekBar seekbar) {
    this.rootView = rootView;
    this.fontSizeIndicator = fontSizeIndicator;
    this.fontSizeSlider = fontSizeSlider;
    this.seekbar = seekbar;
  }

  @Override
  @NonNull
  public FontSizeSlider getRoot() {
    return rootView;
  }

  @NonNull
  public static FontSizeSliderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FontSizeSliderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only supplies layout params; attaching happens below and needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.font_size_slider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FontSizeSliderBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.font_size_indicator;
      TextView fontSizeIndicator = ViewBindings.findChildViewById(rootView, id);
      if (fontSizeIndicator == null) {
        break missingId;
      }

      // This cast runs after the indicator is found but before the SeekBar lookup, so a root of
      // another type fails with a ClassCastException even when both children exist.
      FontSizeSlider fontSizeSlider = (FontSizeSlider) rootView;

      id = R.id.seekbar;
      SeekBar seekbar = ViewBindings.findChildViewById(rootView, id);
      if (seekbar == null) {
        break missingId;
      }

      return new FontSizeSliderBinding((FontSizeSlider) rootView, fontSizeIndicator,
          fontSizeSlider, seekbar);
    }
    // Reached only through a break, with id holding the lookup that failed, either
    // font_size_indicator or seekbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

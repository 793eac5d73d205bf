/*
 * Wraps the event_type_selector layout, whose outermost view is a single TextView. inflate
 * inflates it and passes it to bind, which checks for null and casts. There are no child lookups,
 * so the only failures are a null view or one that is not a TextView.
 */
package com.cyveno.diary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.cyveno.diary.R;

public final class EventTypeSelectorBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView eventTypeItem;

  private EventTypeSelectorBinding(@NonNull TextView rootView, @NonNull TextView eventTypeItem) {
    this.rootView = rootView;
    this.eventTypeItem = eventTypeItem;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static EventTypeSelectorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EventTypeSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.event_type_selector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EventTypeSelectorBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The selector item is the root itself, so eventTypeItem and getRoot return the same object.
    TextView eventTypeItem = (TextView) rootView;

    return new EventTypeSelectorBinding((TextView) rootView, eventTypeItem);
  }
}

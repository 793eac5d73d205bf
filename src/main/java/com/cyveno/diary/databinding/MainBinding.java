/*
 * Holds typed references to the views of the main screen layout, so callers read fields instead of
 * repeating id lookups. Either inflate overload builds the layout's view tree and passes its root
 * to bind. bind looks up each required child by id in a fixed order and stops at the first absent
 * one, throwing an exception that names that id. A binding exists only after every lookup has
 * succeeded, so each public field is non-null and stays fixed for the binding's life. rootPadding
 * and getRoot() refer to the same RelativeLayout.
 */
package com.cyveno.diary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.cyveno.diary.DiaryMenu;
import com.cyveno.diary.R;

public final class MainBinding implements ViewBinding {
  /**
   * Root of the inflated tree, returned by getRoot(); bind also stores this same object in
   * rootPadding.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout bottomPadding;

  @NonNull
  public final LinearLayout clickPrevent;

  @NonNull
  public final LinearLayout diaryAdLayout;

  @NonNull
  public final LinearLayout diaryAdLayoutBottom;

  @NonNull
  public final RelativeLayout diaryAdLayoutParent;

  @NonNull
  public final RelativeLayout diaryAdLayoutParentBottom;

  /**
   * Typed as the custom DiaryMenu class. The lookup result is cast on assignment, so a view of
   * another class under diary_menu makes bind throw ClassCastException rather than the
   * missing-view error.
   */
  @NonNull
  public final DiaryMenu diaryMenu;

  @NonNull
  public final ImageView diaryMenuEvents;

  @NonNull
  public final ImageView diaryMenuItemCamera;

  @NonNull
  public final ImageView diaryMenuItemDraw;

  @NonNull
  public final ImageView diaryMenuItemEditMode;

  @NonNull
  public final ImageView diaryMenuItemFontSize;

  @NonNull
  public final ImageView diaryMenuItemSearch;

  @NonNull
  public final ImageView diaryMenuItemShare;

  @NonNull
  public final ImageView diaryMenuItemViewAll;

  @NonNull
  public final ImageView diaryMenuPopUp;

  @NonNull
  public final RelativeLayout diaryPasswordEnterLayout;

  @NonNull
  public final ViewPager diaryViewpager;

  /**
   * Not found by a child lookup: bind casts the root itself into this field, so it is the same
   * object as rootView.
   */
  @NonNull
  public final RelativeLayout rootPadding;

  @NonNull
  public final LinearLayout topPadding;

  /**
   * Private, so bind is the only caller, and bind calls it only after every lookup returned a
   * view. Each argument is therefore non-null.
   */
  private MainBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout bottomPadding,
      @NonNull LinearLayout clickPrevent, @NonNull LinearLayout diaryAdLayout,
      @NonNull LinearLayout diaryAdLayoutBottom, @NonNull RelativeLayout diaryAdLayoutParent,
      @NonNull RelativeLayout diaryAdLayoutParentBottom, @NonNull DiaryMenu diaryMenu,
      @NonNull ImageView diaryMenuEvents, @NonNull ImageView diaryMenuItemCamera,
      @NonNull ImageView diaryMenuItemDraw, @NonNull ImageView diaryMenuItemEditMode,
      @NonNull ImageView diaryMenuItemFontSize, @NonNull ImageView diaryMenuItemSearch,
      @NonNull ImageView diaryMenuItemShare, @NonNull ImageView diaryMenuItemViewAll,
      @NonNull ImageView diaryMenuPopUp, @NonNull RelativeLayout diaryPasswordEnterLayout,
      @NonNull ViewPager diaryViewpager, @NonNull RelativeLayout rootPadding,
      @NonNull LinearLayout topPadding) {
    this.rootView = rootView;
    this.bottomPadding = bottomPadding;
    this.clickPrevent = clickPrevent;
    this.diaryAdLayout = diaryAdLayout;
    this.diaryAdLayoutBottom = diaryAdLayoutBottom;
    this.diaryAdLayoutParent = diaryAdLayoutParent;
    this.diaryAdLayoutParentBottom = diaryAdLayoutParentBottom;
    this.diaryMenu = diaryMenu;
    this.diaryMenuEvents = diaryMenuEvents;
    this.diaryMenuItemCamera = diaryMenuItemCamera;
    this.diaryMenuItemDraw = diaryMenuItemDraw;
    this.diaryMenuItemEditMode = diaryMenuItemEditMode;
    this.diaryMenuItemFontSize = diaryMenuItemFontSize;
    this.diaryMenuItemSearch = diaryMenuItemSearch;
    this.diaryMenuItemShare = diaryMenuItemShare;
    this.diaryMenuItemViewAll = diaryMenuItemViewAll;
    this.diaryMenuPopUp = diaryMenuPopUp;
    this.diaryPasswordEnterLayout = diaryPasswordEnterLayout;
    this.diaryViewpager = diaryViewpager;
    this.rootPadding = rootPadding;
    this.topPadding = topPadding;
  }

  /**
   * Declared to return RelativeLayout rather than View, so callers can use layout-specific methods
   * without a cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the root gets no parent layout params and is not attached; the caller
   * must add getRoot() to a container.
   */
  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: parent must be non-null when attachToParent is true, or parent.addView throws
   * NullPointerException.
   */
  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing parent with attach false lets the inflater build layout params from parent. With
    // attach true, inflate would return parent instead of the layout's root. Attaching by hand
    // below keeps bind receiving the layout's own root.
    View root = inflater.inflate(R.layout.main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be the root of the main layout, a RelativeLayout that contains every id looked
   * up below.
   */
  @NonNull
  public static MainBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out to the throw after this block; the only normal exit is the
    // return at its end. Example: if bottomPadding and click_prevent are found but diary_ad_layout
    // is not, id still holds R.id.diary_ad_layout at the break, and the message names that id.
    missingId: {
      id = R.id.bottomPadding;
      // Searches only within rootView, so views outside the inflated tree are never matched.
      LinearLayout bottomPadding = ViewBindings.findChildViewById(rootView, id);
      if (bottomPadding == null) {
        break missingId;
      }

      id = R.id.click_prevent;
      LinearLayout clickPrevent = ViewBindings.findChildViewById(rootView, id);
      if (clickPrevent == null) {
        break missingId;
      }

      id = R.id.diary_ad_layout;
      LinearLayout diaryAdLayout = ViewBindings.findChildViewById(rootView, id);
      if (diaryAdLayout == null) {
        break missingId;
      }

      id = R.id.diary_ad_layout_bottom;
      LinearLayout diaryAdLayoutBottom = ViewBindings.findChildViewById(rootView, id);
      if (diaryAdLayoutBottom == null) {
        break missingId;
      }

      id = R.id.diary_ad_layout_parent;
      RelativeLayout diaryAdLayoutParent = ViewBindings.findChildViewById(rootView, id);
      if (diaryAdLayoutParent == null) {
        break missingId;
      }

      id = R.id.diary_ad_layout_parent_bottom;
      RelativeLayout diaryAdLayoutParentBottom = ViewBindings.findChildViewById(rootView, id);
      if (diaryAdLayoutParentBottom == null) {
        break missingId;
      }

      id = R.id.diary_menu;
      DiaryMenu diaryMenu = ViewBindings.findChildViewById(rootView, id);
      if (diaryMenu == null) {
        break missingId;
      }

      id = R.id.diary_menu_events;
      ImageView diaryMenuEvents = ViewBindings.findChildViewById(rootView, id);
      if (diaryMenuEvents == null) {
        break missingId;
      }

      id = R.id.diary_menu_item_camera;
      ImageView diaryMenuItemCamera = ViewBindings.findChildViewById(rootView, id);
      if (diaryMenuItemCamera == null) {
        break missingId;
      }

      id = R.id.diary_menu_item_draw;
      ImageView diaryMenuItemDraw = ViewBindings.findChildViewById(rootView, id);
      if (diaryMenuItemDraw == null) {
        break missingId;
      }

      id = R.id.diary_menu_item_edit_mode;
      ImageView diaryMenuItemEditMode = ViewBindings.findChildViewById(rootView, id);
      if (diaryMenuItemEditMode == null) {
        break missingId;
      }

      id = R.id.diary_menu_item_font_size;
      ImageView diaryMenuItemFontSize = ViewBindings.findChildViewById(rootView, id);
      if (diaryMenuItemFontSize == null) {
        break missingId;
      }

      id = R.id.diary_menu_item_search;
      ImageView diaryMenuItemSearch = ViewBindings.findChildViewById(rootView, id);
      if (diaryMenuItemSearch == null) {
        break missingId;
      }

      id = R.id.diary_menu_item_share;
      ImageView diaryMenuItemShare = ViewBindings.findChildViewById(rootView, id);
      if (diaryMenuItemShare == null) {
        break missingId;
      }

      id = R.id.diary_menu_item_view_all;
      ImageView diaryMenuItemViewAll = ViewBindings.findChildViewById(rootView, id);
      if (diaryMenuItemViewAll == null) {
        break missingId;
      }

      id = R.id.diary_menu_pop_up;
      ImageView diaryMenuPopUp = ViewBindings.findChildViewById(rootView, id);
      if (diaryMenuPopUp == null) {
        break missingId;
      }

      id = R.id.diary_password_enter_layout;
      RelativeLayout diaryPasswordEnterLayout = ViewBindings.findChildViewById(rootView, id);
      if (diaryPasswordEnterLayout == null) {
        break missingId;
      }

      id = R.id.diary_viewpager;
      ViewPager diaryViewpager = ViewBindings.findChildViewById(rootView, id);
      if (diaryViewpager == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a RelativeLayout. It runs after the
      // first eighteen lookups, so an earlier missing view is reported before a wrong root type.
      RelativeLayout rootPadding = (RelativeLayout) rootView;

      id = R.id.topPadding;
      LinearLayout topPadding = ViewBindings.findChildViewById(rootView, id);
      if (topPadding == null) {
        break missingId;
      }

      // Reached only when every lookup found its view; the root is cast again here to fill
      // rootView.
      return new MainBinding((RelativeLayout) rootView, bottomPadding, clickPrevent, diaryAdLayout,
          diaryAdLayoutBottom, diaryAdLayoutParent, diaryAdLayoutParentBottom, diaryMenu,
          diaryMenuEvents, diaryMenuItemCamera, diaryMenuItemDraw, diaryMenuItemEditMode,
          diaryMenuItemFontSize, diaryMenuItemSearch, diaryMenuItemShare, diaryMenuItemViewAll,
          diaryMenuPopUp, diaryPasswordEnterLayout, diaryViewpager, rootPadding, topPadding);
    }
    // Runs only after a break, so id names the lookup that failed. getResourceName turns the
    // numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // bind never returns a partly filled binding; a missing required view always ends here.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds MenuResourceIds.toolbar_frame, a CoordinatorLayout holding an app bar layout, a toolbar
 * and a content frame. inflate builds the tree and hands the root to bind. bind looks up
 * frame_content, toolbar and frame_app_bar in that order and returns the wrapper only when all
 * three exist.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;

import app.resources.ColorResourceIds;
import app.resources.MenuResourceIds;

import androidx.viewbinding.ViewBindings;

public final class ToolbarFrameBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * AppBarLayout found under frame_app_bar.
   */
  @NonNull
  public final AppBarLayout appBar;

  /**
   * FrameLayout found under frame_content.
   */
  @NonNull
  public final FrameLayout content;

  @NonNull
  public final MaterialToolbar toolbar;

  private ToolbarFrameBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull FrameLayout content, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.content = content;
    this.toolbar = toolbar;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarFrameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarFrameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's root, so bind always gets the
    // CoordinatorLayout rather than parent.
    View root = inflater.inflate(MenuResourceIds.toolbar_frame, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarFrameBinding bind(@NonNull View rootView) {
    // Each required view is looked up by id; the first missing one is reported below.
    int id;
    // id tracks the current lookup so the exception can name it. For example, with toolbar
    // missing, frame_app_bar is never searched and the message names toolbar.
    missingId: {
      id = ColorResourceIds.frame_content;
      FrameLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = ColorResourceIds.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = ColorResourceIds.frame_app_bar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      // Lookup order and constructor order differ, so arguments are placed by position as appBar,
      // content, toolbar.
      return new ToolbarFrameBinding((CoordinatorLayout) rootView, appBar, content, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

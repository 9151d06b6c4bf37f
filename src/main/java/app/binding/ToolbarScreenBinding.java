/*
 * Binds MenuResourceIds.toolbar_screen, a CoordinatorLayout screen with eleven views: a toolbar,
 * an app bar layout, five MaterialButtons, two TextViews, a progress indicator and an ImageView.
 * inflate builds the tree and bind resolves each view by id in a fixed order, stopping at the
 * first that is missing. The constructor then stores them, several under field names that differ
 * from their ids. The field-to-id mapping therefore has to be checked whenever the layout or the
 * fields change.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import app.resources.ColorResourceIds;
import app.resources.MenuResourceIds;

import androidx.viewbinding.ViewBindings;

public final class ToolbarScreenBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * MaterialToolbar found under app_bar.
   */
  @NonNull
  public final MaterialToolbar appBar;

  @NonNull
  public final MaterialButton btnResetReader;

  @NonNull
  public final MaterialButton btnSwitchPortrait;

  /**
   * Holds the button with id btn_download (constructor parameter btnDownload).
   */
  @NonNull
  public final MaterialButton btnConfigLogs;

  /**
   * Holds the button with id btn_switch_mode (constructor parameter btnSwitchMode).
   */
  @NonNull
  public final MaterialButton btnSwitchPrompt;

  /**
   * A TextView found under btn_subject_view.
   */
  @NonNull
  public final TextView btnSubjectView;

  /**
   * Holds the AppBarLayout found under app_bar_layout.
   */
  @NonNull
  public final AppBarLayout btnToggleView;

  @NonNull
  public final MaterialButton btnNavButton;

  /**
   * Holds the LinearProgressIndicator found under loading.
   */
  @NonNull
  public final LinearProgressIndicator iconView;

  /**
   * Holds the ImageView found under menu_open_view.
   */
  @NonNull
  public final ImageView loadingView;

  /**
   * TextView found under menu_action_view.
   */
  @NonNull
  public final TextView menuActionView;

  /**
   * Parameters follow bind's lookup order, but the body assigns several of them to fields of other
   * names, such as appBarLayout to btnToggleView. Adding or removing a view means updating this
   * parameter list, these assignments and the call in bind together.
   */
  private ToolbarScreenBinding(@NonNull CoordinatorLayout rootView,
      @NonNull MaterialToolbar appBar, @NonNull AppBarLayout appBarLayout,
      @NonNull MaterialButton btnDownload, @NonNull MaterialButton btnResetReader,
      @NonNull MaterialButton btnSwitchPortrait, @NonNull MaterialButton btnSwitchMode,
      @NonNull TextView btnSubjectView, @NonNull MaterialButton btnNavButton,
      @NonNull LinearProgressIndicator loading, @NonNull ImageView menuOpenView,
      @NonNull TextView menuActionView) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.btnResetReader = btnResetReader;
    this.btnSwitchPortrait = btnSwitchPortrait;
    this.btnConfigLogs = btnDownload;
    this.btnSwitchPrompt = btnSwitchMode;
    this.btnSubjectView = btnSubjectView;
    this.btnToggleView = appBarLayout;
    this.btnNavButton = btnNavButton;
    this.iconView = loading;
    this.loadingView = menuOpenView;
    this.menuActionView = menuActionView;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters; attaching happens through addView, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(MenuResourceIds.toolbar_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarScreenBinding bind(@NonNull View rootView) {
    // Each required view is looked up by id; the first missing one is reported below.
    int id;
    // The eleven lookups run from app_bar to menu_action_view, and the first null skips the rest.
    // A layout missing both btn_download and loading is reported as missing btn_download.
    missingId: {
      id = ColorResourceIds.app_bar;
      MaterialToolbar appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = ColorResourceIds.app_bar_layout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = ColorResourceIds.btn_download;
      MaterialButton btnDownload = ViewBindings.findChildViewById(rootView, id);
      if (btnDownload == null) {
        break missingId;
      }

      id = ColorResourceIds.btn_reset_reader;
      MaterialButton btnResetReader = ViewBindings.findChildViewById(rootView, id);
      if (btnResetReader == null) {
        break missingId;
      }

      id = ColorResourceIds.btn_switch_portrait;
      MaterialButton btnSwitchPortrait = ViewBindings.findChildViewById(rootView, id);
      if (btnSwitchPortrait == null) {
        break missingId;
      }

      id = ColorResourceIds.btn_switch_mode;
      MaterialButton btnSwitchMode = ViewBindings.findChildViewById(rootView, id);
      if (btnSwitchMode == null) {
        break missingId;
      }

      id = ColorResourceIds.btn_subject_view;
      TextView btnSubjectView = ViewBindings.findChildViewById(rootView, id);
      if (btnSubjectView == null) {
        break missingId;
      }

      id = ColorResourceIds.btn_nav_button;
      MaterialButton btnNavButton = ViewBindings.findChildViewById(rootView, id);
      if (btnNavButton == null) {
        break missingId;
      }

      id = ColorResourceIds.loading;
      LinearProgressIndicator loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = ColorResourceIds.menu_open_view;
      ImageView menuOpenView = ViewBindings.findChildViewById(rootView, id);
      if (menuOpenView == null) {
        break missingId;
      }

      id = ColorResourceIds.menu_action_view;
      TextView menuActionView = ViewBindings.findChildViewById(rootView, id);
      if (menuActionView == null) {
        break missingId;
      }

      // Argument positions must match the constructor exactly; swapping two MaterialButton
      // arguments would still compile but bind the wrong buttons to the fields.
      return new ToolbarScreenBinding((CoordinatorLayout) rootView, appBar, appBarLayout, btnDownload, btnResetReader, btnSwitchPortrait, btnSwitchMode, btnSubjectView, btnNavButton, loading, menuOpenView, menuActionView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Gives typed access to the views of the MenuResourceIds.bottom_nav layout. Both inflate overloads
 * build the view tree and pass its root to bind. bind looks up the navigation host frame and the
 * bottom navigation view by id and wraps them with the root LinearLayout. A tree inflated
 * elsewhere can be passed to bind directly, and any path fails with the same error if an id is
 * absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.resources.ColorResourceIds;
import app.resources.MenuResourceIds;

import androidx.viewbinding.ViewBindings;

public final class BottomNavBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final FrameLayout navHost;

  private BottomNavBinding(@NonNull LinearLayout rootView,
      @NonNull BottomNavigationView bottomNavigation, @NonNull FrameLayout navHost) {
    this.rootView = rootView;
    this.bottomNavigation = bottomNavigation;
    this.navHost = navHost;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomNavBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomNavBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false still lets the inflater size the root from parent's
    // layout parameters. Attaching is left to the next step, which needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(MenuResourceIds.bottom_nav, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomNavBinding bind(@NonNull View rootView) {
    // Each required view is looked up by id; the first missing one is reported below.
    int id;
    // id always holds the last id tried, so the exception names the first view not found; if both
    // are missing, nav_host is reported because it is checked first.
    missingId: {
      id = ColorResourceIds.nav_host;
      FrameLayout navHost = ViewBindings.findChildViewById(rootView, id);
      if (navHost == null) {
        break missingId;
      }

      id = ColorResourceIds.bottom_navigation;
      BottomNavigationView bottomNav = ViewBindings.findChildViewById(rootView, id);
      if (bottomNav == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root element is not a LinearLayout.
      return new BottomNavBinding((LinearLayout) rootView, bottomNav, navHost);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

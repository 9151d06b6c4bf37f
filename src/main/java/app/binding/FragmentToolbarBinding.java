/*
 * Inflates or binds a layout rooted in a coordinator layout that holds a fragment container, a
 * toolbar and an app bar, and exposes those three views as public final fields. inflate creates
 * the view tree and hands its root to bind. bind resolves each child in order and either builds
 * the holder or throws, naming the first ID it did not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;

import app.resources.ColorResourceIds;
import app.resources.MenuResourceIds;

public final class FragmentToolbarBinding {
  private final CoordinatorLayout rootView;

  public final FragmentContainerView fragmentContainer;

  public final MaterialToolbar toolbar;

  public final AppBarLayout appBar;

  private FragmentToolbarBinding(@NonNull CoordinatorLayout rootView,
                                 @NonNull FragmentContainerView fragmentContainer,
                                 @NonNull MaterialToolbar toolbar, @NonNull AppBarLayout appBar) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
    this.toolbar = toolbar;
    this.appBar = appBar;
  }

  @NonNull
  public CoordinatorLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static FragmentToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater take layout parameters from parent
    // without adding the view. Attaching is done separately below, so bind always receives the
    // inflated root rather than parent.
    View root = inflater.inflate(MenuResourceIds.fragmentToolbarLayout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentToolbarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ColorResourceIds.fragmentContainer;
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = ColorResourceIds.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = ColorResourceIds.appBar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a CoordinatorLayout, because finding
      // the children does not check the root's type.
      return new FragmentToolbarBinding((CoordinatorLayout) rootView, fragmentContainer, toolbar,
          appBar);
    }
    // id holds whichever of the three lookups broke out, so the message names exactly one missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

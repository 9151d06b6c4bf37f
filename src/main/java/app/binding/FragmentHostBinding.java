/*
 * Exposes the single fragment container view of the MenuResourceIds.fragment_host layout, whose
 * root is a CoordinatorLayout. inflate creates the tree and hands its root to bind, which finds
 * the container under the fragment_container id or throws naming that id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;

import app.resources.ColorResourceIds;
import app.resources.MenuResourceIds;

import androidx.viewbinding.ViewBindings;

public final class FragmentHostBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Holds the view found under ColorResourceIds.fragment_container.
   */
  @NonNull
  public final FragmentContainerView content;

  private FragmentHostBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FragmentContainerView content) {
    this.rootView = rootView;
    this.content = content;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHostBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters here; the tree is attached through addView, and only
    // when attachToParent is true.
    View root = inflater.inflate(MenuResourceIds.fragment_host, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHostBinding bind(@NonNull View rootView) {
    // Each required view is looked up by id; the first missing one is reported below.
    int id;
    // With a single lookup, the block only routes a null result to the error below, which then
    // names fragment_container.
    missingId: {
      id = ColorResourceIds.fragment_container;
      FragmentContainerView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the layout's root element is a
      // CoordinatorLayout.
      return new FragmentHostBinding((CoordinatorLayout) rootView, content);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

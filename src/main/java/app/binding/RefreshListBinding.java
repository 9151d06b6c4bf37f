/*
 * Binds a list layout rooted in a coordinator layout, which holds a floating action button, a
 * recycler view and a swipe-to-refresh container. inflate creates the tree and hands it to bind.
 * bind looks up the three children in that order and either builds the holder or throws a
 * NullPointerException naming the first ID not found. inflate takes only the three-argument form
 * here, so callers always pass a parent and the attach flag.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.resources.ColorResourceIds;
import app.resources.MenuResourceIds;

public final class RefreshListBinding {
  private final CoordinatorLayout rootView;

  public final FloatingActionButton fab;

  public final RecyclerView recyclerView;

  public final SwipeRefreshLayout swipeRefresh;

  private RefreshListBinding(@NonNull CoordinatorLayout rootView,
                             @NonNull FloatingActionButton fab,
                             @NonNull RecyclerView recyclerView,
                             @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.fab = fab;
    this.recyclerView = recyclerView;
    this.swipeRefresh = swipeRefresh;
  }

  @NonNull
  public CoordinatorLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static RefreshListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only provides layout parameters here. The root is added to parent below, and only
    // when attachToParent is true.
    View root = inflater.inflate(MenuResourceIds.refreshListLayout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RefreshListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ColorResourceIds.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = ColorResourceIds.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The refresh container is looked up under the root just like the list, so finding both does
      // not confirm that the list sits inside the container.
      id = ColorResourceIds.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      return new RefreshListBinding((CoordinatorLayout) rootView, fab, recyclerView, swipeRefresh);
    }
    // If the fab is missing, the message names the fab ID and neither later lookup runs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

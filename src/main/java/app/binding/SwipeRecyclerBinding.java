/*
 * Binds a CoordinatorLayout root that holds a RecyclerView and a SwipeRefreshLayout. It has only
 * the three-argument inflate, so callers must state whether to attach the root to a parent. bind
 * checks the recycler view first and then the refresh layout. It throws a NullPointerException
 * naming the first id it cannot find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorvirex.earthquake.R;
import androidx.viewbinding.ViewBindings;

/** View binding for {@code R.layout.view_swipe_recycler}. */
public final class SwipeRecyclerBinding {
  private final CoordinatorLayout rootView;

  public final RecyclerView recyclerView;

  public final SwipeRefreshLayout swipeRefresh;

  private SwipeRecyclerBinding(CoordinatorLayout rootView, RecyclerView recyclerView,
      SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.swipeRefresh = swipeRefresh;
  }

  public CoordinatorLayout getRoot() {
    return rootView;
  }

  public static SwipeRecyclerBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflates without attaching and adds the root by hand afterward; a true attachToParent needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.view_swipe_recycler, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SwipeRecyclerBinding bind(View rootView) {
    int id;
    missingId: {
      // If both views are absent, the error names recycler_view, because it is checked first.
      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.swipe_refresh;
      // The declared type assumes the view with this id is a SwipeRefreshLayout; another type fails
      // with ClassCastException rather than the missing-view error.
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      // The root must be a CoordinatorLayout, or this cast throws after both lookups succeed.
      return new SwipeRecyclerBinding((CoordinatorLayout) rootView, recyclerView, swipeRefresh);
    }
    // Turns the id stored before the break into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

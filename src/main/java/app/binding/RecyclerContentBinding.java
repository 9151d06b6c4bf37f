/*
 * Binds a CoordinatorLayout root that holds a RecyclerView, a toolbar with its app bar, and a
 * content view that gets its own nested IconTitleBinding. bind finds the content view first and
 * wraps it with IconTitleBinding.bind at once. It then finds the other three views. The first id
 * that matches nothing ends binding with a NullPointerException naming that id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;

import com.lorvirex.earthquake.R;
import androidx.viewbinding.ViewBindings;

/** View binding for {@code R.layout.view_recycler_content}. */
public final class RecyclerContentBinding {
  private final CoordinatorLayout rootView;

  /**
   * A nested binding built from the view with id R.id.content, not a plain view reference.
   */
  public final IconTitleBinding content;

  public final RecyclerView recyclerView;

  public final MaterialToolbar toolbar;

  public final AppBarLayout appBar;

  private RecyclerContentBinding(CoordinatorLayout rootView, IconTitleBinding content,
      RecyclerView recyclerView, MaterialToolbar toolbar, AppBarLayout appBar) {
    this.rootView = rootView;
    this.content = content;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
    this.appBar = appBar;
  }

  public CoordinatorLayout getRoot() {
    return rootView;
  }

  public static RecyclerContentBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static RecyclerContentBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent supplies layout params only; when attachToParent is true it must be non-null for
    // addView.
    View root = inflater.inflate(R.layout.view_recycler_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RecyclerContentBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.content;
      View content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }
      // Runs before the recycler view, toolbar and app bar are checked, so a failure inside the
      // nested bind surfaces ahead of their missing-id errors.
      IconTitleBinding binding_content = IconTitleBinding.bind(content);

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // This layout uses list_toolbar and list_app_bar, not the toolbar and app_bar ids that the
      // detail bindings look up.
      id = R.id.list_toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.list_app_bar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      return new RecyclerContentBinding((CoordinatorLayout) rootView, binding_content,
          recyclerView, toolbar, appBar);
    }
    // The message carries the resource name of whichever id was stored last before the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

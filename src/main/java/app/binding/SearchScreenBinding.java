/*
 * Gives typed access to the MenuResourceIds.search_screen layout, rooted in a CoordinatorLayout: a
 * toolbar, a Lottie animation view, an EditText and a RecyclerView. inflate creates the tree and
 * delegates to bind. bind looks the four views up in a fixed order and wraps them with the root.
 * If any view is missing, no binding is returned and a NullPointerException names the first
 * missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import android.widget.EditText;
import com.google.android.material.appbar.MaterialToolbar;

import app.resources.ColorResourceIds;
import app.resources.MenuResourceIds;

import androidx.viewbinding.ViewBindings;

public final class SearchScreenBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final MaterialToolbar searchBar;

  /**
   * Found under search_empty. The view's type must match LottieAnimationView, or the assignment in
   * bind throws ClassCastException.
   */
  @NonNull
  public final LottieAnimationView searchEmpty;

  /**
   * A plain EditText found under search_view.
   */
  @NonNull
  public final EditText searchView;

  @NonNull
  public final RecyclerView suggestionsList;

  private SearchScreenBinding(@NonNull CoordinatorLayout rootView, @NonNull MaterialToolbar searchBar,
      @NonNull LottieAnimationView searchEmpty, @NonNull EditText searchView,
      @NonNull RecyclerView suggestionsList) {
    this.rootView = rootView;
    this.searchBar = searchBar;
    this.searchEmpty = searchEmpty;
    this.searchView = searchView;
    this.suggestionsList = suggestionsList;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for the root's layout parameters; addView below attaches the tree when
    // attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(MenuResourceIds.search_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchScreenBinding bind(@NonNull View rootView) {
    // Each required view is looked up by id; the first missing one is reported below.
    int id;
    // Lookups run search_empty, suggestions_list, search_bar, then search_view, which is not the
    // constructor's argument order. With both search_bar and search_empty absent, the error names
    // search_empty.
    missingId: {
      id = ColorResourceIds.search_empty;
      LottieAnimationView searchEmpty = ViewBindings.findChildViewById(rootView, id);
      if (searchEmpty == null) {
        break missingId;
      }

      id = ColorResourceIds.suggestions_list;
      RecyclerView suggestionsList = ViewBindings.findChildViewById(rootView, id);
      if (suggestionsList == null) {
        break missingId;
      }

      id = ColorResourceIds.search_bar;
      MaterialToolbar searchBar = ViewBindings.findChildViewById(rootView, id);
      if (searchBar == null) {
        break missingId;
      }

      id = ColorResourceIds.search_view;
      EditText searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      // Arguments are placed by position to match the constructor: toolbar, animation view, text
      // field, list.
      return new SearchScreenBinding((CoordinatorLayout) rootView, searchBar, searchEmpty,
          searchView, suggestionsList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

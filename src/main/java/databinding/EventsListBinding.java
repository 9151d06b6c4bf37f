/*
 * Gives typed access to the list, spinner, empty-state text and filter button of the events_list
 * layout. Both inflate overloads finish in bind, which looks up the four ids in field order. It
 * throws at the first absent one, naming its resource, so a returned binding has every field set.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.lorvirex.earthquake.R;

/** Binding for the events_list layout: the paged list of past earthquakes with its filter button and loading/empty states. */
public final class EventsListBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView eventsRecyclerView;

  @NonNull
  public final ProgressBar loadingView;

  @NonNull
  public final TextView emptyStateView;

  @NonNull
  public final MaterialButton filterButton;

  /**
   * Private, so instances exist only after all four lookups in bind succeed.
   */
  private EventsListBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView eventsRecyclerView, @NonNull ProgressBar loadingView, @NonNull TextView emptyStateView, @NonNull MaterialButton filterButton) {
    this.rootView = rootView;
    this.eventsRecyclerView = eventsRecyclerView;
    this.loadingView = loadingView;
    this.emptyStateView = emptyStateView;
    this.filterButton = filterButton;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EventsListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EventsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached and then adding to parent keeps root the layout's own root for bind,
    // while still applying parent's layout params.
    View root = inflater.inflate(R.layout.events_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EventsListBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out with id still holding the id that failed. If emptyStateView and
    // filterButton were both absent, only emptyStateView would be named.
    missingId: {
      id = R.id.eventsRecyclerView;
      RecyclerView eventsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (eventsRecyclerView == null) {
        break missingId;
      }

      id = R.id.loadingView;
      ProgressBar loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.emptyStateView;
      TextView emptyStateView = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateView == null) {
        break missingId;
      }

      id = R.id.filterButton;
      MaterialButton filterButton = ViewBindings.findChildViewById(rootView, id);
      if (filterButton == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a FrameLayout.
      return new EventsListBinding((FrameLayout) rootView, eventsRecyclerView, loadingView, emptyStateView, filterButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A missing required view always ends in this throw, so no binding with a null field is
    // returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

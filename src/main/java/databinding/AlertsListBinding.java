/*
 * Gives typed access to the three required children of the alerts_list layout. Both inflate
 * overloads end in bind, which looks each child up by id. bind either returns a complete binding
 * or throws naming the first missing view, so any binding that exists has every field set.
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

import com.lorvirex.earthquake.R;

/** Binding for the alerts_list layout: the paged list of past alerts with its loading/error states. */
public final class AlertsListBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView alertsList;

  @NonNull
  public final ProgressBar loadingState;

  @NonNull
  public final TextView errorState;

  /**
   * Private, so only bind creates instances, after every lookup has succeeded.
   */
  private AlertsListBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView alertsList, @NonNull ProgressBar loadingState, @NonNull TextView errorState) {
    this.rootView = rootView;
    this.alertsList = alertsList;
    this.loadingState = loadingState;
    this.errorState = errorState;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlertsListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlertsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached and adding afterwards keeps root the layout's own root, which bind
    // needs. Passing parent still applies that parent's layout params.
    View root = inflater.inflate(R.layout.alerts_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlertsListBinding bind(@NonNull View rootView) {
    int id;
    // Every failed lookup breaks to one shared throw. id still holds the id that failed, so the
    // message names the right view.
    missingId: {
      id = R.id.alertsList;
      RecyclerView alertsList = ViewBindings.findChildViewById(rootView, id);
      if (alertsList == null) {
        break missingId;
      }

      id = R.id.loadingState;
      ProgressBar loadingState = ViewBindings.findChildViewById(rootView, id);
      if (loadingState == null) {
        break missingId;
      }

      id = R.id.errorState;
      TextView errorState = ViewBindings.findChildViewById(rootView, id);
      if (errorState == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a FrameLayout.
      return new AlertsListBinding((FrameLayout) rootView, alertsList, loadingState, errorState);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message ends in the full resource name, in the form package:id/errorState.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Gives typed access to the eight required views of the events_alert_map_content layout. It can be
 * inflated alone or bound to a view already inside a larger layout, as EventsAlertBinding does.
 * Either way, bind checks every id in field order and throws at the first missing one, so a
 * returned binding has all fields set.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.mapbox.maps.MapView;
import com.lorvirex.earthquake.R;

/** Binding for the events_alert_map_content layout: the alert screen's toolbar, map, heatmap/area toggle and felt/not-felt report buttons. */
public final class EventsAlertMapContentBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final MapView mapView;

  @NonNull
  public final MaterialButtonToggleGroup intensityToggle;

  @NonNull
  public final ProgressBar loadingIndicator;

  @NonNull
  public final LinearLayout reportButtons;

  @NonNull
  public final MaterialButton reportButton;

  @NonNull
  public final MaterialButton notFeltButton;

  @NonNull
  public final TextView reportedMessage;

  /**
   * Private, so instances come only from bind, after all eight lookups have succeeded.
   */
  private EventsAlertMapContentBinding(@NonNull RelativeLayout rootView, @NonNull MaterialToolbar toolbar, @NonNull MapView mapView, @NonNull MaterialButtonToggleGroup intensityToggle, @NonNull ProgressBar loadingIndicator, @NonNull LinearLayout reportButtons, @NonNull MaterialButton reportButton, @NonNull MaterialButton notFeltButton, @NonNull TextView reportedMessage) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.mapView = mapView;
    this.intensityToggle = intensityToggle;
    this.loadingIndicator = loadingIndicator;
    this.reportButtons = reportButtons;
    this.reportButton = reportButton;
    this.notFeltButton = notFeltButton;
    this.reportedMessage = reportedMessage;
  }

  /**
   * The root is the view passed to bind, so for a child of a larger layout it is that child, not
   * the whole screen.
   */
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EventsAlertMapContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EventsAlertMapContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached and adding afterwards keeps root the layout's own root for bind, while
    // parent still supplies layout params.
    View root = inflater.inflate(R.layout.events_alert_map_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EventsAlertMapContentBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks to the shared throw with id still set to it. Lookups run in field
    // order, so if loadingIndicator and reportedMessage were both absent, only loadingIndicator
    // would be reported.
    missingId: {
      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.mapView;
      // The MapView is only located here; this binding starts, stops and configures nothing on it.
      MapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.intensityToggle;
      // A view of another type under this id fails with a ClassCastException at the assignment,
      // not with the missing-id error.
      MaterialButtonToggleGroup intensityToggle = ViewBindings.findChildViewById(rootView, id);
      if (intensityToggle == null) {
        break missingId;
      }

      id = R.id.loadingIndicator;
      ProgressBar loadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (loadingIndicator == null) {
        break missingId;
      }

      id = R.id.reportButtons;
      LinearLayout reportButtons = ViewBindings.findChildViewById(rootView, id);
      if (reportButtons == null) {
        break missingId;
      }

      id = R.id.reportButton;
      MaterialButton reportButton = ViewBindings.findChildViewById(rootView, id);
      if (reportButton == null) {
        break missingId;
      }

      id = R.id.notFeltButton;
      MaterialButton notFeltButton = ViewBindings.findChildViewById(rootView, id);
      if (notFeltButton == null) {
        break missingId;
      }

      id = R.id.reportedMessage;
      TextView reportedMessage = ViewBindings.findChildViewById(rootView, id);
      if (reportedMessage == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a RelativeLayout.
      return new EventsAlertMapContentBinding((RelativeLayout) rootView, toolbar, mapView, intensityToggle, loadingIndicator, reportButtons, reportButton, notFeltButton, reportedMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName gives the full name of the failed id, in the form package:id/reportButton.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Gives typed access to the icon and five texts of the events_alert_sheet layout. It works whether
 * inflated on its own or bound to an existing child view, as EventsAlertBinding does with its
 * sheet. bind checks the six ids in field order and throws naming the first absent one, so a
 * returned binding is complete.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.lorvirex.earthquake.R;

/** Binding for the events_alert_sheet layout: the alert screen's bottom sheet (intensity, epicenter, times, distance). */
public final class EventsAlertSheetBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView intensityIcon;

  @NonNull
  public final TextView intensityText;

  @NonNull
  public final TextView epicenterText;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final TextView elapsedText;

  @NonNull
  public final TextView distanceText;

  /**
   * Private, so only bind builds instances, once all six views are found.
   */
  private EventsAlertSheetBinding(@NonNull LinearLayout rootView, @NonNull ImageView intensityIcon, @NonNull TextView intensityText, @NonNull TextView epicenterText, @NonNull TextView timeText, @NonNull TextView elapsedText, @NonNull TextView distanceText) {
    this.rootView = rootView;
    this.intensityIcon = intensityIcon;
    this.intensityText = intensityText;
    this.epicenterText = epicenterText;
    this.timeText = timeText;
    this.elapsedText = elapsedText;
    this.distanceText = distanceText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EventsAlertSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EventsAlertSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Adding to parent after inflation keeps root the layout's own root, which bind needs.
    // Attaching inside inflate would return the parent instead.
    View root = inflater.inflate(R.layout.events_alert_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EventsAlertSheetBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks to the shared throw with id still naming it. For example, with
    // only elapsedText absent, the four earlier lookups succeed and the message names elapsedText.
    missingId: {
      id = R.id.intensityIcon;
      ImageView intensityIcon = ViewBindings.findChildViewById(rootView, id);
      if (intensityIcon == null) {
        break missingId;
      }

      id = R.id.intensityText;
      TextView intensityText = ViewBindings.findChildViewById(rootView, id);
      if (intensityText == null) {
        break missingId;
      }

      id = R.id.epicenterText;
      TextView epicenterText = ViewBindings.findChildViewById(rootView, id);
      if (epicenterText == null) {
        break missingId;
      }

      id = R.id.timeText;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = R.id.elapsedText;
      TextView elapsedText = ViewBindings.findChildViewById(rootView, id);
      if (elapsedText == null) {
        break missingId;
      }

      id = R.id.distanceText;
      TextView distanceText = ViewBindings.findChildViewById(rootView, id);
      if (distanceText == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root. When bound as a child of a larger layout, that
      // child must be the LinearLayout.
      return new EventsAlertSheetBinding((LinearLayout) rootView, intensityIcon, intensityText, epicenterText, timeText, elapsedText, distanceText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the resource name of the first missing view in lookup order.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Gives typed access to the views of eew_detail. Unlike the other bindings here it has no bind
 * step. The constructor reads each view once with findViewById, and no check for absent views
 * takes place. inflate is the only way to build one.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.lorvirex.earthquake.R;
import com.mapbox.maps.MapView;

/**
 * Binding for eew_detail: the alert's map, its toolbar and the texts and buttons of its info box.
 */
public final class EewDetailBinding {
  @NonNull
  private final FrameLayout rootView;
  @NonNull public final MapView mapView;
  @NonNull public final Toolbar toolbar;
  @NonNull public final TextView titleText;
  @NonNull public final TextView subtitleText;
  /**
   * Typed as a plain View, so callers get only View methods on it without a cast.
   */
  @NonNull public final View warningView;
  @NonNull public final ImageView intensityIcon;
  @NonNull public final TextView durationText;
  @NonNull public final TextView messageText;
  @NonNull public final TextView durationHoursText;
  @NonNull public final TextView distanceText;
  @NonNull public final Button storeButton;
  @NonNull public final Button closeButton;

  /**
   * findViewById returns the first match in rootView's tree, so each id must occur once in
   * eew_detail for its field to get the intended view.
   */
  private EewDetailBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
    this.mapView = rootView.findViewById(R.id.mapView);
    this.toolbar = rootView.findViewById(R.id.toolbar);
    this.titleText = rootView.findViewById(R.id.titleText);
    this.subtitleText = rootView.findViewById(R.id.subtitleText);
    this.warningView = rootView.findViewById(R.id.warningView);
    this.intensityIcon = rootView.findViewById(R.id.intensityIcon);
    this.durationText = rootView.findViewById(R.id.durationText);
    this.messageText = rootView.findViewById(R.id.messageText);
    this.durationHoursText = rootView.findViewById(R.id.durationHoursText);
    this.distanceText = rootView.findViewById(R.id.distanceText);
    this.storeButton = rootView.findViewById(R.id.storeButton);
    this.closeButton = rootView.findViewById(R.id.closeButton);
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EewDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's own layout params from the XML are dropped. The cast
    // requires a FrameLayout root.
    return new EewDetailBinding((FrameLayout) inflater.inflate(R.layout.eew_detail, null, false));
  }
}

/*
 * Gives typed access to an overlay layout rooted in a frame layout, which holds a button, a title
 * text, a subtitle text, an image button and a map view. The one-argument inflate defaults to no
 * parent and no attachment, and the three-argument inflate builds the tree. Both end in bind,
 * which checks the five children in order and throws on the first absent one. The resulting holder
 * is immutable.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.mapbox.maps.MapView;

import app.resources.ColorResourceIds;
import app.resources.MenuResourceIds;

public final class MapOverlayBinding {
  private final FrameLayout rootView;

  public final Button button;

  public final TextView titleText;

  public final TextView subtitleText;

  public final ImageButton imageButton;

  public final MapView mapView;

  private MapOverlayBinding(@NonNull FrameLayout rootView, @NonNull Button button,
                            @NonNull TextView titleText, @NonNull TextView subtitleText,
                            @NonNull ImageButton imageButton, @NonNull MapView mapView) {
    this.rootView = rootView;
    this.button = button;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.imageButton = imageButton;
    this.mapView = mapView;
  }

  @NonNull
  public FrameLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static MapOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflated root gets no layout parameters from a container, so whoever
    // adds it later must supply them. Passing false keeps the null parent from ever reaching
    // addView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only to produce layout parameters. The explicit addView below performs any
    // attachment.
    View root = inflater.inflate(MenuResourceIds.mapOverlayLayout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapOverlayBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ColorResourceIds.overlayButton;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = ColorResourceIds.overlayTitleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ColorResourceIds.overlaySubtitleText;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ColorResourceIds.overlayImageButton;
      ImageButton imageButton = ViewBindings.findChildViewById(rootView, id);
      if (imageButton == null) {
        break missingId;
      }

      id = ColorResourceIds.overlayMapView;
      MapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or this cast throws ClassCastException even after all five
      // children were found.
      return new MapOverlayBinding((FrameLayout) rootView, button, titleText, subtitleText,
          imageButton, mapView);
    }
    // Example: if the button and title resolve but the subtitle does not, the message reports
    // overlaySubtitleText and the remaining two lookups never run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

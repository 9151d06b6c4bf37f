/*
 * Holds typed references into a layout rooted in a linear layout that contains a content frame, a
 * map view and three floating action buttons. inflate builds the tree and delegates to bind. bind
 * resolves the five children in a fixed order, and the first one that is absent ends the search
 * with a NullPointerException naming its resource ID. Nothing is resolved lazily, so every field
 * is non-null once a holder exists.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mapbox.maps.MapView;

import app.resources.ColorResourceIds;
import app.resources.MenuResourceIds;

public final class MapFabBinding {
  private final LinearLayout rootView;

  public final FrameLayout contentFrame;

  public final FloatingActionButton firstFab;

  public final FloatingActionButton secondFab;

  public final MapView mapView;

  public final FloatingActionButton thirdFab;

  private MapFabBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout contentFrame,
                        @NonNull FloatingActionButton firstFab,
                        @NonNull FloatingActionButton secondFab, @NonNull MapView mapView,
                        @NonNull FloatingActionButton thirdFab) {
    this.rootView = rootView;
    this.contentFrame = contentFrame;
    this.firstFab = firstFab;
    this.secondFab = secondFab;
    this.mapView = mapView;
    this.thirdFab = thirdFab;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static MapFabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // As in the other holders, parent only supplies layout parameters here. Attaching happens
    // after inflation, and only when attachToParent is true.
    View root = inflater.inflate(MenuResourceIds.mapFabLayout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapFabBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ColorResourceIds.mapContentFrame;
      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      // firstFab uses the plain fab ID rather than a map-specific one. RefreshListBinding looks up
      // the same ID, so the two layouts share that identifier.
      id = ColorResourceIds.fab;
      FloatingActionButton firstFab = ViewBindings.findChildViewById(rootView, id);
      if (firstFab == null) {
        break missingId;
      }

      id = ColorResourceIds.mapSecondFab;
      FloatingActionButton secondFab = ViewBindings.findChildViewById(rootView, id);
      if (secondFab == null) {
        break missingId;
      }

      id = ColorResourceIds.mapView;
      // The map view is found like any other child. This holder only stores the reference and does
      // not configure the map.
      MapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = ColorResourceIds.mapThirdFab;
      FloatingActionButton thirdFab = ViewBindings.findChildViewById(rootView, id);
      if (thirdFab == null) {
        break missingId;
      }

      return new MapFabBinding((LinearLayout) rootView, contentFrame, firstFab, secondFab, mapView,
          thirdFab);
    }
    // Reached only through a break. id then holds the first missing child in lookup order, e.g.
    // mapSecondFab when both the second and third fabs are absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

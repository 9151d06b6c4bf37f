package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.mapbox.maps.MapView;
import com.lorvirex.earthquake.R;

/** Binding for the events_live_map layout: the live map with its filter, login and locate buttons. */
public final class EventsLiveMapBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MapView MainMenuMapView;

  @NonNull
  public final MaterialButton filterButton;

  @NonNull
  public final MaterialButton loginButton;

  @NonNull
  public final MaterialButton locateButton;

  private EventsLiveMapBinding(@NonNull RelativeLayout rootView, @NonNull MapView MainMenuMapView, @NonNull MaterialButton filterButton, @NonNull MaterialButton loginButton, @NonNull MaterialButton locateButton) {
    this.rootView = rootView;
    this.MainMenuMapView = MainMenuMapView;
    this.filterButton = filterButton;
    this.loginButton = loginButton;
    this.locateButton = locateButton;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EventsLiveMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EventsLiveMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.events_live_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EventsLiveMapBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.MainMenuMapView;
      MapView MainMenuMapView = ViewBindings.findChildViewById(rootView, id);
      if (MainMenuMapView == null) {
        break missingId;
      }

      id = R.id.filterButton;
      MaterialButton filterButton = ViewBindings.findChildViewById(rootView, id);
      if (filterButton == null) {
        break missingId;
      }

      id = R.id.loginButton;
      MaterialButton loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.locateButton;
      MaterialButton locateButton = ViewBindings.findChildViewById(rootView, id);
      if (locateButton == null) {
        break missingId;
      }

      return new EventsLiveMapBinding((RelativeLayout) rootView, MainMenuMapView, filterButton, loginButton, locateButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

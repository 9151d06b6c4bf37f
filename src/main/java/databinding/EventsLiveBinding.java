package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import com.lorvirex.earthquake.R;

/** Binding for the events_live layout: the older live map screen: toolbar, map and bottom sheet. */
public final class EventsLiveBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final EventsLiveToolbarBinding toolbarLayout;

  @NonNull
  public final EventsLiveMapBinding mapLayout;

  @NonNull
  public final EventsLiveSheetBinding sheet;

  private EventsLiveBinding(@NonNull CoordinatorLayout rootView, @NonNull EventsLiveToolbarBinding toolbarLayout, @NonNull EventsLiveMapBinding mapLayout, @NonNull EventsLiveSheetBinding sheet) {
    this.rootView = rootView;
    this.toolbarLayout = toolbarLayout;
    this.mapLayout = mapLayout;
    this.sheet = sheet;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EventsLiveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EventsLiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.events_live, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EventsLiveBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.toolbarLayout;
      View toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }
      EventsLiveToolbarBinding binding_toolbarLayout = EventsLiveToolbarBinding.bind(toolbarLayout);

      id = R.id.mapLayout;
      View mapLayout = ViewBindings.findChildViewById(rootView, id);
      if (mapLayout == null) {
        break missingId;
      }
      EventsLiveMapBinding binding_mapLayout = EventsLiveMapBinding.bind(mapLayout);

      id = R.id.sheet;
      View sheet = ViewBindings.findChildViewById(rootView, id);
      if (sheet == null) {
        break missingId;
      }
      EventsLiveSheetBinding binding_sheet = EventsLiveSheetBinding.bind(sheet);

      return new EventsLiveBinding((CoordinatorLayout) rootView, binding_toolbarLayout, binding_mapLayout, binding_sheet);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Gives typed access to the alert screen as two nested bindings rather than flat views. bind finds
 * the mapContent and sheet child views by id and hands each to its own binding's bind. The whole
 * tree is checked at once, and a missing view at either level throws naming its resource.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import com.lorvirex.earthquake.R;

/** Binding for the events_alert layout: the alert map screen with its bottom sheet. */
public final class EventsAlertBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final EventsAlertMapContentBinding mapContent;

  @NonNull
  public final EventsAlertSheetBinding sheet;

  private EventsAlertBinding(@NonNull CoordinatorLayout rootView, @NonNull EventsAlertMapContentBinding mapContent, @NonNull EventsAlertSheetBinding sheet) {
    this.rootView = rootView;
    this.mapContent = mapContent;
    this.sheet = sheet;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EventsAlertBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EventsAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached and adding afterwards keeps root the layout's root view for bind.
    View root = inflater.inflate(R.layout.events_alert, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EventsAlertBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.mapContent;
      View mapContent = ViewBindings.findChildViewById(rootView, id);
      if (mapContent == null) {
        break missingId;
      }
      // The nested bind runs at once, so a view missing inside mapContent throws from there, with
      // that view's name, before sheet is looked up.
      EventsAlertMapContentBinding binding_mapContent = EventsAlertMapContentBinding.bind(mapContent);

      id = R.id.sheet;
      View sheet = ViewBindings.findChildViewById(rootView, id);
      if (sheet == null) {
        break missingId;
      }
      EventsAlertSheetBinding binding_sheet = EventsAlertSheetBinding.bind(sheet);

      // The cast requires a CoordinatorLayout root.
      return new EventsAlertBinding((CoordinatorLayout) rootView, binding_mapContent, binding_sheet);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only when mapContent or sheet itself is absent. Views missing inside them throw from
    // their own bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

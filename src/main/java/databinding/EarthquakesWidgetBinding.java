/*
 * Gives typed access to the toolbar and content frame of the earthquakes_widget layout. inflate
 * delegates to bind, which checks both children in order and throws at the first one absent,
 * naming its resource. Every field of a returned binding is therefore set.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.lorvirex.earthquake.R;

/** Binding for the earthquakes_widget layout: the widget configuration screen's toolbar and content frame. */
public final class EarthquakesWidgetBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final FrameLayout fragmentContainer;

  private EarthquakesWidgetBinding(@NonNull LinearLayout rootView, @NonNull MaterialToolbar toolbar,
      @NonNull FrameLayout fragmentContainer) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.fragmentContainer = fragmentContainer;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EarthquakesWidgetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EarthquakesWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching after inflation, not through inflate, keeps root the layout's root view instead of
    // the parent, which bind needs.
    View root = inflater.inflate(R.layout.earthquakes_widget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EarthquakesWidgetBinding bind(@NonNull View rootView) {
    int id;
    // A break skips the constructor and lands on the throw with id set to the failed lookup. For
    // example, a layout lacking fragment_container is reported by that name even though toolbar
    // was found.
    missingId: {
      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      // The cast requires earthquakes_widget to have a LinearLayout root.
      return new EarthquakesWidgetBinding((LinearLayout) rootView, toolbar, fragmentContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Gives typed access to seven text views and a map frame of the earthquakes_widget_detail layout.
 * bind looks the texts up in a loop over an id array, then looks up the frame. It passes them to
 * the constructor, which splits the array back into named fields by position. A missing view
 * throws with its resource name.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.lorvirex.earthquake.R;

/**
 * Binding for the earthquakes_widget_detail layout: the event's texts and the frame the map
 * fragment goes in (SupportMapViewFragment, id mapContainer).
 */
public final class EarthquakesWidgetDetailBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView magnitudeView;

  @NonNull
  public final TextView localityView;

  @NonNull
  public final TextView sourceView;

  @NonNull
  public final TextView magnitudeLabelView;

  @NonNull
  public final TextView depthView;

  @NonNull
  public final TextView timeView;

  @NonNull
  public final TextView distanceView;

  @NonNull
  public final FrameLayout SupportMapViewFragment;

  /**
   * texts must follow the order of ids in bind: index 0 becomes magnitudeView and index 6 becomes
   * distanceView, so reordering one list without the other swaps fields.
   */
  private EarthquakesWidgetDetailBinding(@NonNull LinearLayout rootView, @NonNull TextView[] texts,
      @NonNull FrameLayout mapContainer) {
    this.rootView = rootView;
    this.magnitudeView = texts[0];
    this.localityView = texts[1];
    this.sourceView = texts[2];
    this.magnitudeLabelView = texts[3];
    this.depthView = texts[4];
    this.timeView = texts[5];
    this.distanceView = texts[6];
    this.SupportMapViewFragment = mapContainer;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EarthquakesWidgetDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EarthquakesWidgetDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached and adding later keeps root the layout's own root for bind.
    View root = inflater.inflate(R.layout.earthquakes_widget_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EarthquakesWidgetDetailBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.magnitudeView, R.id.localityView, R.id.sourceView, R.id.magnitudeLabelView,
        R.id.depthView, R.id.timeView, R.id.distanceView};
    TextView[] texts = new TextView[ids.length];
    // Starts at 0 only so that it is definitely assigned. Every break happens after it is set to
    // the id that failed.
    int id = 0;
    missingId: {
      for (int i = 0; i < ids.length; i++) {
        id = ids[i];
        texts[i] = ViewBindings.findChildViewById(rootView, id);
        // Stops at the first missing text view, so with sourceView and timeView both absent only
        // sourceView is reported.
        if (texts[i] == null) {
          break missingId;
        }
      }

      id = R.id.mapContainer;
      FrameLayout mapContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapContainer == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root.
      return new EarthquakesWidgetDetailBinding((LinearLayout) rootView, texts, mapContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

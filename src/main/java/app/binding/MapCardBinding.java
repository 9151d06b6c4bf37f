/*
 * Binds a card layout with a LinearLayout root. The root shows title, subtitle, status, distance
 * and footer text, an info container, an action button and a circular progress indicator, plus a
 * card view and a MapView that may be absent. bind looks up those last two but never checks them,
 * so their fields can be null while every other field is non-null. The two inflate overloads
 * inflate MenuResourceIds.mapCard and finish in bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.mapbox.maps.MapView;

import app.resources.ColorResourceIds;
import app.resources.MenuResourceIds;
import androidx.viewbinding.ViewBindings;

public final class MapCardBinding {
    @androidx.annotation.NonNull
    public final MaterialButton actionButton;

    /**
     * Nullable: bind stores whatever the lookup returned, so callers must null-check this field
     * before use.
     */
    @androidx.annotation.Nullable
    public final MaterialCardView cardView;

    @androidx.annotation.NonNull
    public final TextView distanceText;

    @androidx.annotation.NonNull
    public final TextView footerText;

    @androidx.annotation.NonNull
    public final LinearLayout infoLayout;

    /**
     * Nullable for the same reason as cardView; the lookup result is kept even when no MapView is
     * found.
     */
    @androidx.annotation.Nullable
    public final MapView mapView;

    @androidx.annotation.NonNull
    public final CircularProgressIndicator progressIndicator;

    @androidx.annotation.NonNull
    private final LinearLayout rootLayout;

    @androidx.annotation.NonNull
    public final TextView statusText;

    @androidx.annotation.NonNull
    public final TextView subtitleText;

    @androidx.annotation.NonNull
    public final TextView titleText;

    private MapCardBinding(@androidx.annotation.NonNull LinearLayout rootLayout,
            @androidx.annotation.NonNull TextView titleText, @androidx.annotation.Nullable MaterialCardView cardView,
            @androidx.annotation.NonNull MaterialButton actionButton, @androidx.annotation.NonNull TextView subtitleText,
            @androidx.annotation.NonNull TextView statusText, @androidx.annotation.NonNull LinearLayout infoLayout,
            @androidx.annotation.NonNull TextView distanceText, @androidx.annotation.Nullable MapView mapView,
            @androidx.annotation.NonNull CircularProgressIndicator progressIndicator,
            @androidx.annotation.NonNull TextView footerText) {
        this.rootLayout = rootLayout;
        this.titleText = titleText;
        this.cardView = cardView;
        this.actionButton = actionButton;
        this.subtitleText = subtitleText;
        this.statusText = statusText;
        this.infoLayout = infoLayout;
        this.distanceText = distanceText;
        this.mapView = mapView;
        this.progressIndicator = progressIndicator;
        this.footerText = footerText;
    }

    @androidx.annotation.NonNull
    public LinearLayout getRoot() {
        return rootLayout;
    }

    @androidx.annotation.NonNull
    public static MapCardBinding bind(@androidx.annotation.NonNull View rootView) {
        int id = ColorResourceIds.titleText;
        TextView titleText = ViewBindings.findChildViewById(rootView, id);
        if (titleText != null) {
            // The card view is looked up under the framework id android.R.id.button1 and kept even
            // if null. id is overwritten on the very next line, so an absent card view can never
            // become the reported missing id.
            id = android.R.id.button1;
            MaterialCardView cardView = ViewBindings.findChildViewById(rootView, id);
            // The action button is a MaterialButton found under android.R.id.closeButton, and it
            // is required.
            id = android.R.id.closeButton;
            MaterialButton actionButton = ViewBindings.findChildViewById(rootView, id);
            if (actionButton != null) {
                id = ColorResourceIds.subtitleText;
                TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
                if (subtitleText != null) {
                    id = ColorResourceIds.statusText;
                    TextView statusText = ViewBindings.findChildViewById(rootView, id);
                    if (statusText != null) {
                        id = ColorResourceIds.infoLayout;
                        LinearLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
                        if (infoLayout != null) {
                            id = ColorResourceIds.distanceText;
                            TextView distanceText = ViewBindings.findChildViewById(rootView, id);
                            if (distanceText != null) {
                                // This lookup passes its id directly instead of storing it in id,
                                // so id still holds the distanceText id until the next line. That
                                // causes no harm, because an absent map view never makes bind
                                // fail.
                                MapView mapView = ViewBindings.findChildViewById(rootView, ColorResourceIds.mapView);
                                id = ColorResourceIds.circularProgress;
                                CircularProgressIndicator progressIndicator = ViewBindings.findChildViewById(rootView, id);
                                if (progressIndicator != null) {
                                    id = ColorResourceIds.footerText;
                                    TextView footerText = ViewBindings.findChildViewById(rootView, id);
                                    if (footerText != null) {
                                        // The root must be a LinearLayout; cardView and mapView
                                        // may be null here, while every other argument has passed
                                        // its null check.
                                        return new MapCardBinding((LinearLayout) rootView, titleText, cardView,
                                                actionButton, subtitleText, statusText, infoLayout, distanceText,
                                                mapView, progressIndicator, footerText);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // id holds the first required view that came back null, checked in this order: title,
        // action button, subtitle, status, info, distance, progress, footer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @androidx.annotation.NonNull
    public static MapCardBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        // Shorthand for inflating with no parent and no attachment, so the root gets no layout
        // params from a container.
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static MapCardBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
            @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates detached and attaches by hand, so bind gets the card's own root; with
        // attachToParent true, parent must not be null or addView throws.
        View root = inflater.inflate(MenuResourceIds.mapCard, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}

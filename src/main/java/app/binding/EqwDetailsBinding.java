/*
 * Looks up the twenty-one required child views of the earthquake-warning detail layout and holds
 * them as public final fields. inflate builds the view tree and hands it to bind, which checks
 * each id in field order and constructs the binding only when all of them are present. The first
 * absent id ends the search and is reported by resource name in a NullPointerException.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.lorvirex.earthquake.R;
import com.mapbox.maps.MapView;

/** The views of the earthquake-warning detail screen (layout activity_eqw_details), under a LinearLayout root. */
public final class EqwDetailsBinding {
    /**
     * Private like the roots of the other bindings; getRoot returns it typed as LinearLayout.
     */
    private final LinearLayout rootView;
    /**
     * Every field is non-null once the object exists, because bind refuses to build it otherwise;
     * all the views live in the one tree under rootView.
     */
    public final MaterialToolbar materialtoolbar;
    public final LinearLayout mainLinear;
    public final ImageView alertIcon;
    public final TextView alertTitle;
    public final TextView alertPlace;
    public final TextView alertDistance;
    public final TextView alertStatus;
    public final ImageView shakingImage;
    public final ImageView etaIcon;
    public final TextView etaTitle;
    public final TextView etaText;
    public final TextView offlineAlertTitle;
    public final TextView offlineAlertSummary;
    public final MapView mapView;
    public final LinearLayout premiumLinear;
    public final TextView premiumTitle;
    public final TextView premiumSummary;
    public final MaterialButton popupPremiumBtn;
    public final FrameLayout adViewContainer;
    public final LinearLayout supportLayout;
    public final MaterialButton closeBtn;

    /**
     * Private, so bind is the only way in and every argument has passed its null check.
     */
    private EqwDetailsBinding(LinearLayout rootView, MaterialToolbar materialtoolbar, LinearLayout mainLinear, ImageView alertIcon, TextView alertTitle, TextView alertPlace, TextView alertDistance, TextView alertStatus, ImageView shakingImage, ImageView etaIcon, TextView etaTitle, TextView etaText, TextView offlineAlertTitle, TextView offlineAlertSummary, MapView mapView, LinearLayout premiumLinear, TextView premiumTitle, TextView premiumSummary, MaterialButton popupPremiumBtn, FrameLayout adViewContainer, LinearLayout supportLayout, MaterialButton closeBtn) {
        this.rootView = rootView;
        this.materialtoolbar = materialtoolbar;
        this.mainLinear = mainLinear;
        this.alertIcon = alertIcon;
        this.alertTitle = alertTitle;
        this.alertPlace = alertPlace;
        this.alertDistance = alertDistance;
        this.alertStatus = alertStatus;
        this.shakingImage = shakingImage;
        this.etaIcon = etaIcon;
        this.etaTitle = etaTitle;
        this.etaText = etaText;
        this.offlineAlertTitle = offlineAlertTitle;
        this.offlineAlertSummary = offlineAlertSummary;
        this.mapView = mapView;
        this.premiumLinear = premiumLinear;
        this.premiumTitle = premiumTitle;
        this.premiumSummary = premiumSummary;
        this.popupPremiumBtn = popupPremiumBtn;
        this.adViewContainer = adViewContainer;
        this.supportLayout = supportLayout;
        this.closeBtn = closeBtn;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Passes a null parent, so the root's layout_ attributes are not turned into layout params and
     * the root cannot be attached.
     */
    public static EqwDetailsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching and adds the root itself when asked, so bind always receives the
     * layout's own root rather than the parent.
     */
    public static EqwDetailsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_eqw_details, parent, false);
        // With attachToParent true, the root becomes the parent's last child.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Order matters only for the error: if both alertTitle and closeBtn are absent, the message
     * names alertTitle.
     */
    public static EqwDetailsBinding bind(View rootView) {
        int id;
        // A labeled block takes the place of early returns: any break jumps past the return to the
        // error path.
        missingId: {
            id = R.id.materialtoolbar;
            // The search covers the descendants of the root's children in child order, so an id on
            // the root itself is never matched and the first child holding a shared id wins.
            MaterialToolbar materialtoolbar = ViewBindings.findChildViewById(rootView, id);
            if (materialtoolbar == null) {
                break missingId;
            }
            id = R.id.mainLinear;
            // mainLinear must be a LinearLayout; another widget with this id fails with
            // ClassCastException at this assignment instead of giving the missing-view error.
            LinearLayout mainLinear = ViewBindings.findChildViewById(rootView, id);
            if (mainLinear == null) {
                break missingId;
            }
            id = R.id.alertIcon;
            ImageView alertIcon = ViewBindings.findChildViewById(rootView, id);
            if (alertIcon == null) {
                break missingId;
            }
            id = R.id.alertTitle;
            TextView alertTitle = ViewBindings.findChildViewById(rootView, id);
            if (alertTitle == null) {
                break missingId;
            }
            id = R.id.alertPlace;
            TextView alertPlace = ViewBindings.findChildViewById(rootView, id);
            if (alertPlace == null) {
                break missingId;
            }
            id = R.id.alertDistance;
            TextView alertDistance = ViewBindings.findChildViewById(rootView, id);
            if (alertDistance == null) {
                break missingId;
            }
            id = R.id.alertStatus;
            TextView alertStatus = ViewBindings.findChildViewById(rootView, id);
            if (alertStatus == null) {
                break missingId;
            }
            id = R.id.shakingImage;
            ImageView shakingImage = ViewBindings.findChildViewById(rootView, id);
            if (shakingImage == null) {
                break missingId;
            }
            id = R.id.etaIcon;
            ImageView etaIcon = ViewBindings.findChildViewById(rootView, id);
            if (etaIcon == null) {
                break missingId;
            }
            id = R.id.etaTitle;
            TextView etaTitle = ViewBindings.findChildViewById(rootView, id);
            if (etaTitle == null) {
                break missingId;
            }
            id = R.id.etaText;
            TextView etaText = ViewBindings.findChildViewById(rootView, id);
            if (etaText == null) {
                break missingId;
            }
            id = R.id.offlineAlertTitle;
            TextView offlineAlertTitle = ViewBindings.findChildViewById(rootView, id);
            if (offlineAlertTitle == null) {
                break missingId;
            }
            id = R.id.offlineAlertSummary;
            TextView offlineAlertSummary = ViewBindings.findChildViewById(rootView, id);
            if (offlineAlertSummary == null) {
                break missingId;
            }
            id = R.id.mapView;
            // The Mapbox MapView is found like any other child; finding it does not start or stop
            // the map.
            MapView mapView = ViewBindings.findChildViewById(rootView, id);
            if (mapView == null) {
                break missingId;
            }
            id = R.id.premiumLinear;
            LinearLayout premiumLinear = ViewBindings.findChildViewById(rootView, id);
            if (premiumLinear == null) {
                break missingId;
            }
            id = R.id.premiumTitle;
            TextView premiumTitle = ViewBindings.findChildViewById(rootView, id);
            if (premiumTitle == null) {
                break missingId;
            }
            id = R.id.premiumSummary;
            TextView premiumSummary = ViewBindings.findChildViewById(rootView, id);
            if (premiumSummary == null) {
                break missingId;
            }
            id = R.id.popupPremiumBtn;
            // Both buttons must be MaterialButton; a plain Button with this id would not pass the
            // assignment.
            MaterialButton popupPremiumBtn = ViewBindings.findChildViewById(rootView, id);
            if (popupPremiumBtn == null) {
                break missingId;
            }
            id = R.id.adViewContainer;
            // adViewContainer is required as a FrameLayout, even though this class never puts
            // anything into it.
            FrameLayout adViewContainer = ViewBindings.findChildViewById(rootView, id);
            if (adViewContainer == null) {
                break missingId;
            }
            id = R.id.supportLayout;
            LinearLayout supportLayout = ViewBindings.findChildViewById(rootView, id);
            if (supportLayout == null) {
                break missingId;
            }
            id = R.id.closeBtn;
            MaterialButton closeBtn = ViewBindings.findChildViewById(rootView, id);
            if (closeBtn == null) {
                break missingId;
            }
            // The root cast comes last, so a layout whose root is not a LinearLayout throws
            // ClassCastException only after all twenty-one children were found.
            return new EqwDetailsBinding((LinearLayout) rootView, materialtoolbar, mainLinear, alertIcon, alertTitle, alertPlace, alertDistance, alertStatus, shakingImage, etaIcon, etaTitle, etaText, offlineAlertTitle, offlineAlertSummary, mapView, premiumLinear, premiumTitle, premiumSummary, popupPremiumBtn, adViewContainer, supportLayout, closeBtn);
        }
        // Builds a message such as "Missing required view with ID:
        // com.lorvirex.earthquake:id/closeBtn".
        String missingId = rootView.getResources().getResourceName(id);
        // The exception is unchecked, so nothing here forces callers to handle a missing view.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Builds a typed view holder for the alert detail layout, whose root is a CoordinatorLayout, from
 * fourteen looked-up views. The inflate overloads produce the view tree and delegate to bind. bind
 * fails with a NullPointerException naming the first absent ID and otherwise calls the private
 * constructor with every reference. Six of the lookups use platform IDs from android.R.id rather
 * than app resources, so the layout must declare those exact IDs.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.mapbox.maps.MapView;
import com.lorvirex.earthquake.util.WeatherAlertLevelScaleView;

import app.resources.ColorResourceIds;
import app.resources.MenuResourceIds;
import androidx.viewbinding.ViewBindings;

public final class AlertDetailBinding {
    /**
     * Typed CoordinatorLayout because bind casts the root to that class; reachable only through
     * getRoot.
     */
    private final CoordinatorLayout rootView;

    public final MaterialCardView cardView;

    public final MaterialButton actionButton;

    public final TextView labelView;

    public final ImageView iconView;

    /**
     * An application view class; the layout must declare this class or a subclass under the
     * levelScale ID, or the assignment in bind throws ClassCastException.
     */
    public final WeatherAlertLevelScaleView levelScale;

    public final LinearLayout contentLayout;

    public final MapView mapView;

    public final TextView messageView;

    public final MaterialButton secondButton;

    public final TextView text1View;

    public final TextView text2View;

    public final TextView titleView;

    public final MaterialToolbar toolbar;

    public final AppBarLayout appBar;

    /**
     * Private and called only from bind; every field is final, so a binding never changes after
     * construction.
     */
    private AlertDetailBinding(CoordinatorLayout rootView, MaterialCardView cardView,
            MaterialButton actionButton, TextView labelView, ImageView iconView,
            WeatherAlertLevelScaleView levelScale, LinearLayout contentLayout, MapView mapView,
            TextView messageView, MaterialButton secondButton, TextView text1View, TextView text2View,
            TextView titleView, MaterialToolbar toolbar, AppBarLayout appBar) {
        this.rootView = rootView;
        this.cardView = cardView;
        this.actionButton = actionButton;
        this.labelView = labelView;
        this.iconView = iconView;
        this.levelScale = levelScale;
        this.contentLayout = contentLayout;
        this.mapView = mapView;
        this.messageView = messageView;
        this.secondButton = secondButton;
        this.text1View = text1View;
        this.text2View = text2View;
        this.titleView = titleView;
        this.toolbar = toolbar;
        this.appBar = appBar;
    }

    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * Overload with no parent and no attachment; the caller adds getRoot() to a hierarchy itself.
     */
    public static AlertDetailBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static AlertDetailBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is always false here so the returned view is the layout's root; if
        // attachment is requested, it happens next through addView.
        View root = inflater.inflate(MenuResourceIds.alertDetail, parent, false);
        // attachToParent true with a null parent throws NullPointerException at addView, before
        // any view is checked.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Checks fourteen views in declaration order and stops at the first null. Reordering the steps
     * changes which ID the error reports when several are missing. Each typed assignment throws
     * ClassCastException if the layout uses a different widget type for that ID.
     */
    public static AlertDetailBinding bind(View rootView) {
        // A missing view breaks out with its ID for the error message.
        int id;
        missingId: {
            id = ColorResourceIds.cardView;
            MaterialCardView cardView = ViewBindings.findChildViewById(rootView, id);
            if (cardView == null) {
                break missingId;
            }

            id = ColorResourceIds.actionButton;
            MaterialButton actionButton = ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            // android.R.id.content is bound here as a TextView label. A layout using that ID for a
            // non-TextView fails the typed assignment.
            id = android.R.id.content;
            TextView labelView = ViewBindings.findChildViewById(rootView, id);
            if (labelView == null) {
                break missingId;
            }

            id = android.R.id.icon;
            ImageView iconView = ViewBindings.findChildViewById(rootView, id);
            if (iconView == null) {
                break missingId;
            }

            id = ColorResourceIds.levelScale;
            WeatherAlertLevelScaleView levelScale = ViewBindings.findChildViewById(rootView, id);
            if (levelScale == null) {
                break missingId;
            }

            id = ColorResourceIds.contentLayout;
            LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = ColorResourceIds.mapView;
            MapView mapView = ViewBindings.findChildViewById(rootView, id);
            if (mapView == null) {
                break missingId;
            }

            // This and the text1, text2 and title lookups below use android.R.id values, so a
            // missing one is reported with the android package in its resource name, for example
            // android:id/message.
            id = android.R.id.message;
            TextView messageView = ViewBindings.findChildViewById(rootView, id);
            if (messageView == null) {
                break missingId;
            }

            // The secondButton field and ID share a name here, unlike in AlertCardBinding, where
            // this ID fills tertiaryButton.
            id = ColorResourceIds.secondButton;
            MaterialButton secondButton = ViewBindings.findChildViewById(rootView, id);
            if (secondButton == null) {
                break missingId;
            }

            id = android.R.id.text1;
            TextView text1View = ViewBindings.findChildViewById(rootView, id);
            if (text1View == null) {
                break missingId;
            }

            id = android.R.id.text2;
            TextView text2View = ViewBindings.findChildViewById(rootView, id);
            if (text2View == null) {
                break missingId;
            }

            id = android.R.id.title;
            TextView titleView = ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) {
                break missingId;
            }

            id = ColorResourceIds.toolbar;
            MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = ColorResourceIds.appBar;
            AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
            if (appBar == null) {
                break missingId;
            }

            // Only reached when all fourteen lookups succeed; the cast throws ClassCastException
            // if the root is not a CoordinatorLayout.
            return new AlertDetailBinding((CoordinatorLayout) rootView, cardView, actionButton, labelView,
                    iconView, levelScale, contentLayout, mapView, messageView, secondButton, text1View,
                    text2View, titleView, toolbar, appBar);
        }
        // getResourceName throws Resources.NotFoundException rather than returning a name if the
        // ID is unknown to the root's resources.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

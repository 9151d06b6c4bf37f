/*
 * Turns the alert card layout resource into an object holding typed references to twenty-four
 * views found under its LinearLayout root. Both inflate overloads create the view tree and hand it
 * to bind. bind looks each view up by ID and stops at the first one not found, throwing a
 * NullPointerException that names that ID; otherwise it passes every reference to the private
 * constructor. The result holds no other state: callers reach the widgets through the public final
 * fields and the whole tree through getRoot.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.mapbox.maps.MapView;

import app.resources.ColorResourceIds;
import app.resources.MenuResourceIds;
import androidx.viewbinding.ViewBindings;

public final class AlertCardBinding {
    /**
     * Kept private and reachable only through getRoot; its static type is LinearLayout because
     * bind casts the inflated root to that class before construction.
     */
    private final LinearLayout rootView;

    /**
     * Each public field is final and set once by the constructor. bind constructs an instance only
     * after every lookup returned non-null, so none of these references is null in a built
     * instance.
     */
    public final MaterialCardView cardView;

    public final TextView titleView;

    public final TextView subtitleView;

    public final LinearLayout detailsRow;

    public final MaterialButton actionButton;

    public final TextView valueView;

    public final TextView labelView;

    public final LinearLayout footerRow;

    public final ImageView leadingIcon;

    public final TextView footerText;

    /**
     * This field is bound from the platform ID android.R.id.icon rather than an app resource, so
     * the layout must put that platform ID on an ImageView.
     */
    public final ImageView trailingIcon;

    public final TextView trailingText;

    public final LinearLayout contentRow;

    public final MapView mapView;

    public final MaterialButton secondaryButton;

    public final MaterialCardView innerCard;

    public final TextView innerTitle;

    public final TextView innerSubtitle;

    /**
     * Filled from the ColorResourceIds.secondButton ID, so searching for this field's own name
     * will not find the matching layout ID.
     */
    public final MaterialButton tertiaryButton;

    public final TextView metaOne;

    public final TextView metaTwo;

    public final TextView metaThree;

    public final MaterialToolbar toolbar;

    public final AppBarLayout appBar;

    /**
     * Private, so bind is the only way to get an instance; it stores the twenty-five arguments as
     * given, without checks.
     */
    private AlertCardBinding(LinearLayout rootView, MaterialCardView cardView, TextView titleView,
            TextView subtitleView, LinearLayout detailsRow, MaterialButton actionButton,
            TextView valueView, TextView labelView, LinearLayout footerRow, ImageView leadingIcon,
            TextView footerText, ImageView trailingIcon, TextView trailingText, LinearLayout contentRow,
            MapView mapView, MaterialButton secondaryButton, MaterialCardView innerCard,
            TextView innerTitle, TextView innerSubtitle, MaterialButton tertiaryButton,
            TextView metaOne, TextView metaTwo, TextView metaThree, MaterialToolbar toolbar,
            AppBarLayout appBar) {
        this.rootView = rootView;
        this.cardView = cardView;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.detailsRow = detailsRow;
        this.actionButton = actionButton;
        this.valueView = valueView;
        this.labelView = labelView;
        this.footerRow = footerRow;
        this.leadingIcon = leadingIcon;
        this.footerText = footerText;
        this.trailingIcon = trailingIcon;
        this.trailingText = trailingText;
        this.contentRow = contentRow;
        this.mapView = mapView;
        this.secondaryButton = secondaryButton;
        this.innerCard = innerCard;
        this.innerTitle = innerTitle;
        this.innerSubtitle = innerSubtitle;
        this.tertiaryButton = tertiaryButton;
        this.metaOne = metaOne;
        this.metaTwo = metaTwo;
        this.metaThree = metaThree;
        this.toolbar = toolbar;
        this.appBar = appBar;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Overload with no parent: the root gets no layout parameters from a parent and is attached
     * nowhere, so the caller must add getRoot() to a hierarchy itself.
     */
    public static AlertCardBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static AlertCardBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Always passes false for attachToRoot so the inflater returns the layout's own root
        // rather than the parent; a non-null parent still supplies layout parameters for that
        // root.
        View root = inflater.inflate(MenuResourceIds.alertCard, parent, false);
        // Attachment is done here instead. With attachToParent true, a null parent throws
        // NullPointerException at addView, and the view is attached before bind has verified any
        // child.
        if (attachToParent) {
            parent.addView(root);
        }
        // Either yields the full binding or throws; if it throws after addView, the root stays
        // attached to the parent.
        return bind(root);
    }

    /**
     * Looks up twenty-four views in declaration order. The first null ends the search, so with
     * several missing views only the earliest one in this sequence is reported. Every typed
     * assignment throws ClassCastException if the layout declares a different widget type under
     * that ID.
     */
    public static AlertCardBinding bind(View rootView) {
        // A missing view breaks out with its ID for the error message.
        int id;
        // The block ends in a return, so the lines after it run only when a break has left a
        // missing view's ID in id.
        missingId: {
            // id is assigned before each lookup so that at a break it names the view just found
            // missing; a lookup placed ahead of its assignment would report the previous ID.
            id = ColorResourceIds.cardView;
            MaterialCardView cardView = ViewBindings.findChildViewById(rootView, id);
            if (cardView == null) {
                break missingId;
            }

            // Example: if cardView is found but no view has the cardTitle ID, the check below
            // breaks with id still equal to ColorResourceIds.cardTitle, and the exception names
            // that resource.
            id = ColorResourceIds.cardTitle;
            TextView titleView = ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) {
                break missingId;
            }

            id = ColorResourceIds.cardSubtitle;
            TextView subtitleView = ViewBindings.findChildViewById(rootView, id);
            if (subtitleView == null) {
                break missingId;
            }

            id = ColorResourceIds.detailsRow;
            LinearLayout detailsRow = ViewBindings.findChildViewById(rootView, id);
            if (detailsRow == null) {
                break missingId;
            }

            id = ColorResourceIds.actionButton;
            MaterialButton actionButton = ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            id = ColorResourceIds.valueView;
            TextView valueView = ViewBindings.findChildViewById(rootView, id);
            if (valueView == null) {
                break missingId;
            }

            id = ColorResourceIds.labelView;
            TextView labelView = ViewBindings.findChildViewById(rootView, id);
            if (labelView == null) {
                break missingId;
            }

            id = ColorResourceIds.footerRow;
            LinearLayout footerRow = ViewBindings.findChildViewById(rootView, id);
            if (footerRow == null) {
                break missingId;
            }

            id = ColorResourceIds.leadingIcon;
            ImageView leadingIcon = ViewBindings.findChildViewById(rootView, id);
            if (leadingIcon == null) {
                break missingId;
            }

            id = ColorResourceIds.footerText;
            TextView footerText = ViewBindings.findChildViewById(rootView, id);
            if (footerText == null) {
                break missingId;
            }

            id = android.R.id.icon;
            ImageView trailingIcon = ViewBindings.findChildViewById(rootView, id);
            if (trailingIcon == null) {
                break missingId;
            }

            id = ColorResourceIds.trailingText;
            TextView trailingText = ViewBindings.findChildViewById(rootView, id);
            if (trailingText == null) {
                break missingId;
            }

            id = ColorResourceIds.contentLayout;
            LinearLayout contentRow = ViewBindings.findChildViewById(rootView, id);
            if (contentRow == null) {
                break missingId;
            }

            id = ColorResourceIds.mapView;
            MapView mapView = ViewBindings.findChildViewById(rootView, id);
            if (mapView == null) {
                break missingId;
            }

            id = ColorResourceIds.secondaryButton;
            MaterialButton secondaryButton = ViewBindings.findChildViewById(rootView, id);
            if (secondaryButton == null) {
                break missingId;
            }

            id = ColorResourceIds.innerCard;
            MaterialCardView innerCard = ViewBindings.findChildViewById(rootView, id);
            if (innerCard == null) {
                break missingId;
            }

            id = ColorResourceIds.innerTitle;
            TextView innerTitle = ViewBindings.findChildViewById(rootView, id);
            if (innerTitle == null) {
                break missingId;
            }

            id = ColorResourceIds.innerSubtitle;
            TextView innerSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (innerSubtitle == null) {
                break missingId;
            }

            id = ColorResourceIds.secondButton;
            MaterialButton tertiaryButton = ViewBindings.findChildViewById(rootView, id);
            if (tertiaryButton == null) {
                break missingId;
            }

            id = ColorResourceIds.metaOne;
            TextView metaOne = ViewBindings.findChildViewById(rootView, id);
            if (metaOne == null) {
                break missingId;
            }

            id = ColorResourceIds.metaTwo;
            TextView metaTwo = ViewBindings.findChildViewById(rootView, id);
            if (metaTwo == null) {
                break missingId;
            }

            id = ColorResourceIds.metaThree;
            TextView metaThree = ViewBindings.findChildViewById(rootView, id);
            if (metaThree == null) {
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

            // Reached only after all twenty-four lookups succeed; the cast then throws
            // ClassCastException if the root is not a LinearLayout, so a change of root type fails
            // here rather than at a lookup.
            return new AlertCardBinding((LinearLayout) rootView, cardView, titleView, subtitleView,
                    detailsRow, actionButton, valueView, labelView, footerRow, leadingIcon, footerText,
                    trailingIcon, trailingText, contentRow, mapView, secondaryButton, innerCard, innerTitle,
                    innerSubtitle, tertiaryButton, metaOne, metaTwo, metaThree, toolbar, appBar);
        }
        // Resolves the numeric ID to its resource name for the message; getResourceName throws
        // Resources.NotFoundException instead if the ID has no name in the root's resources.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Binds the map screen layout, which has a CoordinatorLayout root, to twelve child views. These
 * include a Mapbox MapView, two material cards, a nested scroll view, three buttons, and a toolbar
 * with its app bar. Both inflate overloads build the tree from LayoutResourceIds.mapScreen and
 * call bind. bind runs twelve lookups in a fixed order, each nested inside the success of the one
 * before, and builds the holder only at the innermost level. Otherwise it throws a
 * NullPointerException naming the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.mapbox.maps.MapView;

import androidx.viewbinding.ViewBindings;
import com.lorvirex.earthquake.R;
import app.resources.LayoutResourceIds;

public final class MapScreenBinding {
    /**
     * Reached through getRootView. bind casts the root to CoordinatorLayout, so another top
     * element type fails with ClassCastException.
     */
    @NonNull
    private final CoordinatorLayout rootView;
    @NonNull
    public final LinearLayout contentLayout;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final MaterialCardView headerCard;
    /**
     * Nothing in this class calls methods on the MapView; bind only locates it.
     */
    @NonNull
    public final MapView mapView;
    @NonNull
    public final NestedScrollView scrollView;
    @NonNull
    public final TextView subtitleText;
    @NonNull
    public final Button primaryButton;
    @NonNull
    public final MaterialCardView infoCard;
    @NonNull
    public final Button secondaryButton;
    /**
     * Bound from R.id.mapToolbar, and appBar from R.id.mapAppBar. These are not the R.id.toolbar
     * and R.id.appBar ids read by the details and form bindings.
     */
    @NonNull
    public final MaterialToolbar toolbar;
    @NonNull
    public final AppBarLayout appBar;
    @NonNull
    public final Button actionButton;

    private MapScreenBinding(
        @NonNull CoordinatorLayout rootView,
        @NonNull LinearLayout contentLayout,
        @NonNull TextView titleText,
        @NonNull MaterialCardView headerCard,
        @NonNull MapView mapView,
        @NonNull NestedScrollView scrollView,
        @NonNull TextView subtitleText,
        @NonNull Button primaryButton,
        @NonNull MaterialCardView infoCard,
        @NonNull Button secondaryButton,
        @NonNull MaterialToolbar toolbar,
        @NonNull AppBarLayout appBar,
        @NonNull Button actionButton
    ) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.titleText = titleText;
        this.headerCard = headerCard;
        this.mapView = mapView;
        this.scrollView = scrollView;
        this.subtitleText = subtitleText;
        this.primaryButton = primaryButton;
        this.infoCard = infoCard;
        this.secondaryButton = secondaryButton;
        this.toolbar = toolbar;
        this.appBar = appBar;
        this.actionButton = actionButton;
    }

    @NonNull
    public CoordinatorLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static MapScreenBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and without attaching.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MapScreenBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // attachToRoot stays false so the layout root is returned. Attaching through addView needs
        // a non-null parent.
        View root = inflater.inflate(LayoutResourceIds.mapScreen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MapScreenBinding bind(@NonNull View rootView) {
        // Set before each of the twelve lookups, so after any null it still names the view that
        // failed.
        int id;
        // Lookup order differs from field order in places. It starts with contentLayout and ends
        // with the toolbar, app bar and actionButton, and the reported failure follows this order.
        id = R.id.contentLayout;
        LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
        if (contentLayout != null) {
            // titleText and subtitleText use the map-specific ids R.id.mapTitleText and
            // R.id.mapSubtitleText. The scroll view likewise uses R.id.mapScrollView.
            id = R.id.mapTitleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText != null) {
                id = R.id.headerCard;
                MaterialCardView headerCard = ViewBindings.findChildViewById(rootView, id);
                if (headerCard != null) {
                    id = R.id.mapView;
                    MapView mapView = ViewBindings.findChildViewById(rootView, id);
                    if (mapView != null) {
                        id = R.id.mapScrollView;
                        NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
                        if (scrollView != null) {
                            id = R.id.mapSubtitleText;
                            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
                            if (subtitleText != null) {
                                id = R.id.primaryButton;
                                Button primaryButton = ViewBindings.findChildViewById(rootView, id);
                                if (primaryButton != null) {
                                    id = R.id.infoCard;
                                    MaterialCardView infoCard = ViewBindings.findChildViewById(rootView, id);
                                    if (infoCard != null) {
                                        id = R.id.secondaryButton;
                                        Button secondaryButton = ViewBindings.findChildViewById(rootView, id);
                                        if (secondaryButton != null) {
                                            id = R.id.mapToolbar;
                                            MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
                                            if (toolbar != null) {
                                                id = R.id.mapAppBar;
                                                AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
                                                if (appBar != null) {
                                                    id = R.id.actionButton;
                                                    Button actionButton = ViewBindings.findChildViewById(rootView, id);
                                                    if (actionButton != null) {
                                                        return new MapScreenBinding(
                                                            (CoordinatorLayout) rootView,
                                                            contentLayout,
                                                            titleText,
                                                            headerCard,
                                                            mapView,
                                                            scrollView,
                                                            subtitleText,
                                                            primaryButton,
                                                            infoCard,
                                                            secondaryButton,
                                                            toolbar,
                                                            appBar,
                                                            actionButton
                                                        );
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Example: a layout without R.id.infoCard stops after primaryButton is found.
        // secondaryButton, the toolbar, the app bar and actionButton stay unsearched, and the
        // message names the infoCard resource.
        String name = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }
}

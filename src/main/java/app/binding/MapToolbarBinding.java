/*
 * Binds a LinearLayout section holding a MaterialToolbar, an AppBarLayout, a button toggle group,
 * four buttons, a MapView, a linear progress indicator and two cards. bind is its only entry
 * point; ContainerBinding calls it on the view of its footer include. All eleven child views are
 * required, so a returned binding has every public field non-null.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.mapbox.maps.MapView;

import app.resources.ColorResourceIds;
import androidx.viewbinding.ViewBindings;

/**
 * Every field is final and assigned once by the private constructor from the views bind found.
 */
public final class MapToolbarBinding {
    @androidx.annotation.NonNull
    public final AppBarLayout appBar;

    @androidx.annotation.NonNull
    public final MaterialCardView firstCard;

    @androidx.annotation.NonNull
    public final Button firstButton;

    @androidx.annotation.NonNull
    public final Button fourthButton;

    /**
     * Unlike the MapView in MapCardBinding, this one is required and is never null once bind
     * returns.
     */
    @androidx.annotation.NonNull
    public final MapView mapView;

    @androidx.annotation.NonNull
    public final MaterialCardView secondCard;

    @androidx.annotation.NonNull
    public final Button secondButton;

    @androidx.annotation.NonNull
    private final LinearLayout rootLayout;

    @androidx.annotation.NonNull
    public final LinearProgressIndicator progressIndicator;

    @androidx.annotation.NonNull
    public final Button thirdButton;

    @androidx.annotation.NonNull
    public final MaterialButtonToggleGroup toggleGroup;

    @androidx.annotation.NonNull
    public final MaterialToolbar toolbar;

    /**
     * The parameter order follows bind's lookup order rather than the order the fields are
     * declared in, and the call in bind must match it. The four Button parameters share a type, so
     * swapping two of them would still compile.
     */
    private MapToolbarBinding(@androidx.annotation.NonNull LinearLayout rootLayout, @androidx.annotation.NonNull MaterialToolbar toolbar,
            @androidx.annotation.NonNull AppBarLayout appBar, @androidx.annotation.NonNull MaterialButtonToggleGroup toggleGroup,
            @androidx.annotation.NonNull Button firstButton, @androidx.annotation.NonNull MapView mapView, @androidx.annotation.NonNull Button secondButton,
            @androidx.annotation.NonNull LinearProgressIndicator progressIndicator, @androidx.annotation.NonNull Button thirdButton,
            @androidx.annotation.NonNull Button fourthButton, @androidx.annotation.NonNull MaterialCardView firstCard,
            @androidx.annotation.NonNull MaterialCardView secondCard) {
        this.rootLayout = rootLayout;
        this.toolbar = toolbar;
        this.appBar = appBar;
        this.toggleGroup = toggleGroup;
        this.firstButton = firstButton;
        this.mapView = mapView;
        this.secondButton = secondButton;
        this.progressIndicator = progressIndicator;
        this.thirdButton = thirdButton;
        this.fourthButton = fourthButton;
        this.firstCard = firstCard;
        this.secondCard = secondCard;
    }

    @androidx.annotation.NonNull
    public static MapToolbarBinding bind(@androidx.annotation.NonNull View rootView) {
        // Eleven lookups run in order: toolbar, app bar, toggle group, first button, map view,
        // second button, linear progress, third button, fourth button, first card, second card. id
        // is set before each one, so the first null leaves it naming the missing view.
        int id = ColorResourceIds.toolbar;
        MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
        if (toolbar != null) {
            id = ColorResourceIds.appBar;
            AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
            if (appBar != null) {
                // The toggle group comes from the mapToggleGroup id and the four buttons from the
                // firstActionButton to fourthActionButton ids. Each view is searched for from the
                // root, not from inside the group.
                id = ColorResourceIds.mapToggleGroup;
                MaterialButtonToggleGroup toggleGroup = ViewBindings.findChildViewById(rootView, id);
                if (toggleGroup != null) {
                    id = ColorResourceIds.firstActionButton;
                    Button firstButton = ViewBindings.findChildViewById(rootView, id);
                    if (firstButton != null) {
                        id = ColorResourceIds.mapView;
                        MapView mapView = ViewBindings.findChildViewById(rootView, id);
                        if (mapView != null) {
                            id = ColorResourceIds.secondActionButton;
                            Button secondButton = ViewBindings.findChildViewById(rootView, id);
                            if (secondButton != null) {
                                // The progress indicator comes from the linearProgress id, which
                                // is distinct from the circularProgress id that MapCardBinding
                                // uses.
                                id = ColorResourceIds.linearProgress;
                                LinearProgressIndicator progressIndicator = ViewBindings.findChildViewById(rootView, id);
                                if (progressIndicator != null) {
                                    id = ColorResourceIds.thirdActionButton;
                                    Button thirdButton = ViewBindings.findChildViewById(rootView, id);
                                    if (thirdButton != null) {
                                        id = ColorResourceIds.fourthActionButton;
                                        Button fourthButton = ViewBindings.findChildViewById(rootView, id);
                                        if (fourthButton != null) {
                                            id = ColorResourceIds.firstCard;
                                            MaterialCardView firstCard = ViewBindings.findChildViewById(rootView, id);
                                            if (firstCard != null) {
                                                id = ColorResourceIds.secondCard;
                                                MaterialCardView secondCard = ViewBindings.findChildViewById(rootView, id);
                                                if (secondCard != null) {
                                                    // A root that is not a LinearLayout throws
                                                    // ClassCastException here, after every lookup has
                                                    // already succeeded.
                                                    return new MapToolbarBinding((LinearLayout) rootView, toolbar, appBar,
                                                            toggleGroup, firstButton, mapView, secondButton,
                                                            progressIndicator, thirdButton, fourthButton, firstCard,
                                                            secondCard);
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
        // The failure is reported as a NullPointerException carrying the resource name of the
        // first missing id. ContainerBinding.bind does not catch it, so it propagates to whatever
        // code bound the container.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

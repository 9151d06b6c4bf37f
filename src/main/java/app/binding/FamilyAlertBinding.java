/*
 * Wraps the family_alert layout: inflate() builds the view tree and passes its root to bind().
 * bind() looks up the map container and then the close button, and throws if either is missing.
 * The result keeps those views so callers reach them without further lookups.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.lorvirex.earthquake.R;

/**
 * Binding for family_alert: the map fragment's container and a close button over it.
 */
public final class FamilyAlertBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FrameLayout SupportMapViewFragment;

    @NonNull
    public final ImageButton closeButton;

    private FamilyAlertBinding(@NonNull FrameLayout rootView,
            @NonNull FrameLayout SupportMapViewFragment, @NonNull ImageButton closeButton) {
        this.rootView = rootView;
        this.SupportMapViewFragment = SupportMapViewFragment;
        this.closeButton = closeButton;
    }

    @NonNull public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull public static FamilyAlertBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull public static FamilyAlertBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the inflater can build layout parameters for the root.
        // Attaching is done by hand below, so when the flag is false the root stays detached.
        View root = inflater.inflate(R.layout.family_alert, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull public static FamilyAlertBinding bind(@NonNull View rootView) {
        // id always holds the id of the lookup in progress, so the exception below names the view
        // that is missing. A missing close button, for example, reports closeButton's resource
        // name.
        int id = R.id.EVENTS_LIST_CONTAINER;
        FrameLayout mapContainer = ViewBindings.findChildViewById(rootView, id);
        if (mapContainer != null) {
            id = R.id.closeButton;
            ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton != null) {
                // The root is cast to FrameLayout, so the layout's root view must be one.
                return new FamilyAlertBinding((FrameLayout) rootView, mapContainer, closeButton);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

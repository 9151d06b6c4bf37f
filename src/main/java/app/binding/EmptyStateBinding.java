/*
 * Binds the empty-state layout, whose root is a ScrollView, to its content layout, icon, summary
 * and title views. The single inflate method builds the tree from LayoutResourceIds.emptyState and
 * passes the root to bind. bind looks up all four children by platform android.R ids and throws on
 * the first one missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBindings;
import app.resources.LayoutResourceIds;

public final class EmptyStateBinding {
    /**
     * Typed as ScrollView because bind casts the given root to that type; any other root type
     * fails with ClassCastException.
     */
    @NonNull
    private final ScrollView rootView;
    @NonNull
    public final LinearLayout contentLayout;
    @NonNull
    public final ImageView iconImage;
    @NonNull
    public final TextView summaryText;
    @NonNull
    public final TextView titleText;

    private EmptyStateBinding(
        @NonNull ScrollView rootView,
        @NonNull LinearLayout contentLayout,
        @NonNull ImageView iconImage,
        @NonNull TextView summaryText,
        @NonNull TextView titleText
    ) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.iconImage = iconImage;
        this.summaryText = summaryText;
        this.titleText = titleText;
    }

    @NonNull
    public ScrollView getRootView() {
        return rootView;
    }

    /**
     * There is no one-argument overload in this class. Callers pass a parent, or null together
     * with attachToParent false, since true calls addView on the parent.
     */
    @NonNull
    public static EmptyStateBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        View root = inflater.inflate(LayoutResourceIds.emptyState, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static EmptyStateBinding bind(@NonNull View rootView) {
        int id;
        // The LinearLayout is looked up under android.R.id.button1, so the layout must give that
        // platform id to this container. All four ids here come from the platform rather than the
        // app's R class.
        id = android.R.id.button1;
        LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
        if (contentLayout != null) {
            id = android.R.id.icon;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage != null) {
                id = android.R.id.summary;
                TextView summaryText = ViewBindings.findChildViewById(rootView, id);
                if (summaryText != null) {
                    id = android.R.id.title;
                    TextView titleText = ViewBindings.findChildViewById(rootView, id);
                    if (titleText != null) {
                        return new EmptyStateBinding((ScrollView) rootView, contentLayout, iconImage, summaryText, titleText);
                    }
                }
            }
        }
        // id still holds the last lookup tried. For example, a missing summary view yields a
        // message naming the resource of android.R.id.summary.
        String name = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }
}

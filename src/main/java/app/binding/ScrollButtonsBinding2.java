/*
 * Binds a layout whose root is a ScrollView holding a positive and a negative button, inflated
 * from MenuResourceIds.scrollButtons. inflate inflates the layout detached, optionally attaches
 * it, and passes the root to bind, which requires both buttons.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import app.resources.ColorResourceIds;
import app.resources.MenuResourceIds;
import androidx.viewbinding.ViewBindings;

public final class ScrollButtonsBinding2 {
    @androidx.annotation.NonNull
    public final Button negativeButton;

    @androidx.annotation.NonNull
    public final Button positiveButton;

    @androidx.annotation.NonNull
    private final ScrollView rootLayout;

    private ScrollButtonsBinding2(@androidx.annotation.NonNull ScrollView rootLayout,
            @androidx.annotation.NonNull Button positiveButton, @androidx.annotation.NonNull Button negativeButton) {
        this.rootLayout = rootLayout;
        this.positiveButton = positiveButton;
        this.negativeButton = negativeButton;
    }

    @androidx.annotation.NonNull
    public ScrollView getRoot() {
        return rootLayout;
    }

    @androidx.annotation.NonNull
    public static ScrollButtonsBinding2 bind(@androidx.annotation.NonNull View rootView) {
        // The positive button is looked up first; if it is absent, the negative button is never
        // checked and the error names the positive id.
        int id = ColorResourceIds.positiveButton;
        Button positiveButton = ViewBindings.findChildViewById(rootView, id);
        if (positiveButton != null) {
            id = ColorResourceIds.negativeButton;
            Button negativeButton = ViewBindings.findChildViewById(rootView, id);
            if (negativeButton != null) {
                // The root must be a ScrollView or this cast throws ClassCastException.
                return new ScrollButtonsBinding2((ScrollView) rootView, positiveButton, negativeButton);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @androidx.annotation.NonNull
    public static ScrollButtonsBinding2 inflate(@androidx.annotation.NonNull LayoutInflater inflater,
            @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is applied by hand after a detached inflate; true with a null parent
        // throws NullPointerException at addView.
        View root = inflater.inflate(MenuResourceIds.scrollButtons, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}

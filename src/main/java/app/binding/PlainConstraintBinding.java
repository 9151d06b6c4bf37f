/*
 * Wraps a ConstraintLayout root inflated from LayoutResourceIds.plainConstraint and keeps no child
 * references. inflate builds the tree, and bind only checks and casts the root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.resources.LayoutResourceIds;

public final class PlainConstraintBinding {
    @NonNull
    private final ConstraintLayout rootView;

    private PlainConstraintBinding(@NonNull ConstraintLayout rootView) {
        this.rootView = rootView;
    }

    /**
     * Named getRoot, unlike the getRootView accessor on the other bindings in this package.
     */
    @NonNull public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull public static PlainConstraintBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates detached so the layout root is returned. attachToParent true adds it to a
        // parent that must be non-null.
        View root = inflater.inflate(LayoutResourceIds.plainConstraint, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull public static PlainConstraintBinding bind(@NonNull View rootView) {
        // A cast of null would succeed, so this check makes a null root throw a
        // NullPointerException with the message rootView instead of producing a binding that holds
        // null.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A non-null root of another type fails here with ClassCastException.
        return new PlainConstraintBinding((ConstraintLayout) rootView);
    }
}

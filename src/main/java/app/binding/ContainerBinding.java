/*
 * Binds a CoordinatorLayout root that hosts two included sub-layouts, and wraps each one in its
 * own binding: the content include through DetailScrollBinding and the footer include through
 * MapToolbarBinding. bind finds each include below the root and delegates to that binding's bind.
 * A missing view anywhere inside an include therefore makes the nested bind throw with that inner
 * view's id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.resources.ColorResourceIds;
import app.resources.MenuResourceIds;
import androidx.viewbinding.ViewBindings;

public final class ContainerBinding {
    @androidx.annotation.NonNull
    public final app.binding.DetailScrollBinding contentBinding;

    @androidx.annotation.NonNull
    public final app.binding.MapToolbarBinding footerBinding;

    @androidx.annotation.NonNull
    private final CoordinatorLayout rootLayout;

    private ContainerBinding(@androidx.annotation.NonNull CoordinatorLayout rootLayout, @androidx.annotation.NonNull app.binding.DetailScrollBinding contentBinding,
            @androidx.annotation.NonNull app.binding.MapToolbarBinding footerBinding) {
        this.rootLayout = rootLayout;
        this.contentBinding = contentBinding;
        this.footerBinding = footerBinding;
    }

    @androidx.annotation.NonNull
    public CoordinatorLayout getRoot() {
        return rootLayout;
    }

    @androidx.annotation.NonNull
    public static ContainerBinding bind(@androidx.annotation.NonNull View rootView) {
        // The content include is fully bound before the footer include is even looked up, so a
        // fault inside the content layout is reported ahead of an absent footer include.
        int id = ColorResourceIds.contentInclude;
        View contentView = ViewBindings.findChildViewById(rootView, id);
        if (contentView != null) {
            app.binding.DetailScrollBinding contentBinding = app.binding.DetailScrollBinding.bind(contentView);
            id = ColorResourceIds.footerInclude;
            View footerView = ViewBindings.findChildViewById(rootView, id);
            if (footerView != null) {
                app.binding.MapToolbarBinding footerBinding = app.binding.MapToolbarBinding.bind(footerView);
                return new ContainerBinding((CoordinatorLayout) rootView, contentBinding, footerBinding);
            }
        }
        // Only the two include ids can reach this point; failures inside the nested layouts throw
        // from their own bind methods and never get here.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @androidx.annotation.NonNull
    public static ContainerBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static ContainerBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
            @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is applied by hand after a detached inflate, so bind receives this
        // layout's root; a true flag with a null parent throws NullPointerException at addView.
        View root = inflater.inflate(MenuResourceIds.container, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}

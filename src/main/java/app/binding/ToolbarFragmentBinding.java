/*
 * Binds a CoordinatorLayout screen with a FragmentContainerView, a MaterialToolbar and an
 * AppBarLayout, inflated from MenuResourceIds.toolbarFragment. inflate inflates the layout
 * detached, optionally attaches it to the parent, then calls bind. bind requires all three
 * children and returns them together with the root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;

import app.resources.ColorResourceIds;
import app.resources.MenuResourceIds;
import androidx.viewbinding.ViewBindings;

/**
 * Instances come only from bind, since the constructor is private, and all fields stay fixed once
 * the binding is created.
 */
public final class ToolbarFragmentBinding {
    @androidx.annotation.NonNull
    public final AppBarLayout appBar;

    @androidx.annotation.NonNull
    public final FragmentContainerView fragmentContainer;

    @androidx.annotation.NonNull
    private final CoordinatorLayout rootLayout;

    @androidx.annotation.NonNull
    public final MaterialToolbar toolbar;

    private ToolbarFragmentBinding(@androidx.annotation.NonNull CoordinatorLayout rootLayout,
            @androidx.annotation.NonNull FragmentContainerView fragmentContainer, @androidx.annotation.NonNull MaterialToolbar toolbar,
            @androidx.annotation.NonNull AppBarLayout appBar) {
        this.rootLayout = rootLayout;
        this.fragmentContainer = fragmentContainer;
        this.toolbar = toolbar;
        this.appBar = appBar;
    }

    @androidx.annotation.NonNull
    public CoordinatorLayout getRoot() {
        return rootLayout;
    }

    @androidx.annotation.NonNull
    public static ToolbarFragmentBinding bind(@androidx.annotation.NonNull View rootView) {
        // Lookups run fragment container, toolbar, app bar; id is updated before each one, so the
        // exception names the first one missing.
        int id = ColorResourceIds.fragmentContainer;
        FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
        if (fragmentContainer != null) {
            id = ColorResourceIds.toolbar;
            MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar != null) {
                id = ColorResourceIds.appBar;
                AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
                if (appBar != null) {
                    // The root must be a CoordinatorLayout; any other root throws
                    // ClassCastException here.
                    return new ToolbarFragmentBinding((CoordinatorLayout) rootView, fragmentContainer,
                            toolbar, appBar);
                }
            }
        }
        // getResourceName converts the failing id into its resource name for the
        // NullPointerException message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @androidx.annotation.NonNull
    public static ToolbarFragmentBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
            @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // A detached inflate plus a manual addView means bind always gets this layout's
        // CoordinatorLayout root rather than the parent; attachToParent true with a null parent
        // throws at addView.
        View root = inflater.inflate(MenuResourceIds.toolbarFragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}

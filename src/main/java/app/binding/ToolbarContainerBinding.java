/*
 * Binds a CoordinatorLayout layout with a FragmentContainerView, a MaterialToolbar and an
 * AppBarLayout, looked up by its own toolbarContainer IDs. Both inflate overloads go through bind,
 * which checks the three views in that order and throws a NullPointerException naming the first
 * missing ID.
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

public final class ToolbarContainerBinding {
    private final CoordinatorLayout rootView;

    public final FragmentContainerView fragmentContainer;

    public final MaterialToolbar toolbar;

    public final AppBarLayout appBar;

    private ToolbarContainerBinding(CoordinatorLayout rootView, FragmentContainerView fragmentContainer,
            MaterialToolbar toolbar, AppBarLayout appBar) {
        this.rootView = rootView;
        this.fragmentContainer = fragmentContainer;
        this.toolbar = toolbar;
        this.appBar = appBar;
    }

    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * No-parent overload: the root is attached nowhere and gets no layout parameters from a
     * parent.
     */
    public static ToolbarContainerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ToolbarContainerBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(MenuResourceIds.toolbarContainer, parent, false);
        // attachToParent true with a null parent throws NullPointerException at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ToolbarContainerBinding bind(View rootView) {
        // A missing view breaks out with its ID for the error message.
        int id;
        // Example: with the app bar missing but the other two present, the break leaves id at
        // toolbarContainerAppBar, and that name appears in the exception.
        missingId: {
            id = ColorResourceIds.toolbarContainerFragment;
            FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
            if (fragmentContainer == null) {
                break missingId;
            }

            id = ColorResourceIds.toolbarContainerToolbar;
            MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = ColorResourceIds.toolbarContainerAppBar;
            AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
            if (appBar == null) {
                break missingId;
            }

            // The root must be a CoordinatorLayout, or this cast throws ClassCastException after
            // the lookups succeeded.
            return new ToolbarContainerBinding((CoordinatorLayout) rootView, fragmentContainer, toolbar, appBar);
        }
        // An ID with no resource name makes getResourceName throw Resources.NotFoundException
        // instead.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

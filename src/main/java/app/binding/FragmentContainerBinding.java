/*
 * Binds a CoordinatorLayout layout holding an app bar, its toolbar and a FragmentContainerView,
 * giving typed access to those three views. Inflation delegates to bind, which checks the
 * container, toolbar and app bar in that order and throws a NullPointerException naming the first
 * absent ID.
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

public final class FragmentContainerBinding {
    private final CoordinatorLayout rootView;

    /**
     * Held only as a reference; nothing in this class adds or replaces fragments in it.
     */
    public final FragmentContainerView fragmentContainer;

    public final MaterialToolbar toolbar;

    public final AppBarLayout appBar;

    private FragmentContainerBinding(CoordinatorLayout rootView, FragmentContainerView fragmentContainer,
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
     * No-parent overload: nothing is attached and the root gets no layout parameters from a
     * parent.
     */
    public static FragmentContainerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentContainerBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(MenuResourceIds.fragmentContainer, parent, false);
        // attachToParent true with a null parent throws NullPointerException here.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentContainerBinding bind(View rootView) {
        // A missing view breaks out with its ID for the error message.
        int id;
        // Example: if the fragment container is present but the toolbar is missing, the break
        // leaves id at fragmentContainerToolbar and the app bar is never looked up.
        missingId: {
            id = ColorResourceIds.fragmentContainerFragment;
            FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
            if (fragmentContainer == null) {
                break missingId;
            }

            id = ColorResourceIds.fragmentContainerToolbar;
            MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = ColorResourceIds.fragmentContainerAppBar;
            AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
            if (appBar == null) {
                break missingId;
            }

            // The root must be a CoordinatorLayout, or this cast throws ClassCastException after
            // all three lookups succeeded.
            return new FragmentContainerBinding((CoordinatorLayout) rootView, fragmentContainer, toolbar, appBar);
        }
        // getResourceName throws Resources.NotFoundException if the ID has no resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

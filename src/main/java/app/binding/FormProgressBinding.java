/*
 * Binds a form layout with a CoordinatorLayout root: toolbar and app bar, email and password input
 * layouts, a linear progress indicator and three buttons. The inflate overloads build the tree
 * from LayoutResourceIds.formProgress and hand its root to bind. bind checks eight children in a
 * fixed order and builds the holder only when all are present. Any missing child ends binding with
 * a NullPointerException carrying that child's resource name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textfield.TextInputLayout;

import androidx.viewbinding.ViewBindings;
import com.lorvirex.earthquake.R;
import app.resources.LayoutResourceIds;

public final class FormProgressBinding {
    /**
     * Kept private behind getRootView. bind casts the root to CoordinatorLayout, so a different
     * top element fails with ClassCastException.
     */
    @NonNull
    private final CoordinatorLayout rootView;
    @NonNull
    public final MaterialToolbar toolbar;
    @NonNull
    public final AppBarLayout appBar;
    @NonNull
    public final TextInputLayout emailLayout;
    @NonNull
    public final TextInputLayout passwordLayout;
    @NonNull
    public final LinearProgressIndicator progressIndicator;
    @NonNull
    public final MaterialButton saveButton;
    @NonNull
    public final MaterialButton cancelButton;
    /**
     * Filled from the view whose id is R.id.submitButton, so code using this field acts on that
     * view.
     */
    @NonNull
    public final MaterialButton deleteButton;

    private FormProgressBinding(
        @NonNull CoordinatorLayout rootView,
        @NonNull MaterialToolbar toolbar,
        @NonNull AppBarLayout appBar,
        @NonNull TextInputLayout emailLayout,
        @NonNull TextInputLayout passwordLayout,
        @NonNull LinearProgressIndicator progressIndicator,
        @NonNull MaterialButton saveButton,
        @NonNull MaterialButton cancelButton,
        @NonNull MaterialButton deleteButton
    ) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.appBar = appBar;
        this.emailLayout = emailLayout;
        this.passwordLayout = passwordLayout;
        this.progressIndicator = progressIndicator;
        this.saveButton = saveButton;
        this.cancelButton = cancelButton;
        this.deleteButton = deleteButton;
    }

    @NonNull
    public CoordinatorLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static FormProgressBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with a null parent and without attaching.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FormProgressBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // Passing false keeps inflate returning the layout root. The parent only provides layout
        // params and is joined through addView when requested, which needs a non-null parent.
        View root = inflater.inflate(LayoutResourceIds.formProgress, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FormProgressBinding bind(@NonNull View rootView) {
        // Reassigned before each lookup, so the error after the chain names whichever view came
        // back null first.
        int id;
        id = R.id.toolbar;
        MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
        if (toolbar != null) {
            id = R.id.appBar;
            AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
            if (appBar != null) {
                id = R.id.emailLayout;
                TextInputLayout emailLayout = ViewBindings.findChildViewById(rootView, id);
                if (emailLayout != null) {
                    id = R.id.passwordLayout;
                    TextInputLayout passwordLayout = ViewBindings.findChildViewById(rootView, id);
                    if (passwordLayout != null) {
                        id = R.id.progressIndicator;
                        LinearProgressIndicator progressIndicator = ViewBindings.findChildViewById(rootView, id);
                        if (progressIndicator != null) {
                            id = R.id.saveButton;
                            MaterialButton saveButton = ViewBindings.findChildViewById(rootView, id);
                            if (saveButton != null) {
                                id = R.id.cancelButton;
                                MaterialButton cancelButton = ViewBindings.findChildViewById(rootView, id);
                                if (cancelButton != null) {
                                    id = R.id.submitButton;
                                    MaterialButton deleteButton = ViewBindings.findChildViewById(rootView, id);
                                    // This is the last check. The binding is built only once it
                                    // passes, so all eight fields are non-null in any instance.
                                    if (deleteButton != null) {
                                        return new FormProgressBinding(
                                            (CoordinatorLayout) rootView,
                                            toolbar,
                                            appBar,
                                            emailLayout,
                                            passwordLayout,
                                            progressIndicator,
                                            saveButton,
                                            cancelButton,
                                            deleteButton
                                        );
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Example: if the layout has no R.id.progressIndicator view, the chain stops there and
        // saveButton and the later ids are never searched. The message then names the
        // progressIndicator resource.
        String name = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }
}

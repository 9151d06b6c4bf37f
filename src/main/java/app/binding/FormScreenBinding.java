/*
 * Binds a form layout with a CoordinatorLayout root: toolbar and app bar, four TextInputLayout
 * fields, a linear progress indicator and two buttons. Both inflate overloads build the tree from
 * LayoutResourceIds.formScreen and pass the root to bind. bind looks up nine children in a fixed
 * nested order and constructs the holder only at the innermost level. Otherwise it throws a
 * NullPointerException with the resource name of the first child it could not find.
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

public final class FormScreenBinding {
    /**
     * Private and exposed through getRootView. bind casts the root to CoordinatorLayout, so a
     * layout with another top element fails with ClassCastException.
     */
    @NonNull
    private final CoordinatorLayout rootView;
    @NonNull
    public final MaterialToolbar toolbar;
    @NonNull
    public final AppBarLayout appBar;
    @NonNull
    public final TextInputLayout firstNameLayout;
    @NonNull
    public final TextInputLayout lastNameLayout;
    @NonNull
    public final TextInputLayout emailLayout;
    @NonNull
    public final TextInputLayout passwordLayout;
    @NonNull
    public final LinearProgressIndicator progressIndicator;
    @NonNull
    public final MaterialButton submitButton;
    /**
     * Filled from the view with id R.id.dismissButton, not from an id matching the field name.
     */
    @NonNull
    public final MaterialButton cancelButton;

    private FormScreenBinding(
        @NonNull CoordinatorLayout rootView,
        @NonNull MaterialToolbar toolbar,
        @NonNull AppBarLayout appBar,
        @NonNull TextInputLayout firstNameLayout,
        @NonNull TextInputLayout lastNameLayout,
        @NonNull TextInputLayout emailLayout,
        @NonNull TextInputLayout passwordLayout,
        @NonNull LinearProgressIndicator progressIndicator,
        @NonNull MaterialButton submitButton,
        @NonNull MaterialButton cancelButton
    ) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.appBar = appBar;
        this.firstNameLayout = firstNameLayout;
        this.lastNameLayout = lastNameLayout;
        this.emailLayout = emailLayout;
        this.passwordLayout = passwordLayout;
        this.progressIndicator = progressIndicator;
        this.submitButton = submitButton;
        this.cancelButton = cancelButton;
    }

    @NonNull
    public CoordinatorLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static FormScreenBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and without attaching the result.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FormScreenBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // attachToRoot is always false so the returned view is the layout root. Attaching happens
        // only on request, which then requires a non-null parent.
        View root = inflater.inflate(LayoutResourceIds.formScreen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FormScreenBinding bind(@NonNull View rootView) {
        // Holds the id of each lookup as it is attempted, so the exception below can name the view
        // that broke the chain.
        int id;
        id = R.id.toolbar;
        MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
        if (toolbar != null) {
            id = R.id.appBar;
            AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
            if (appBar != null) {
                id = R.id.firstNameLayout;
                TextInputLayout firstNameLayout = ViewBindings.findChildViewById(rootView, id);
                if (firstNameLayout != null) {
                    id = R.id.lastNameLayout;
                    TextInputLayout lastNameLayout = ViewBindings.findChildViewById(rootView, id);
                    if (lastNameLayout != null) {
                        id = R.id.emailLayout;
                        TextInputLayout emailLayout = ViewBindings.findChildViewById(rootView, id);
                        if (emailLayout != null) {
                            id = R.id.passwordLayout;
                            TextInputLayout passwordLayout = ViewBindings.findChildViewById(rootView, id);
                            if (passwordLayout != null) {
                                id = R.id.progressIndicator;
                                LinearProgressIndicator progressIndicator = ViewBindings.findChildViewById(rootView, id);
                                if (progressIndicator != null) {
                                    // submitButton is found by R.id.submitButton and cancelButton
                                    // by R.id.dismissButton. FormProgressBinding reads the same
                                    // submitButton id into its deleteButton field, with each
                                    // binding searching only its own layout.
                                    id = R.id.submitButton;
                                    MaterialButton submitButton = ViewBindings.findChildViewById(rootView, id);
                                    if (submitButton != null) {
                                        id = R.id.dismissButton;
                                        MaterialButton cancelButton = ViewBindings.findChildViewById(rootView, id);
                                        if (cancelButton != null) {
                                            return new FormScreenBinding(
                                                (CoordinatorLayout) rootView,
                                                toolbar,
                                                appBar,
                                                firstNameLayout,
                                                lastNameLayout,
                                                emailLayout,
                                                passwordLayout,
                                                progressIndicator,
                                                submitButton,
                                                cancelButton
                                            );
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Example: a layout missing R.id.lastNameLayout stops right after firstNameLayout is
        // found, and the message names the lastNameLayout resource.
        String name = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }
}

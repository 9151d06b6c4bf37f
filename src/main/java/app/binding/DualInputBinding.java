/*
 * Binds the two-field input layout. The inflate overloads build the tree from
 * LayoutResourceIds.dualInput and hand its root to bind. bind finds two TextInputEditText and two
 * TextInputLayout children and wraps them with the LinearLayout root. A child that cannot be found
 * makes bind throw a NullPointerException naming it, so no partly bound instance is ever returned.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.viewbinding.ViewBindings;
import com.lorvirex.earthquake.R;
import app.resources.LayoutResourceIds;

public final class DualInputBinding {
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    public final TextInputEditText firstEditText;
    @NonNull
    public final TextInputEditText secondEditText;
    @NonNull
    public final TextInputLayout firstLayout;
    @NonNull
    public final TextInputLayout secondLayout;

    private DualInputBinding(
        @NonNull LinearLayout rootLayout,
        @NonNull TextInputEditText firstEditText,
        @NonNull TextInputEditText secondEditText,
        @NonNull TextInputLayout firstLayout,
        @NonNull TextInputLayout secondLayout
    ) {
        this.rootLayout = rootLayout;
        this.firstEditText = firstEditText;
        this.secondEditText = secondEditText;
        this.firstLayout = firstLayout;
        this.secondLayout = secondLayout;
    }

    // Root view is LinearLayout.
    public LinearLayout getRootView() {
        return rootLayout;
    }

    @NonNull public static DualInputBinding inflate(@NonNull LayoutInflater inflater) {
        // Shorthand for inflating with no parent and no attaching.
        return inflate(inflater, null, false);
    }

    @NonNull public static DualInputBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates detached and attaches by hand only when asked, so the caller always gets the
        // layout root back. attachToParent true needs a non-null parent.
        View root = inflater.inflate(LayoutResourceIds.dualInput, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull public static DualInputBinding bind(@NonNull View rootView) {
        // id is set before every lookup, so the failure message names the first view that was
        // absent.
        int id;
        // The edit text ids are looked up before the layout ids. If both firstEditText and
        // firstInputLayout are absent, the error names R.id.firstEditText.
        id = R.id.firstEditText;
        TextInputEditText firstEditText = ViewBindings.findChildViewById(rootView, id);
        if (firstEditText != null) {
            id = R.id.secondEditText;
            TextInputEditText secondEditText = ViewBindings.findChildViewById(rootView, id);
            if (secondEditText != null) {
                id = R.id.firstInputLayout;
                TextInputLayout firstLayout = ViewBindings.findChildViewById(rootView, id);
                if (firstLayout != null) {
                    id = R.id.secondInputLayout;
                    TextInputLayout secondLayout = ViewBindings.findChildViewById(rootView, id);
                    if (secondLayout != null) {
                        // The root is cast to LinearLayout only after all four children were
                        // found, so a wrong root type surfaces as ClassCastException here.
                        return new DualInputBinding((LinearLayout) rootView, firstEditText, secondEditText, 
                            firstLayout, secondLayout);
                    }
                }
            }
        }
        // Turns the stored integer id into its resource name, so the message shows the layout's id
        // name instead of a raw number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Binds a layout with one TextInputEditText and one TextInputLayout under a LinearLayout root. The
 * inflate overloads build it from LayoutResourceIds.singleInput and pass the root to bind. bind
 * finds both children or throws a NullPointerException naming the first one missing.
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

public final class SingleInputBinding {
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    public final TextInputEditText editText;
    @NonNull
    public final TextInputLayout inputLayout;

    private SingleInputBinding(
        @NonNull LinearLayout rootLayout,
        @NonNull TextInputEditText editText,
        @NonNull TextInputLayout inputLayout
    ) {
        this.rootLayout = rootLayout;
        this.editText = editText;
        this.inputLayout = inputLayout;
    }

    // Root view is LinearLayout.
    public LinearLayout getRootView() {
        return rootLayout;
    }

    @NonNull public static SingleInputBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and without attaching.
        return inflate(inflater, null, false);
    }

    @NonNull public static SingleInputBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates detached so the layout root comes back. attachToParent true requires a
        // non-null parent for addView.
        View root = inflater.inflate(LayoutResourceIds.singleInput, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull public static SingleInputBinding bind(@NonNull View rootView) {
        int id;
        // The edit text is looked up before the input layout, so if both are missing the error
        // names R.id.editText.
        id = R.id.editText;
        TextInputEditText editText = ViewBindings.findChildViewById(rootView, id);
        if (editText != null) {
            id = R.id.inputLayout;
            TextInputLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
            if (inputLayout != null) {
                // The root is cast to LinearLayout only after both children were found; a
                // different root type throws ClassCastException here.
                return new SingleInputBinding((LinearLayout) rootView, editText, inputLayout);
            }
        }
        // id holds the lookup that returned null, and its resource name forms the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

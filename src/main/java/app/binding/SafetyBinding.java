/*
 * Wraps the safety layout, whose only bound view is its root frame: inflate() builds the tree,
 * attaches it when asked, and hands the root to bind().
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorvirex.earthquake.R;

/**
 * Binding for safety: the root frame is the container the safety fragments are placed in.
 */
public final class SafetyBinding {
    @NonNull
    private final FrameLayout rootView;

    private SafetyBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
    }

    @NonNull public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull public static SafetyBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull public static SafetyBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is told not to attach so the root is added exactly once, by the step below.
        // The parent still supplies the root's layout parameters.
        View root = inflater.inflate(R.layout.safety, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull public static SafetyBinding bind(@NonNull View rootView) {
        // No child lookups are made. The cast requires the layout's root to be a FrameLayout;
        // anything else throws ClassCastException.
        return new SafetyBinding((FrameLayout) rootView);
    }
}

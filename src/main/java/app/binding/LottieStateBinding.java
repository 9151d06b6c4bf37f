/*
 * Binds a state screen with a ConstraintLayout root that holds a Lottie animation view and two
 * text views. inflate builds the tree from LayoutResourceIds.lottieState and passes the root to
 * bind. bind finds the animation first, then the title and body, and any absent view aborts with a
 * NullPointerException naming it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;

import androidx.viewbinding.ViewBindings;
import com.lorvirex.earthquake.R;
import app.resources.LayoutResourceIds;

public final class LottieStateBinding {
    /**
     * bind casts the given root to ConstraintLayout, so another root type fails with
     * ClassCastException after the children are found.
     */
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final LottieAnimationView animationView;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView bodyText;

    private LottieStateBinding(
        @NonNull ConstraintLayout rootView,
        @NonNull LottieAnimationView animationView,
        @NonNull TextView titleText,
        @NonNull TextView bodyText
    ) {
        this.rootView = rootView;
        this.animationView = animationView;
        this.titleText = titleText;
        this.bodyText = bodyText;
    }

    @NonNull
    public ConstraintLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static LottieStateBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // Inflates without attaching so the layout root is returned. attachToParent true then adds
        // it to the parent, which must be non-null.
        View root = inflater.inflate(LayoutResourceIds.lottieState, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LottieStateBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run in the order animation, primaryText, secondaryText. titleText maps to
        // R.id.primaryText and bodyText to R.id.secondaryText.
        id = R.id.animationView;
        LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
        if (animationView != null) {
            id = R.id.primaryText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText != null) {
                id = R.id.secondaryText;
                TextView bodyText = ViewBindings.findChildViewById(rootView, id);
                if (bodyText != null) {
                    return new LottieStateBinding((ConstraintLayout) rootView, animationView, titleText, bodyText);
                }
            }
        }
        // Example: if the animation view is present but R.id.primaryText is not, secondaryText is
        // never searched and the message names the primaryText resource.
        String name = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }
}

/*
 * Binds a LinearLayout row that holds an icon and two text views, inflated from
 * MenuResourceIds.iconText. Only the three-argument inflate exists, so callers always pass a
 * parent (possibly null) and say whether to attach. It inflates the layout detached and then calls
 * bind, which resolves the three children or throws.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.ColorResourceIds;
import app.resources.MenuResourceIds;
import androidx.viewbinding.ViewBindings;

public final class IconTextBinding {
    @androidx.annotation.NonNull
    public final ImageView iconImage;

    @androidx.annotation.NonNull
    private final LinearLayout rootLayout;

    @androidx.annotation.NonNull
    public final TextView subtitleText;

    @androidx.annotation.NonNull
    public final TextView titleText;

    private IconTextBinding(@androidx.annotation.NonNull LinearLayout rootLayout, @androidx.annotation.NonNull ImageView iconImage,
            @androidx.annotation.NonNull TextView titleText, @androidx.annotation.NonNull TextView subtitleText) {
        this.rootLayout = rootLayout;
        this.iconImage = iconImage;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    @androidx.annotation.NonNull
    public LinearLayout getRoot() {
        return rootLayout;
    }

    @androidx.annotation.NonNull
    public static IconTextBinding bind(@androidx.annotation.NonNull View rootView) {
        // The icon, title and subtitle are required and checked in that order; id keeps the last
        // attempted id, so the exception names the first one absent. The title and subtitle come
        // from the itemTitle and itemSubtitle ids.
        int id = ColorResourceIds.iconImage;
        ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
        if (iconImage != null) {
            id = ColorResourceIds.itemTitle;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText != null) {
                id = ColorResourceIds.itemSubtitle;
                TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
                if (subtitleText != null) {
                    // A root that is not a LinearLayout fails with ClassCastException here, and
                    // only after all three children were found.
                    return new IconTextBinding((LinearLayout) rootView, iconImage, titleText, subtitleText);
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @androidx.annotation.NonNull
    public static IconTextBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
            @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent gives the root its layout params without attaching it; attaching happens
        // below, and a true attachToParent with a null parent throws at addView.
        View root = inflater.inflate(MenuResourceIds.iconText, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}

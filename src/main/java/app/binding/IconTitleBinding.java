/*
 * Binds a LinearLayout holding an icon and a title that carry the framework ids android.R.id.icon
 * and android.R.id.title, so it can wrap any such view tree that uses those platform ids. bind is
 * its only entry point and requires both views.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

public final class IconTitleBinding {
    @androidx.annotation.NonNull
    public final ImageView iconImage;

    @androidx.annotation.NonNull
    private final LinearLayout rootLayout;

    @androidx.annotation.NonNull
    public final TextView titleText;

    private IconTitleBinding(@androidx.annotation.NonNull LinearLayout rootLayout,
            @androidx.annotation.NonNull ImageView iconImage, @androidx.annotation.NonNull TextView titleText) {
        this.rootLayout = rootLayout;
        this.iconImage = iconImage;
        this.titleText = titleText;
    }

    @androidx.annotation.NonNull
    public static IconTitleBinding bind(@androidx.annotation.NonNull View rootView) {
        // The icon is checked first; if it is absent, the title is never searched for and the
        // error names the icon id.
        int id = android.R.id.icon;
        ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
        if (iconImage != null) {
            id = android.R.id.title;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText != null) {
                // The root must be a LinearLayout or this cast throws ClassCastException.
                return new IconTitleBinding((LinearLayout) rootView, iconImage, titleText);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Binds a scrolling detail layout whose root is a NestedScrollView, exposing four containers
 * (header, body, details, extra), an icon and eight text views. bind is its only entry point;
 * ContainerBinding calls it on the view of its content include. bind checks every child in a fixed
 * order and either returns a fully populated binding or throws an exception naming the first
 * missing id.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import app.resources.ColorResourceIds;
import androidx.viewbinding.ViewBindings;

/**
 * Every field is final and set once by the private constructor, so a binding is a fixed snapshot
 * of the views found when bind ran.
 */
public final class DetailScrollBinding {
    @androidx.annotation.NonNull
    public final TextView amountText;

    @androidx.annotation.NonNull
    public final LinearLayout bodyLayout;

    @androidx.annotation.NonNull
    public final TextView captionText;

    @androidx.annotation.NonNull
    public final TextView descriptionText;

    @androidx.annotation.NonNull
    public final LinearLayout detailsLayout;

    @androidx.annotation.NonNull
    public final LinearLayout extraLayout;

    @androidx.annotation.NonNull
    public final LinearLayout headerLayout;

    @androidx.annotation.NonNull
    public final ImageView iconImage;

    @androidx.annotation.NonNull
    public final TextView labelText;

    @androidx.annotation.NonNull
    public final TextView noteText;

    @androidx.annotation.NonNull
    private final NestedScrollView rootLayout;

    /**
     * Public handle to the root itself; it is the same object that getRoot returns.
     */
    @androidx.annotation.NonNull
    public final NestedScrollView scrollView;

    @androidx.annotation.NonNull
    public final TextView subtitleText;

    @androidx.annotation.NonNull
    public final TextView timeText;

    @androidx.annotation.NonNull
    public final TextView titleText;

    /**
     * Private, so bind is the only way to create an instance.
     */
    private DetailScrollBinding(@androidx.annotation.NonNull NestedScrollView rootLayout,
            @androidx.annotation.NonNull NestedScrollView scrollView, @androidx.annotation.NonNull LinearLayout headerLayout,
            @androidx.annotation.NonNull LinearLayout bodyLayout, @androidx.annotation.NonNull TextView titleText,
            @androidx.annotation.NonNull LinearLayout detailsLayout, @androidx.annotation.NonNull TextView subtitleText,
            @androidx.annotation.NonNull ImageView iconImage, @androidx.annotation.NonNull TextView labelText,
            @androidx.annotation.NonNull LinearLayout extraLayout, @androidx.annotation.NonNull TextView descriptionText,
            @androidx.annotation.NonNull TextView noteText, @androidx.annotation.NonNull TextView captionText,
            @androidx.annotation.NonNull TextView timeText, @androidx.annotation.NonNull TextView amountText) {
        this.rootLayout = rootLayout;
        this.scrollView = scrollView;
        this.headerLayout = headerLayout;
        this.bodyLayout = bodyLayout;
        this.titleText = titleText;
        this.detailsLayout = detailsLayout;
        this.subtitleText = subtitleText;
        this.iconImage = iconImage;
        this.labelText = labelText;
        this.extraLayout = extraLayout;
        this.descriptionText = descriptionText;
        this.noteText = noteText;
        this.captionText = captionText;
        this.timeText = timeText;
        this.amountText = amountText;
    }

    @androidx.annotation.NonNull
    public NestedScrollView getRoot() {
        return rootLayout;
    }

    @androidx.annotation.NonNull
    public static DetailScrollBinding bind(@androidx.annotation.NonNull View rootView) {
        // The root is cast before any lookup, so a root of another type fails with
        // ClassCastException at once, ahead of any missing-view report; this one reference later
        // fills both rootLayout and scrollView.
        NestedScrollView scrollView = (NestedScrollView) rootView;
        // id is reassigned before every lookup so that, when a null check fails and control falls
        // out of the nested ifs, it still holds the id of the view that was absent. The thirteen
        // lookups run in this order: header, body, title, details, subtitle, icon, label, extra,
        // description, note, caption, time, amount.
        int id = ColorResourceIds.headerLayout;
        LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
        if (headerLayout != null) {
            id = ColorResourceIds.bodyLayout;
            LinearLayout bodyLayout = ViewBindings.findChildViewById(rootView, id);
            if (bodyLayout != null) {
                // Several fields are read from ids with other names: titleText from headlineText,
                // iconImage from detailIcon and timeText from footerText. Renaming one of these
                // ids means updating the matching lookup here, not the field.
                id = ColorResourceIds.headlineText;
                TextView titleText = ViewBindings.findChildViewById(rootView, id);
                if (titleText != null) {
                    id = ColorResourceIds.detailsLayout;
                    LinearLayout detailsLayout = ViewBindings.findChildViewById(rootView, id);
                    if (detailsLayout != null) {
                        id = ColorResourceIds.subtitleText;
                        TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
                        if (subtitleText != null) {
                            id = ColorResourceIds.detailIcon;
                            ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
                            if (iconImage != null) {
                                id = ColorResourceIds.labelText;
                                TextView labelText = ViewBindings.findChildViewById(rootView, id);
                                if (labelText != null) {
                                    id = ColorResourceIds.extraLayout;
                                    LinearLayout extraLayout = ViewBindings.findChildViewById(rootView, id);
                                    if (extraLayout != null) {
                                        id = ColorResourceIds.descriptionText;
                                        TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
                                        if (descriptionText != null) {
                                            id = ColorResourceIds.noteText;
                                            TextView noteText = ViewBindings.findChildViewById(rootView, id);
                                            if (noteText != null) {
                                                id = ColorResourceIds.captionText;
                                                TextView captionText = ViewBindings.findChildViewById(rootView, id);
                                                if (captionText != null) {
                                                    id = ColorResourceIds.footerText;
                                                    TextView timeText = ViewBindings.findChildViewById(rootView, id);
                                                    if (timeText != null) {
                                                        id = ColorResourceIds.amountText;
                                                        TextView amountText = ViewBindings.findChildViewById(rootView, id);
                                                        if (amountText != null) {
                                                            // This is reached only when all thirteen lookups
                                                            // succeeded, so every field of the result is
                                                            // non-null. The arguments must follow the
                                                            // constructor's parameter order, which differs from
                                                            // the order the fields are declared in.
                                                            return new DetailScrollBinding(scrollView, scrollView,
                                                                    headerLayout, bodyLayout, titleText, detailsLayout,
                                                                    subtitleText, iconImage, labelText, extraLayout,
                                                                    descriptionText, noteText, captionText, timeText,
                                                                    amountText);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Control reaches here only when some lookup returned null; getResourceName turns the id
        // still held in id into its resource name for the NullPointerException message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

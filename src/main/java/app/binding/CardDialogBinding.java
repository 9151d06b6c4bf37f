/*
 * Binds a dialog layout whose root is a ConstraintLayout to typed references for its title and
 * message text, its content and footer containers and its close button. Callers either inflate the
 * layout through one of the inflate overloads, which always finish in bind, or pass an existing
 * view tree straight to bind. bind resolves every child up front, so once it returns each public
 * field holds a non-null view and no further lookups are needed.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.resources.ColorResourceIds;
import app.resources.MenuResourceIds;
import androidx.viewbinding.ViewBindings;

public final class CardDialogBinding {
    @androidx.annotation.NonNull
    private final ConstraintLayout rootLayout;

    @androidx.annotation.NonNull
    public final Button closeButton;

    @androidx.annotation.NonNull
    public final LinearLayout contentLayout;

    @androidx.annotation.NonNull
    public final LinearLayout footerLayout;

    @androidx.annotation.NonNull
    public final TextView messageText;

    @androidx.annotation.NonNull
    public final TextView titleText;

    private CardDialogBinding(@androidx.annotation.NonNull ConstraintLayout rootLayout,
            @androidx.annotation.NonNull TextView titleText, @androidx.annotation.NonNull LinearLayout contentLayout,
            @androidx.annotation.NonNull Button closeButton, @androidx.annotation.NonNull LinearLayout footerLayout,
            @androidx.annotation.NonNull TextView messageText) {
        this.rootLayout = rootLayout;
        this.titleText = titleText;
        this.contentLayout = contentLayout;
        this.closeButton = closeButton;
        this.footerLayout = footerLayout;
        this.messageText = messageText;
    }

    @androidx.annotation.NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    @androidx.annotation.NonNull
    public static CardDialogBinding bind(@androidx.annotation.NonNull View rootView) {
        // Each lookup first stores its id in id, so when a null check fails and control drops out
        // of the nested ifs, id still names the view that was absent; the five views are checked
        // in this order and the first one not found is the one reported.
        int id = ColorResourceIds.titleText;
        TextView titleText = ViewBindings.findChildViewById(rootView, id);
        if (titleText != null) {
            id = ColorResourceIds.contentLayout;
            LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout != null) {
                // The close button is found under the framework id android.R.id.closeButton, not
                // an app id, so the layout must give the button that id.
                id = android.R.id.closeButton;
                Button closeButton = ViewBindings.findChildViewById(rootView, id);
                if (closeButton != null) {
                    id = ColorResourceIds.footerLayout;
                    LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
                    if (footerLayout != null) {
                        id = ColorResourceIds.messageText;
                        TextView messageText = ViewBindings.findChildViewById(rootView, id);
                        if (messageText != null) {
                            // The cast requires the root itself to be a ConstraintLayout; any
                            // other root type throws ClassCastException here even after every
                            // child was found.
                            return new CardDialogBinding((ConstraintLayout) rootView, titleText,
                                    contentLayout, closeButton, footerLayout, messageText);
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric id into its package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @androidx.annotation.NonNull
    public static CardDialogBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static CardDialogBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
            @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is never told to attach, even when attachToParent is true; passing parent
        // still lets the root take layout params from it. Attaching by hand below means bind
        // always receives this layout's own root rather than the parent, and a true attachToParent
        // with a null parent throws NullPointerException at addView.
        View root = inflater.inflate(MenuResourceIds.cardDialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}

/*
 * Binds the button dialog layout: a RelativeLayout root with six required views, namely two
 * Buttons, a MaterialButton, a button row, a NestedScrollView and a body TextView. Only the
 * three-argument inflate exists, and it delegates to bind. bind either returns the filled holder
 * or throws a NullPointerException naming the first missing ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.button.MaterialButton;

import app.resources.ColorResourceIds;
import app.resources.MenuResourceIds;
import androidx.viewbinding.ViewBindings;

public final class ButtonDialogBinding {
    private final RelativeLayout rootView;

    public final Button cancelButton;

    public final MaterialButton primaryButton;

    public final LinearLayout buttonRow;

    public final Button secondaryButton;

    public final NestedScrollView scrollView;

    public final TextView bodyText;

    private ButtonDialogBinding(RelativeLayout rootView, Button cancelButton,
            MaterialButton primaryButton, LinearLayout buttonRow, Button secondaryButton,
            NestedScrollView scrollView, TextView bodyText) {
        this.rootView = rootView;
        this.cancelButton = cancelButton;
        this.primaryButton = primaryButton;
        this.buttonRow = buttonRow;
        this.secondaryButton = secondaryButton;
        this.scrollView = scrollView;
        this.bodyText = bodyText;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * There is no parent-free overload, so callers pass null and false explicitly to get an
     * unattached root; true with a null parent throws at addView.
     */
    public static ButtonDialogBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is always false, so the inflater returns the RelativeLayout root that bind
        // later casts.
        View root = inflater.inflate(MenuResourceIds.buttonDialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Six views are checked in order; the first null stops the search and its ID is the one
     * reported. cancelButton and secondaryButton are declared as Button, so any Button subclass is
     * accepted there, while primaryButton must be a MaterialButton.
     */
    public static ButtonDialogBinding bind(View rootView) {
        // A missing view breaks out with its ID for the error message.
        int id;
        missingId: {
            id = ColorResourceIds.cancelButton;
            Button cancelButton = ViewBindings.findChildViewById(rootView, id);
            if (cancelButton == null) {
                break missingId;
            }

            id = ColorResourceIds.primaryButton;
            MaterialButton primaryButton = ViewBindings.findChildViewById(rootView, id);
            if (primaryButton == null) {
                break missingId;
            }

            id = ColorResourceIds.buttonRow;
            LinearLayout buttonRow = ViewBindings.findChildViewById(rootView, id);
            if (buttonRow == null) {
                break missingId;
            }

            // The secondaryButton field is filled from the dialogSecondaryButton ID, not from the
            // secondaryButton ID that AlertCardBinding uses.
            id = ColorResourceIds.dialogSecondaryButton;
            Button secondaryButton = ViewBindings.findChildViewById(rootView, id);
            if (secondaryButton == null) {
                break missingId;
            }

            id = ColorResourceIds.scrollView;
            NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            id = ColorResourceIds.bodyText;
            TextView bodyText = ViewBindings.findChildViewById(rootView, id);
            if (bodyText == null) {
                break missingId;
            }

            // Reached only after all six lookups succeed; the root must be a RelativeLayout or the
            // cast throws ClassCastException.
            return new ButtonDialogBinding((RelativeLayout) rootView, cancelButton, primaryButton, buttonRow, secondaryButton, scrollView, bodyText);
        }
        // The numeric ID becomes a resource name for the message; an ID with no name makes
        // getResourceName throw Resources.NotFoundException instead.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

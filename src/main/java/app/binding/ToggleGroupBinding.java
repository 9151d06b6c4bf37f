/*
 * Binds a LinearLayout holding a MaterialButtonToggleGroup and three buttons, inflated from
 * MenuResourceIds.toggleGroup. The single inflate inflates the layout detached, attaches it by
 * hand when asked, then calls bind. bind resolves the group and the three buttons in order and
 * fails on the first one it cannot find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.material.button.MaterialButtonToggleGroup;

import app.resources.ColorResourceIds;
import app.resources.MenuResourceIds;
import androidx.viewbinding.ViewBindings;

public final class ToggleGroupBinding {
    @androidx.annotation.NonNull
    public final Button firstButton;

    @androidx.annotation.NonNull
    private final LinearLayout rootLayout;

    @androidx.annotation.NonNull
    public final Button secondButton;

    @androidx.annotation.NonNull
    public final MaterialButtonToggleGroup toggleGroup;

    @androidx.annotation.NonNull
    public final Button thirdButton;

    private ToggleGroupBinding(@androidx.annotation.NonNull LinearLayout rootLayout,
            @androidx.annotation.NonNull MaterialButtonToggleGroup toggleGroup, @androidx.annotation.NonNull Button firstButton,
            @androidx.annotation.NonNull Button secondButton, @androidx.annotation.NonNull Button thirdButton) {
        this.rootLayout = rootLayout;
        this.toggleGroup = toggleGroup;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.thirdButton = thirdButton;
    }

    @androidx.annotation.NonNull
    public LinearLayout getRoot() {
        return rootLayout;
    }

    @androidx.annotation.NonNull
    public static ToggleGroupBinding bind(@androidx.annotation.NonNull View rootView) {
        // Each button is searched for from the root, not from toggleGroup, so the lookups do not
        // depend on where in the tree the buttons sit. The button ids are toggleFirstButton,
        // toggleSecondButton and toggleThirdButton.
        int id = ColorResourceIds.toggleGroup;
        MaterialButtonToggleGroup toggleGroup = ViewBindings.findChildViewById(rootView, id);
        if (toggleGroup != null) {
            id = ColorResourceIds.toggleFirstButton;
            Button firstButton = ViewBindings.findChildViewById(rootView, id);
            if (firstButton != null) {
                id = ColorResourceIds.toggleSecondButton;
                Button secondButton = ViewBindings.findChildViewById(rootView, id);
                if (secondButton != null) {
                    id = ColorResourceIds.toggleThirdButton;
                    Button thirdButton = ViewBindings.findChildViewById(rootView, id);
                    if (thirdButton != null) {
                        // The root must be a LinearLayout; the arguments follow the constructor's
                        // order: group, first, second, third.
                        return new ToggleGroupBinding((LinearLayout) rootView, toggleGroup,
                                firstButton, secondButton, thirdButton);
                    }
                }
            }
        }
        // id here is whichever of the four ids was assigned last before a lookup returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @androidx.annotation.NonNull
    public static ToggleGroupBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
            @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent only supplies layout params; a true attachToParent with a null parent
        // makes addView throw NullPointerException.
        View root = inflater.inflate(MenuResourceIds.toggleGroup, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}

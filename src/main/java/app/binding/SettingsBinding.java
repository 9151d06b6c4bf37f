/*
 * Gives typed access to the seventeen required views of the settings layout, whose root is a
 * NestedScrollView: nine Buttons, two LinearLayout sections, three TextViews, a Material Slider
 * and two MaterialButtonToggleGroup containers. The single inflate overload delegates to bind.
 * bind looks the views up in field order and throws a NullPointerException naming the first absent
 * ID; otherwise it hands every reference to the private constructor.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.slider.Slider;

import app.resources.ColorResourceIds;
import app.resources.MenuResourceIds;
import androidx.viewbinding.ViewBindings;

public final class SettingsBinding {
    /**
     * Typed NestedScrollView because bind casts the root to that class; reachable only through
     * getRoot.
     */
    private final NestedScrollView rootView;

    /**
     * Buttons here are typed as android.widget.Button, so any Button subclass, including
     * MaterialButton, satisfies the assignment.
     */
    public final Button firstButton;

    public final Button secondButton;

    public final LinearLayout sectionOne;

    public final TextView sectionOneLabel;

    public final LinearLayout sectionTwo;

    public final Slider slider;

    public final TextView sliderValue;

    public final TextView sliderLabel;

    /**
     * Only the group view is held; which option buttons sit inside which group is decided by the
     * layout, not by this class.
     */
    public final MaterialButtonToggleGroup toggleGroupOne;

    public final Button optionOne;

    public final Button optionTwo;

    public final Button optionThree;

    public final Button optionFour;

    public final Button optionFive;

    public final MaterialButtonToggleGroup toggleGroupTwo;

    public final Button actionOne;

    public final Button actionTwo;

    /**
     * Private and called only from bind, after every lookup has returned non-null; the final
     * fields never change afterwards.
     */
    private SettingsBinding(NestedScrollView rootView, Button firstButton, Button secondButton,
            LinearLayout sectionOne, TextView sectionOneLabel, LinearLayout sectionTwo, Slider slider,
            TextView sliderValue, TextView sliderLabel, MaterialButtonToggleGroup toggleGroupOne,
            Button optionOne, Button optionTwo, Button optionThree, Button optionFour, Button optionFive,
            MaterialButtonToggleGroup toggleGroupTwo, Button actionOne, Button actionTwo) {
        this.rootView = rootView;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.sectionOne = sectionOne;
        this.sectionOneLabel = sectionOneLabel;
        this.sectionTwo = sectionTwo;
        this.slider = slider;
        this.sliderValue = sliderValue;
        this.sliderLabel = sliderLabel;
        this.toggleGroupOne = toggleGroupOne;
        this.optionOne = optionOne;
        this.optionTwo = optionTwo;
        this.optionThree = optionThree;
        this.optionFour = optionFour;
        this.optionFive = optionFive;
        this.toggleGroupTwo = toggleGroupTwo;
        this.actionOne = actionOne;
        this.actionTwo = actionTwo;
    }

    public NestedScrollView getRoot() {
        return rootView;
    }

    /**
     * There is no parent-free overload; pass null and false for an unattached root, since true
     * with a null parent throws NullPointerException at addView.
     */
    public static SettingsBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is always false so the returned view is the layout's own root, which bind
        // needs for its cast.
        View root = inflater.inflate(MenuResourceIds.settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static SettingsBinding bind(View rootView) {
        // A missing view breaks out with its ID for the error message.
        int id;
        missingId: {
            // Lookups run in field order. Example: if both settingsSlider and settingsActionTwo
            // are missing, only the Slider's ID is reported, because the break at that step skips
            // every later check.
            id = ColorResourceIds.settingsFirstButton;
            Button firstButton = ViewBindings.findChildViewById(rootView, id);
            if (firstButton == null) {
                break missingId;
            }

            id = ColorResourceIds.settingsSecondButton;
            Button secondButton = ViewBindings.findChildViewById(rootView, id);
            if (secondButton == null) {
                break missingId;
            }

            id = ColorResourceIds.settingsSectionOne;
            LinearLayout sectionOne = ViewBindings.findChildViewById(rootView, id);
            if (sectionOne == null) {
                break missingId;
            }

            id = ColorResourceIds.settingsSectionOneLabel;
            TextView sectionOneLabel = ViewBindings.findChildViewById(rootView, id);
            if (sectionOneLabel == null) {
                break missingId;
            }

            id = ColorResourceIds.settingsSectionTwo;
            LinearLayout sectionTwo = ViewBindings.findChildViewById(rootView, id);
            if (sectionTwo == null) {
                break missingId;
            }

            // The Slider must be the Material Components Slider class, or the typed assignment
            // throws ClassCastException.
            id = ColorResourceIds.settingsSlider;
            Slider slider = ViewBindings.findChildViewById(rootView, id);
            if (slider == null) {
                break missingId;
            }

            id = ColorResourceIds.settingsSliderValue;
            TextView sliderValue = ViewBindings.findChildViewById(rootView, id);
            if (sliderValue == null) {
                break missingId;
            }

            id = ColorResourceIds.settingsSliderLabel;
            TextView sliderLabel = ViewBindings.findChildViewById(rootView, id);
            if (sliderLabel == null) {
                break missingId;
            }

            // Must be a MaterialButtonToggleGroup; a plain LinearLayout under this ID fails the
            // typed assignment with ClassCastException.
            id = ColorResourceIds.settingsToggleGroupOne;
            MaterialButtonToggleGroup toggleGroupOne = ViewBindings.findChildViewById(rootView, id);
            if (toggleGroupOne == null) {
                break missingId;
            }

            id = ColorResourceIds.settingsOptionOne;
            Button optionOne = ViewBindings.findChildViewById(rootView, id);
            if (optionOne == null) {
                break missingId;
            }

            id = ColorResourceIds.settingsOptionTwo;
            Button optionTwo = ViewBindings.findChildViewById(rootView, id);
            if (optionTwo == null) {
                break missingId;
            }

            id = ColorResourceIds.settingsOptionThree;
            Button optionThree = ViewBindings.findChildViewById(rootView, id);
            if (optionThree == null) {
                break missingId;
            }

            id = ColorResourceIds.settingsOptionFour;
            Button optionFour = ViewBindings.findChildViewById(rootView, id);
            if (optionFour == null) {
                break missingId;
            }

            id = ColorResourceIds.settingsOptionFive;
            Button optionFive = ViewBindings.findChildViewById(rootView, id);
            if (optionFive == null) {
                break missingId;
            }

            id = ColorResourceIds.settingsToggleGroupTwo;
            MaterialButtonToggleGroup toggleGroupTwo = ViewBindings.findChildViewById(rootView, id);
            if (toggleGroupTwo == null) {
                break missingId;
            }

            id = ColorResourceIds.settingsActionOne;
            Button actionOne = ViewBindings.findChildViewById(rootView, id);
            if (actionOne == null) {
                break missingId;
            }

            id = ColorResourceIds.settingsActionTwo;
            Button actionTwo = ViewBindings.findChildViewById(rootView, id);
            if (actionTwo == null) {
                break missingId;
            }

            // Reached only after all seventeen lookups succeed; the cast throws ClassCastException
            // if the root is not a NestedScrollView.
            return new SettingsBinding((NestedScrollView) rootView, firstButton, secondButton, sectionOne, sectionOneLabel, sectionTwo, slider, sliderValue, sliderLabel, toggleGroupOne, optionOne, optionTwo, optionThree, optionFour, optionFive, toggleGroupTwo, actionOne, actionTwo);
        }
        // getResourceName throws Resources.NotFoundException instead of returning a name if the ID
        // is unknown to the root's resources.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Binds a layout rooted in a linear layout that holds a content frame and a toggle group with two
 * Material buttons. inflate builds the tree and delegates to bind. bind resolves the frame, the
 * two buttons and then the group, in that order, and throws a NullPointerException naming the
 * first absent ID. Once built, the holder's fields are final and non-null.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import app.resources.ColorResourceIds;
import app.resources.MenuResourceIds;

public final class ToggleButtonsBinding {
  private final LinearLayout rootView;

  public final FrameLayout contentFrame;

  public final MaterialButton firstButton;

  public final MaterialButton secondButton;

  public final MaterialButtonToggleGroup toggleGroup;

  private ToggleButtonsBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout contentFrame,
                               @NonNull MaterialButton firstButton,
                               @NonNull MaterialButton secondButton,
                               @NonNull MaterialButtonToggleGroup toggleGroup) {
    this.rootView = rootView;
    this.contentFrame = contentFrame;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.toggleGroup = toggleGroup;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static ToggleButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater uses parent only for layout parameters. Attachment is a separate addView below,
    // done only when requested.
    View root = inflater.inflate(MenuResourceIds.toggleButtonsLayout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToggleButtonsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ColorResourceIds.toggleContentFrame;
      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      id = ColorResourceIds.toggleFirstButton;
      MaterialButton firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = ColorResourceIds.toggleSecondButton;
      MaterialButton secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      // The group is looked up after its buttons and separately from them, so bind does not check
      // that the two buttons belong to the group.
      id = ColorResourceIds.toggleGroup;
      MaterialButtonToggleGroup toggleGroup = ViewBindings.findChildViewById(rootView, id);
      if (toggleGroup == null) {
        break missingId;
      }

      return new ToggleButtonsBinding((LinearLayout) rootView, contentFrame, firstButton,
          secondButton, toggleGroup);
    }
    // For example, with the frame present and toggleFirstButton absent, the message reports
    // toggleFirstButton, and the second button and the group are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds a layout rooted in a RelativeLayout that holds a positive and a negative Material button.
 * Both inflate overloads end in bind, which finds the positive button and then the negative one.
 * bind returns the holder or throws a NullPointerException naming the first missing ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import app.resources.ColorResourceIds;
import app.resources.MenuResourceIds;

public final class TwoButtonsBinding {
  private final RelativeLayout rootView;

  public final MaterialButton positiveButton;

  public final MaterialButton negativeButton;

  private TwoButtonsBinding(@NonNull RelativeLayout rootView,
                            @NonNull MaterialButton positiveButton,
                            @NonNull MaterialButton negativeButton) {
    this.rootView = rootView;
    this.positiveButton = positiveButton;
    this.negativeButton = negativeButton;
  }

  @NonNull
  public RelativeLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static TwoButtonsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and never attaches.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TwoButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(MenuResourceIds.twoButtonsLayout, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true. The root was inflated detached above, so it is
      // added here exactly once.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TwoButtonsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ColorResourceIds.positiveButton;
      MaterialButton positiveButton = ViewBindings.findChildViewById(rootView, id);
      if (positiveButton == null) {
        break missingId;
      }

      id = ColorResourceIds.negativeButton;
      MaterialButton negativeButton = ViewBindings.findChildViewById(rootView, id);
      if (negativeButton == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws ClassCastException.
      return new TwoButtonsBinding((RelativeLayout) rootView, positiveButton, negativeButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // If both buttons are missing, only positiveButton is reported, because the search stops at
    // the first failure.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds a layout rooted in a linear layout that holds one Material button. Either inflate overload
 * produces the tree and passes it to bind. bind returns the holder when the button is found and
 * otherwise throws a NullPointerException naming the button's ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import app.resources.ColorResourceIds;
import app.resources.MenuResourceIds;

public final class SingleButtonBinding {
  private final LinearLayout rootView;

  public final MaterialButton actionButton;

  private SingleButtonBinding(@NonNull LinearLayout rootView,
                              @NonNull MaterialButton actionButton) {
    this.rootView = rootView;
    this.actionButton = actionButton;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static SingleButtonBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SingleButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(MenuResourceIds.singleButtonLayout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SingleButtonBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ColorResourceIds.singleActionButton;
      MaterialButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or ClassCastException is thrown even though the button
      // was found.
      return new SingleButtonBinding((LinearLayout) rootView, actionButton);
    }
    // With a single lookup, id can only be singleActionButton when this point is reached.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the MenuResourceIds.scroll_buttons layout, whose root is a ScrollView, by looking up three
 * views under the platform ids android.R.id.button1, button2 and button3 instead of app ids.
 * inflate builds the tree and defers to bind. bind returns a binding only if all three views are
 * present, and otherwise throws naming the first one missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resources.MenuResourceIds;

import androidx.viewbinding.ViewBindings;

public final class ScrollButtonsBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Found under android.R.id.button1 and typed as ImageButton. The view at that id must be an
   * ImageButton, or the assignment from findChildViewById throws ClassCastException.
   */
  @NonNull
  public final ImageButton btnPickFile;

  /**
   * A Button, taken from android.R.id.button2.
   */
  @NonNull
  public final Button btnSignIn;

  /**
   * A Button, taken from android.R.id.button3.
   */
  @NonNull
  public final Button content;

  private ScrollButtonsBinding(@NonNull ScrollView rootView,
      @NonNull ImageButton btnPickFile, @NonNull Button btnSignIn, @NonNull Button content) {
    this.rootView = rootView;
    this.btnPickFile = btnPickFile;
    this.btnSignIn = btnSignIn;
    this.content = content;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ScrollButtonsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScrollButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(MenuResourceIds.scroll_buttons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScrollButtonsBinding bind(@NonNull View rootView) {
    // Each required view is looked up by id; the first missing one is reported below.
    int id;
    // Ids are tried button1, button2, then button3. getResourceName below also resolves platform
    // ids, giving names in the android package such as android:id/button1.
    missingId: {
      id = android.R.id.button1;
      ImageButton btnPickFile = ViewBindings.findChildViewById(rootView, id);
      if (btnPickFile == null) {
        break missingId;
      }

      id = android.R.id.button2;
      Button btnSignIn = ViewBindings.findChildViewById(rootView, id);
      if (btnSignIn == null) {
        break missingId;
      }

      id = android.R.id.button3;
      Button content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      // The cast requires the root element to be a ScrollView.
      return new ScrollButtonsBinding((ScrollView) rootView, btnPickFile, btnSignIn, content
);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Gives typed access to the views of the MenuResourceIds.button_pair_portrait layout, using the
 * same three ids as the button_pair binding. inflate creates the tree and delegates to bind, which
 * resolves the content frame and both buttons and keeps them with the root LinearLayout. Any
 * missing id aborts binding with a NullPointerException naming that id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resources.ColorResourceIds;
import app.resources.MenuResourceIds;

import androidx.viewbinding.ViewBindings;

public final class ButtonPairPortraitBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnPickFile;

  @NonNull
  public final Button btnSignIn;

  @NonNull
  public final FrameLayout content;

  private ButtonPairPortraitBinding(@NonNull LinearLayout rootView, @NonNull Button btnPickFile,
      @NonNull Button btnSignIn, @NonNull FrameLayout content) {
    this.rootView = rootView;
    this.btnPickFile = btnPickFile;
    this.btnSignIn = btnSignIn;
    this.content = content;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ButtonPairPortraitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ButtonPairPortraitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the layout's own root, so bind always receives that root
    // and never parent.
    View root = inflater.inflate(MenuResourceIds.button_pair_portrait, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ButtonPairPortraitBinding bind(@NonNull View rootView) {
    // Each required view is looked up by id; the first missing one is reported below.
    int id;
    // Because id is reassigned before each lookup, breaking out of this block leaves it at the
    // failed id. For example, if content is absent, the buttons are never looked up and content is
    // reported.
    missingId: {
      id = ColorResourceIds.content;
      FrameLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = ColorResourceIds.btn_pick_file;
      Button btnPickFile = ViewBindings.findChildViewById(rootView, id);
      if (btnPickFile == null) {
        break missingId;
      }

      id = ColorResourceIds.btn_sign_in;
      Button btnSignIn = ViewBindings.findChildViewById(rootView, id);
      if (btnSignIn == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a LinearLayout; otherwise
      // ClassCastException is thrown.
      return new ButtonPairPortraitBinding((LinearLayout) rootView, btnPickFile, btnSignIn,
          content);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

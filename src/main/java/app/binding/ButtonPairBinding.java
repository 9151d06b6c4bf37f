/*
 * Binds the MenuResourceIds.button_pair layout to typed fields. inflate builds the tree from that
 * layout and passes the root to bind, which finds the content frame and the two buttons by id and
 * stores them with the root LinearLayout. bind alone can wrap a tree inflated elsewhere, as long
 * as it holds all three ids.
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

public final class ButtonPairBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnPickFile;

  @NonNull
  public final Button btnSignIn;

  @NonNull
  public final FrameLayout content;

  private ButtonPairBinding(@NonNull LinearLayout rootView, @NonNull Button btnPickFile,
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
  public static ButtonPairBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ButtonPairBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument stays false so that attaching happens once, through addView below; parent
    // is still used for the root's layout parameters.
    View root = inflater.inflate(MenuResourceIds.button_pair, parent, false);
    // With attachToParent true, a null parent makes addView throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ButtonPairBinding bind(@NonNull View rootView) {
    // Each required view is looked up by id; the first missing one is reported below.
    int id;
    // Lookups run content, btn_pick_file, then btn_sign_in, and each break leaves id at the one
    // that failed; with only btn_sign_in absent, the message names btn_sign_in.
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

      return new ButtonPairBinding((LinearLayout) rootView, btnPickFile, btnSignIn, content);
    }
    // getResourceName turns the int id into its package:type/name form for the message, and throws
    // Resources.NotFoundException if the id is unknown to the resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

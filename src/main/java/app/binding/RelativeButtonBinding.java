/*
 * Wraps the MenuResourceIds.relative_button layout, rooted in a RelativeLayout. inflate builds the
 * tree and bind resolves a content frame and two MaterialButtons through relative_-prefixed ids
 * rather than content, btn_pick_file and btn_sign_in. The fields keep the short names content,
 * btnPickFile and btnSignIn, so callers reach them the same way as in the other button bindings.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;

import app.resources.ColorResourceIds;
import app.resources.MenuResourceIds;

import androidx.viewbinding.ViewBindings;

public final class RelativeButtonBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Holds the view with id relative_btn_pick_file; btnSignIn and content likewise map to
   * relative_btn_sign_in and relative_content.
   */
  @NonNull
  public final MaterialButton btnPickFile;

  @NonNull
  public final MaterialButton btnSignIn;

  @NonNull
  public final FrameLayout content;

  private RelativeButtonBinding(@NonNull RelativeLayout rootView,
      @NonNull MaterialButton btnPickFile, @NonNull MaterialButton btnSignIn,
      @NonNull FrameLayout content) {
    this.rootView = rootView;
    this.btnPickFile = btnPickFile;
    this.btnSignIn = btnSignIn;
    this.content = content;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RelativeButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RelativeButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching here means bind receives the layout's own RelativeLayout root; parent only
    // supplies layout parameters.
    View root = inflater.inflate(MenuResourceIds.relative_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RelativeButtonBinding bind(@NonNull View rootView) {
    // Each required view is looked up by id; the first missing one is reported below.
    int id;
    // The order is content, pick, then sign-in, and the first null leaves id at that entry. A
    // layout that carries btn_pick_file but not relative_btn_pick_file is therefore reported as
    // missing relative_btn_pick_file.
    missingId: {
      id = ColorResourceIds.relative_content;
      FrameLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = ColorResourceIds.relative_btn_pick_file;
      MaterialButton btnPickFile = ViewBindings.findChildViewById(rootView, id);
      if (btnPickFile == null) {
        break missingId;
      }

      id = ColorResourceIds.relative_btn_sign_in;
      MaterialButton btnSignIn = ViewBindings.findChildViewById(rootView, id);
      if (btnSignIn == null) {
        break missingId;
      }

      // The cast needs a RelativeLayout root, or ClassCastException is thrown.
      return new RelativeButtonBinding((RelativeLayout) rootView, btnPickFile, btnSignIn, content);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

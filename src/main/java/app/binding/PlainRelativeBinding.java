/*
 * Wraps a layout rooted in a RelativeLayout with no bound children. inflate creates the tree, and
 * bind only checks and casts the root, so the holder exposes nothing but getRootView.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resources.MenuResourceIds;

public final class PlainRelativeBinding {
  private final RelativeLayout rootView;

  private PlainRelativeBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public RelativeLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static PlainRelativeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlainRelativeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(MenuResourceIds.plainRelativeLayout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlainRelativeBinding bind(@NonNull View rootView) {
    // With no child lookups there is no missing-ID path, so a null root is the only case rejected
    // explicitly. A root that is not a RelativeLayout fails at the cast below instead.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new PlainRelativeBinding((RelativeLayout) rootView);
  }
}

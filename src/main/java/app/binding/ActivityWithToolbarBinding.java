/*
 * Inflates or wraps the toolbar-and-container layout and exposes its two required children as
 * typed fields, failing at once when either is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentContainerView;

import com.google.android.material.appbar.MaterialToolbar;

import com.lorvirex.earthquake.R;
import androidx.viewbinding.ViewBindings;

/** View binding for {@code R.layout.activity_with_toolbar}. */
public final class ActivityWithToolbarBinding {
  /**
   * Kept private and returned through getRoot; the two child fields are public and final.
   */
  private final LinearLayout rootView;

  public final MaterialToolbar toolbar;

  public final FragmentContainerView fragmentContainer;

  private ActivityWithToolbarBinding(LinearLayout rootView, MaterialToolbar toolbar,
      FragmentContainerView fragmentContainer) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.fragmentContainer = fragmentContainer;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityWithToolbarBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Parent supplies layout params only; attaching happens explicitly below, and a null parent
    // with attachToParent true throws.
    View root = inflater.inflate(R.layout.activity_with_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate paths end in bind, so the same required-view checks apply.
    return bind(root);
  }

  /**
   * Both children are required; a missing one raises NullPointerException naming its resource id.
   */
  public static ActivityWithToolbarBinding bind(View rootView) {
    int id;
    // Each lookup sets id before it searches, so a break leaves id naming the view that was not
    // found.
    missingId: {
      id = R.id.toolbar;
      // Searches the root's descendants, not the root itself, so the toolbar must sit below the
      // root.
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      // The declared type requires a FragmentContainerView; a plain FrameLayout with this id would
      // throw ClassCastException.
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      // Unlike the other bindings here, the root is a LinearLayout, so getRoot() returns that
      // type.
      return new ActivityWithToolbarBinding((LinearLayout) rootView, toolbar, fragmentContainer);
    }
    // getResourceName gives the full package:type/entry form, such as
    // com.lorvirex.earthquake:id/toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

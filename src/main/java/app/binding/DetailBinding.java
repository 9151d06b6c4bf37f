/*
 * Binds the thirteen child views of the detail layout, under a CoordinatorLayout root, into typed
 * public fields. inflate inflates without attaching, adds the root to the parent when asked, then
 * calls bind; a caller that already has an inflated root can call bind directly. bind checks the
 * views one at a time in a fixed order. At the first missing view it throws a NullPointerException
 * carrying that view's resource name, so an instance exists only when every view was found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import com.lorvirex.earthquake.R;
import androidx.viewbinding.ViewBindings;

/** View binding for {@code R.layout.activity_detail}. */
public final class DetailBinding {
  /**
   * Typed as CoordinatorLayout because bind casts the root to it; another root type throws
   * ClassCastException once every lookup has passed.
   */
  private final CoordinatorLayout rootView;

  public final MaterialToolbar toolbar;

  public final AppBarLayout appBar;

  public final TextView label;

  public final ImageView icon;

  public final ImageView badge;

  public final TextView caption;

  /**
   * Found under the framework id android.R.id.list.
   */
  public final LinearLayout listContainer;

  public final MaterialButton actionButton;

  public final CircularProgressIndicator progressIndicator;

  public final ImageView thumbnail;

  public final TextView description;

  /**
   * summary and title are found under the framework ids android.R.id.summary and
   * android.R.id.title, not app ids.
   */
  public final TextView summary;

  public final TextView title;

  /**
   * Private, reached only from bind after every lookup returned a view.
   */
  private DetailBinding(CoordinatorLayout rootView, MaterialToolbar toolbar, AppBarLayout appBar,
      TextView label, ImageView icon, ImageView badge, TextView caption,
      LinearLayout listContainer, MaterialButton actionButton,
      CircularProgressIndicator progressIndicator, ImageView thumbnail, TextView description,
      TextView summary, TextView title) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.appBar = appBar;
    this.label = label;
    this.icon = icon;
    this.badge = badge;
    this.caption = caption;
    this.listContainer = listContainer;
    this.actionButton = actionButton;
    this.progressIndicator = progressIndicator;
    this.thumbnail = thumbnail;
    this.description = description;
    this.summary = summary;
    this.title = title;
  }

  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the root's layout_ attributes are not applied against any parent.
   */
  public static DetailBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DetailBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passes false here and attaches by hand below; the parent still supplies layout params.
    // attachToParent set to true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.activity_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // If bind throws, the root stays attached to the parent, because the add has already happened.
    return bind(root);
  }

  public static DetailBinding bind(View rootView) {
    // Set before each lookup, so after a break it names the view that was absent.
    int id;
    missingId: {
      id = R.id.toolbar;
      // A view found under the id but of another type fails with ClassCastException at this
      // assignment, not with the missing-view error.
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.app_bar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.badge;
      ImageView badge = ViewBindings.findChildViewById(rootView, id);
      if (badge == null) {
        break missingId;
      }

      id = R.id.caption;
      TextView caption = ViewBindings.findChildViewById(rootView, id);
      if (caption == null) {
        break missingId;
      }

      id = android.R.id.list;
      LinearLayout listContainer = ViewBindings.findChildViewById(rootView, id);
      if (listContainer == null) {
        break missingId;
      }

      id = R.id.action_button;
      MaterialButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      // Also a framework id; the declared type requires the view to be a CircularProgressIndicator,
      // not a platform ProgressBar.
      id = android.R.id.progress;
      CircularProgressIndicator progressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (progressIndicator == null) {
        break missingId;
      }

      id = R.id.thumbnail;
      ImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = android.R.id.summary;
      TextView summary = ViewBindings.findChildViewById(rootView, id);
      if (summary == null) {
        break missingId;
      }

      id = android.R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Lookups all succeeded; only the root cast to CoordinatorLayout can still fail.
      return new DetailBinding((CoordinatorLayout) rootView, toolbar, appBar, label, icon, badge,
          caption, listContainer, actionButton, progressIndicator, thumbnail, description, summary,
          title);
    }
    // If summary is the first view missing, the message reads Missing required view with ID:
    // android:id/summary.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

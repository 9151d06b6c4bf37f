/*
 * Exposes a pager layout rooted in a linear layout, which holds an action button, a custom view
 * pager, the container around it, a dots indicator and a title text. Either inflate overload
 * builds the tree and passes its root to bind. bind looks up the five children in order and throws
 * a NullPointerException naming the first ID it cannot find. A successful bind returns a holder
 * whose public fields never change.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.lorvirex.earthquake.DynamicHeightViewPager;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import app.resources.ColorResourceIds;
import app.resources.MenuResourceIds;

public final class PagerDotsBinding {
  private final LinearLayout rootView;

  public final Button actionButton;

  public final DynamicHeightViewPager viewPager;

  public final LinearLayout pagerContainer;

  public final DotsIndicator dotsIndicator;

  public final TextView titleText;

  private PagerDotsBinding(@NonNull LinearLayout rootView, @NonNull Button actionButton,
                           @NonNull DynamicHeightViewPager viewPager,
                           @NonNull LinearLayout pagerContainer,
                           @NonNull DotsIndicator dotsIndicator, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.viewPager = viewPager;
    this.pagerContainer = pagerContainer;
    this.dotsIndicator = dotsIndicator;
    this.titleText = titleText;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static PagerDotsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PagerDotsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(MenuResourceIds.pagerDotsLayout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PagerDotsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ColorResourceIds.pagerActionButton;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      // The found view is assigned directly to the custom pager type, so the layout must declare
      // that class (or a subclass) under this ID, or a ClassCastException follows.
      id = ColorResourceIds.viewPager;
      DynamicHeightViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = ColorResourceIds.pagerContainer;
      LinearLayout pagerContainer = ViewBindings.findChildViewById(rootView, id);
      if (pagerContainer == null) {
        break missingId;
      }

      id = ColorResourceIds.dotsIndicator;
      DotsIndicator dotsIndicator = ViewBindings.findChildViewById(rootView, id);
      if (dotsIndicator == null) {
        break missingId;
      }

      // titleText is read from the shared headlineText ID, which ToolbarCardsBinding also binds,
      // there as footerText2.
      id = ColorResourceIds.headlineText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new PagerDotsBinding((LinearLayout) rootView, actionButton, viewPager, pagerContainer,
          dotsIndicator, titleText);
    }
    // id still holds the lookup that broke out, e.g. dotsIndicator when the pager and its
    // container are present but the indicator is not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

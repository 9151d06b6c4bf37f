/*
 * Binds a layout rooted in a linear layout that holds a toolbar and app bar, an action button, two
 * cards, a title, an item list, eleven detail texts, a circular progress indicator and three
 * footer texts. inflate builds the tree and delegates to bind, which performs twenty-two lookups
 * in a fixed order and throws a NullPointerException naming the first absent ID. Several lookups
 * use framework IDs from android.R.id instead of the app's own. Each typed assignment means the
 * view's class must match its field. The holder is immutable once built.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import app.resources.ColorResourceIds;
import app.resources.MenuResourceIds;

public final class ToolbarCardsBinding {
  private final LinearLayout rootView;

  public final MaterialToolbar toolbar;

  public final AppBarLayout appBar;

  public final MaterialButton actionButton;

  public final MaterialCardView firstCard;

  public final MaterialCardView secondCard;

  public final TextView titleText;

  /**
   * Typed as a LinearLayout, so the view found under android.R.id.list must be a LinearLayout or a
   * subclass of it.
   */
  public final LinearLayout itemList;

  /**
   * detailText1 to detailText11 are bound one-to-one from the IDs of the same names, in numeric
   * order. Adding one needs a field, a constructor parameter, a lookup and the matching argument
   * in bind.
   */
  public final TextView detailText1;

  public final TextView detailText2;

  public final TextView detailText3;

  public final TextView detailText4;

  public final TextView detailText5;

  public final TextView detailText6;

  public final TextView detailText7;

  public final TextView detailText8;

  public final TextView detailText9;

  public final TextView detailText10;

  public final TextView detailText11;

  /**
   * Bound from the framework progress ID, so the view with that ID must be a Material
   * CircularProgressIndicator.
   */
  public final CircularProgressIndicator progressIndicator;

  /**
   * footerText1 to footerText3 come from three unrelated IDs: footerText, headlineText and
   * android.R.id.title.
   */
  public final TextView footerText1;

  public final TextView footerText2;

  public final TextView footerText3;

  /**
   * Arguments are positional and many share the TextView type, so swapping two of them in a call
   * still compiles. The call in bind must keep the same order as this list.
   */
  private ToolbarCardsBinding(@NonNull LinearLayout rootView, @NonNull MaterialToolbar toolbar,
                              @NonNull AppBarLayout appBar, @NonNull MaterialButton actionButton,
                              @NonNull MaterialCardView firstCard,
                              @NonNull MaterialCardView secondCard, @NonNull TextView titleText,
                              @NonNull LinearLayout itemList, @NonNull TextView detailText1,
                              @NonNull TextView detailText2, @NonNull TextView detailText3,
                              @NonNull TextView detailText4, @NonNull TextView detailText5,
                              @NonNull TextView detailText6, @NonNull TextView detailText7,
                              @NonNull TextView detailText8, @NonNull TextView detailText9,
                              @NonNull TextView detailText10, @NonNull TextView detailText11,
                              @NonNull CircularProgressIndicator progressIndicator,
                              @NonNull TextView footerText1, @NonNull TextView footerText2,
                              @NonNull TextView footerText3) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.appBar = appBar;
    this.actionButton = actionButton;
    this.firstCard = firstCard;
    this.secondCard = secondCard;
    this.titleText = titleText;
    this.itemList = itemList;
    this.detailText1 = detailText1;
    this.detailText2 = detailText2;
    this.detailText3 = detailText3;
    this.detailText4 = detailText4;
    this.detailText5 = detailText5;
    this.detailText6 = detailText6;
    this.detailText7 = detailText7;
    this.detailText8 = detailText8;
    this.detailText9 = detailText9;
    this.detailText10 = detailText10;
    this.detailText11 = detailText11;
    this.progressIndicator = progressIndicator;
    this.footerText1 = footerText1;
    this.footerText2 = footerText2;
    this.footerText3 = footerText3;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static ToolbarCardsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies only layout parameters. addView below attaches the root when requested.
    View root = inflater.inflate(MenuResourceIds.toolbarCardsLayout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarCardsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ColorResourceIds.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = ColorResourceIds.appBar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      // Framework ID button1 serves as the action button. The view with that ID must be a
      // MaterialButton, or the assignment throws ClassCastException.
      id = android.R.id.button1;
      MaterialButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      // firstCard and secondCard are looked up under framework button IDs although they are cards;
      // the typed assignment is unchecked by name, so the layout's view types must match.
      id = android.R.id.button2;
      MaterialCardView firstCard = ViewBindings.findChildViewById(rootView, id);
      if (firstCard == null) {
        break missingId;
      }

      id = android.R.id.button3;
      MaterialCardView secondCard = ViewBindings.findChildViewById(rootView, id);
      if (secondCard == null) {
        break missingId;
      }

      // The title uses the titleText ID, which is distinct from the headlineText ID used later for
      // footerText2.
      id = ColorResourceIds.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = android.R.id.list;
      LinearLayout itemList = ViewBindings.findChildViewById(rootView, id);
      if (itemList == null) {
        break missingId;
      }

      id = ColorResourceIds.detailText1;
      TextView detailText1 = ViewBindings.findChildViewById(rootView, id);
      if (detailText1 == null) {
        break missingId;
      }

      id = ColorResourceIds.detailText2;
      TextView detailText2 = ViewBindings.findChildViewById(rootView, id);
      if (detailText2 == null) {
        break missingId;
      }

      id = ColorResourceIds.detailText3;
      TextView detailText3 = ViewBindings.findChildViewById(rootView, id);
      if (detailText3 == null) {
        break missingId;
      }

      id = ColorResourceIds.detailText4;
      TextView detailText4 = ViewBindings.findChildViewById(rootView, id);
      if (detailText4 == null) {
        break missingId;
      }

      id = ColorResourceIds.detailText5;
      TextView detailText5 = ViewBindings.findChildViewById(rootView, id);
      if (detailText5 == null) {
        break missingId;
      }

      id = ColorResourceIds.detailText6;
      TextView detailText6 = ViewBindings.findChildViewById(rootView, id);
      if (detailText6 == null) {
        break missingId;
      }

      id = ColorResourceIds.detailText7;
      TextView detailText7 = ViewBindings.findChildViewById(rootView, id);
      if (detailText7 == null) {
        break missingId;
      }

      id = ColorResourceIds.detailText8;
      TextView detailText8 = ViewBindings.findChildViewById(rootView, id);
      if (detailText8 == null) {
        break missingId;
      }

      id = ColorResourceIds.detailText9;
      TextView detailText9 = ViewBindings.findChildViewById(rootView, id);
      if (detailText9 == null) {
        break missingId;
      }

      id = ColorResourceIds.detailText10;
      TextView detailText10 = ViewBindings.findChildViewById(rootView, id);
      if (detailText10 == null) {
        break missingId;
      }

      id = ColorResourceIds.detailText11;
      TextView detailText11 = ViewBindings.findChildViewById(rootView, id);
      if (detailText11 == null) {
        break missingId;
      }

      id = android.R.id.progress;
      CircularProgressIndicator progressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (progressIndicator == null) {
        break missingId;
      }

      id = ColorResourceIds.footerText;
      TextView footerText1 = ViewBindings.findChildViewById(rootView, id);
      if (footerText1 == null) {
        break missingId;
      }

      // Same headlineText ID that PagerDotsBinding binds as its title. Here it fills the second
      // footer slot.
      id = ColorResourceIds.headlineText;
      TextView footerText2 = ViewBindings.findChildViewById(rootView, id);
      if (footerText2 == null) {
        break missingId;
      }

      // This is the last lookup, so reaching the constructor means all twenty-two children were
      // found.
      id = android.R.id.title;
      TextView footerText3 = ViewBindings.findChildViewById(rootView, id);
      if (footerText3 == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after every child lookup succeeds, so a wrong root
      // type surfaces as ClassCastException rather than as the missing-ID error.
      return new ToolbarCardsBinding((LinearLayout) rootView, toolbar, appBar, actionButton,
          firstCard, secondCard, titleText, itemList, detailText1, detailText2, detailText3,
          detailText4, detailText5, detailText6, detailText7, detailText8, detailText9,
          detailText10, detailText11, progressIndicator, footerText1, footerText2, footerText3);
    }
    // id holds the ID that broke out. Framework IDs resolve to android-package names, so a missing
    // progress view reports android:id/progress.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

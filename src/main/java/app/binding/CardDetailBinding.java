/*
 * Binds the twenty-three child views of the card detail layout, under a LinearLayout root, into
 * typed public fields. Callers either use inflate, which inflates the layout, optionally adds it
 * to a parent and hands the root to bind, or pass an already inflated root straight to bind. bind
 * looks the views up one at a time in a fixed order. The first lookup that finds nothing stops the
 * search and throws a NullPointerException carrying that id's resource name. Only bind calls the
 * private constructor, so every public field of an instance refers to a view that was found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import com.lorvirex.earthquake.R;
import androidx.viewbinding.ViewBindings;

/** View binding for {@code R.layout.activity_card_detail}. */
public final class CardDetailBinding {
  /**
   * Held as a LinearLayout because bind casts the root to that type; a root of any other type
   * fails with ClassCastException after every lookup has succeeded.
   */
  private final LinearLayout rootView;

  public final MaterialToolbar toolbar;

  public final AppBarLayout appBar;

  public final MaterialButton positiveButton;

  public final MaterialCardView firstCard;

  public final MaterialCardView secondCard;

  public final MaterialButton closeButton;

  public final TextView headerText;

  /**
   * Found under the framework id android.R.id.list rather than an app id.
   */
  public final LinearLayout listContainer;

  public final TextView subtitle;

  /**
   * detail1 through detail10 map in order to R.id.detail_1 through R.id.detail_10; a gap at any
   * index stops binding at that index.
   */
  public final TextView detail1;

  public final TextView detail2;

  public final TextView detail3;

  public final TextView detail4;

  public final TextView detail5;

  public final TextView detail6;

  public final TextView detail7;

  public final TextView detail8;

  public final TextView detail9;

  public final TextView detail10;

  /**
   * Bound from the framework id android.R.id.progress, so the layout must put a
   * CircularProgressIndicator under that id.
   */
  public final CircularProgressIndicator progressIndicator;

  public final TextView footerText;

  public final TextView footerSubtext;

  /**
   * Looked up under android.R.id.title, not a footer id, so the footer note in the layout must
   * carry that framework id.
   */
  public final TextView footerNote;

  /**
   * Private so that only bind can create an instance, and it does so only after checking each view
   * for null.
   */
  private CardDetailBinding(LinearLayout rootView, MaterialToolbar toolbar, AppBarLayout appBar,
      MaterialButton positiveButton, MaterialCardView firstCard, MaterialCardView secondCard,
      MaterialButton closeButton, TextView headerText, LinearLayout listContainer,
      TextView subtitle, TextView detail1, TextView detail2, TextView detail3, TextView detail4,
      TextView detail5, TextView detail6, TextView detail7, TextView detail8, TextView detail9,
      TextView detail10, CircularProgressIndicator progressIndicator, TextView footerText,
      TextView footerSubtext, TextView footerNote) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.appBar = appBar;
    this.positiveButton = positiveButton;
    this.firstCard = firstCard;
    this.secondCard = secondCard;
    this.closeButton = closeButton;
    this.headerText = headerText;
    this.listContainer = listContainer;
    this.subtitle = subtitle;
    this.detail1 = detail1;
    this.detail2 = detail2;
    this.detail3 = detail3;
    this.detail4 = detail4;
    this.detail5 = detail5;
    this.detail6 = detail6;
    this.detail7 = detail7;
    this.detail8 = detail8;
    this.detail9 = detail9;
    this.detail10 = detail10;
    this.progressIndicator = progressIndicator;
    this.footerText = footerText;
    this.footerSubtext = footerSubtext;
    this.footerNote = footerNote;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the layout_ attributes on the XML root are not resolved against
   * any parent.
   */
  public static CardDetailBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static CardDetailBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Always passes false and attaches by hand afterward; the parent is still passed so the root
    // gets layout params generated from it. When attachToParent is true, parent must be non-null
    // or addView throws.
    View root = inflater.inflate(R.layout.activity_card_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Runs after the attach, so if bind throws, the root has already been added to the parent.
    return bind(root);
  }

  public static CardDetailBinding bind(View rootView) {
    // Each step stores its id here before its lookup, so when a break leaves the block, id still
    // holds the id that was not found.
    int id;
    // Any break skips the constructor call and falls through to the error path below the block;
    // finishing every lookup returns from inside the block.
    missingId: {
      id = R.id.toolbar;
      // findChildViewById searches the views below the root and returns null when none has the id;
      // its result is cast to the declared type, so a view of the wrong type throws
      // ClassCastException here rather than reaching the missing-id error.
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.app_bar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      // Framework button ids: button1 is bound as a MaterialButton, while button2 and button3 below
      // are bound as MaterialCardView, so the layout must use those view types under those ids.
      id = android.R.id.button1;
      MaterialButton positiveButton = ViewBindings.findChildViewById(rootView, id);
      if (positiveButton == null) {
        break missingId;
      }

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

      // Another framework id, android.R.id.closeButton, bound as a MaterialButton.
      id = android.R.id.closeButton;
      MaterialButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.header_text;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = android.R.id.list;
      LinearLayout listContainer = ViewBindings.findChildViewById(rootView, id);
      if (listContainer == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      // The detail lookups run in numeric order, so if detail_4 and detail_7 are both absent, the
      // error names detail_4.
      id = R.id.detail_1;
      TextView detail1 = ViewBindings.findChildViewById(rootView, id);
      if (detail1 == null) {
        break missingId;
      }

      id = R.id.detail_2;
      TextView detail2 = ViewBindings.findChildViewById(rootView, id);
      if (detail2 == null) {
        break missingId;
      }

      id = R.id.detail_3;
      TextView detail3 = ViewBindings.findChildViewById(rootView, id);
      if (detail3 == null) {
        break missingId;
      }

      id = R.id.detail_4;
      TextView detail4 = ViewBindings.findChildViewById(rootView, id);
      if (detail4 == null) {
        break missingId;
      }

      id = R.id.detail_5;
      TextView detail5 = ViewBindings.findChildViewById(rootView, id);
      if (detail5 == null) {
        break missingId;
      }

      id = R.id.detail_6;
      TextView detail6 = ViewBindings.findChildViewById(rootView, id);
      if (detail6 == null) {
        break missingId;
      }

      id = R.id.detail_7;
      TextView detail7 = ViewBindings.findChildViewById(rootView, id);
      if (detail7 == null) {
        break missingId;
      }

      id = R.id.detail_8;
      TextView detail8 = ViewBindings.findChildViewById(rootView, id);
      if (detail8 == null) {
        break missingId;
      }

      id = R.id.detail_9;
      TextView detail9 = ViewBindings.findChildViewById(rootView, id);
      if (detail9 == null) {
        break missingId;
      }

      id = R.id.detail_10;
      TextView detail10 = ViewBindings.findChildViewById(rootView, id);
      if (detail10 == null) {
        break missingId;
      }

      id = android.R.id.progress;
      CircularProgressIndicator progressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (progressIndicator == null) {
        break missingId;
      }

      id = R.id.footer_text;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = R.id.footer_subtext;
      TextView footerSubtext = ViewBindings.findChildViewById(rootView, id);
      if (footerSubtext == null) {
        break missingId;
      }

      id = android.R.id.title;
      TextView footerNote = ViewBindings.findChildViewById(rootView, id);
      if (footerNote == null) {
        break missingId;
      }

      // The root cast happens only here, so a root that is not a LinearLayout is detected only
      // after all twenty-three lookups have passed.
      return new CardDetailBinding((LinearLayout) rootView, toolbar, appBar, positiveButton,
          firstCard, secondCard, closeButton, headerText, listContainer, subtitle, detail1, detail2,
          detail3, detail4, detail5, detail6, detail7, detail8, detail9, detail10, progressIndicator,
          footerText, footerSubtext, footerNote);
    }
    // Turns the stored id into its full resource name for the message, for example
    // android:id/title for a missing footer note.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

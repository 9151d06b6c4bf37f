/*
 * Wraps an already-inflated card view. bind looks up an image view and two text views under the
 * given root, in a fixed order, and returns them together with the root cast to a card view. The
 * search stops at the first ID it cannot find and reports that ID by resource name in a
 * NullPointerException.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import app.resources.ColorResourceIds;

public final class CardImageBinding {
  private final MaterialCardView rootView;

  public final ImageView imageView;

  public final TextView titleText;

  public final TextView subtitleText;

  private CardImageBinding(@NonNull MaterialCardView rootView, @NonNull ImageView imageView,
                           @NonNull TextView titleText, @NonNull TextView subtitleText) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
  }

  @NonNull
  public MaterialCardView getRootView() {
    return rootView;
  }

  @NonNull
  public static CardImageBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block is the only success path. Any break skips the constructor and falls
    // through to the throw, with id still holding the lookup that failed.
    missingId: {
      id = ColorResourceIds.cardImage;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = ColorResourceIds.cardTitleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ColorResourceIds.cardSubtitleText;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      return new CardImageBinding((MaterialCardView) rootView, imageView, titleText, subtitleText);
    }
    // For example, if the image is found but the title is not, id equals cardTitleText here, so
    // the message carries that ID's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

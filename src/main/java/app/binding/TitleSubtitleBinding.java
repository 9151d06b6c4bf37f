/*
 * Binds a LinearLayout row with a title and a subtitle TextView. inflate builds it from
 * LayoutResourceIds.titleSubtitle and hands the root to bind, which finds both text views or
 * throws a NullPointerException naming the first absent one.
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
import com.lorvirex.earthquake.R;
import app.resources.LayoutResourceIds;

public final class TitleSubtitleBinding {
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView subtitleText;

    private TitleSubtitleBinding(@NonNull LinearLayout rootLayout, @NonNull TextView titleText, @NonNull TextView subtitleText) {
        this.rootLayout = rootLayout;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    @NonNull public LinearLayout getRootView() {
        return rootLayout;
    }

    @NonNull public static TitleSubtitleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflates without attaching so the layout root is returned. attachToParent true calls
        // addView on the parent, which must then be non-null.
        View root = inflater.inflate(LayoutResourceIds.titleSubtitle, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull public static TitleSubtitleBinding bind(@NonNull View rootView) {
        int id;
        // titleText comes from R.id.primaryText and subtitleText from R.id.secondaryText, the ids
        // InfoRowBinding reads into its label and value fields.
        id = R.id.primaryText;
        TextView titleText = ViewBindings.findChildViewById(rootView, id);
        if (titleText != null) {
            id = R.id.secondaryText;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText != null) {
                return new TitleSubtitleBinding((LinearLayout) rootView, titleText, subtitleText);
            }
        }
        // Example: when primaryText exists but secondaryText does not, id holds the secondaryText
        // id and the message names that resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

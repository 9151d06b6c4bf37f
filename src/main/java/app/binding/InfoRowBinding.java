/*
 * Binds a row layout of two TextViews under a LinearLayout root. inflate builds the row from
 * LayoutResourceIds.infoRow and passes the root to bind, which finds the label and value views or
 * throws naming the first one absent.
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

public final class InfoRowBinding {
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    public final TextView labelText;
    @NonNull
    public final TextView valueText;

    private InfoRowBinding(
        @NonNull LinearLayout rootLayout,
        @NonNull TextView labelText,
        @NonNull TextView valueText
    ) {
        this.rootLayout = rootLayout;
        this.labelText = labelText;
        this.valueText = valueText;
    }

    // Root view is LinearLayout.
    public LinearLayout getRootView() {
        return rootLayout;
    }

    /**
     * This three-argument form is the only inflate here. The inflater never attaches by itself,
     * and attachToParent true requires a non-null parent.
     */
    @NonNull public static InfoRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(LayoutResourceIds.infoRow, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull public static InfoRowBinding bind(@NonNull View rootView) {
        int id;
        // labelText comes from R.id.primaryText and valueText from R.id.secondaryText.
        // TitleSubtitleBinding and LottieStateBinding read the same ids for their own text views.
        id = R.id.primaryText;
        TextView labelText = ViewBindings.findChildViewById(rootView, id);
        if (labelText != null) {
            id = R.id.secondaryText;
            TextView valueText = ViewBindings.findChildViewById(rootView, id);
            if (valueText != null) {
                return new InfoRowBinding((LinearLayout) rootView, labelText, valueText);
            }
        }
        // id holds the secondaryText id only when primaryText was found, so the message names the
        // first missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

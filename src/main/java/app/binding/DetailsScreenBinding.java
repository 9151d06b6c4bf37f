package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;

import app.ViewFinder;
import resources.ViewResourceIds;
import resources.LayoutResourceIds;

/**
 * Holds the details screen views; the root itself is a LinearLayout and is exposed through
 * getRootView.
 */
public final class DetailsScreenBinding {
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    public final MaterialToolbar toolbar;
    @NonNull
    public final AppBarLayout appBar;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView subtitleText;
    @NonNull
    public final TextView bodyText;
    @NonNull
    public final TextView captionText;
    @NonNull
    public final TextView footerText;
    @NonNull
    public final NestedScrollView scrollView;
    @NonNull
    public final TextView emptyText;

    private DetailsScreenBinding(
        @NonNull LinearLayout rootLayout,
        @NonNull MaterialToolbar toolbar,
        @NonNull AppBarLayout appBar,
        @NonNull TextView titleText,
        @NonNull TextView subtitleText,
        @NonNull TextView bodyText,
        @NonNull TextView captionText,
        @NonNull TextView footerText,
        @NonNull NestedScrollView scrollView,
        @NonNull TextView emptyText
    ) {
        this.rootLayout = rootLayout;
        this.toolbar = toolbar;
        this.appBar = appBar;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.bodyText = bodyText;
        this.captionText = captionText;
        this.footerText = footerText;
        this.scrollView = scrollView;
        this.emptyText = emptyText;
    }

    @NonNull
    public LinearLayout getRootView() {
        return rootLayout;
    }

    @NonNull
    public static DetailsScreenBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DetailsScreenBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // Inflates without attaching; attaching is done below so bind always receives the inflated
        // root.
        View root = inflater.inflate(LayoutResourceIds.detailsScreen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DetailsScreenBinding bind(@NonNull View rootView) {
        int id;
        id = ViewResourceIds.toolbar;
        MaterialToolbar toolbar = ViewFinder.findChildViewById(rootView, id);
        if (toolbar != null) {
            id = ViewResourceIds.appBar;
            AppBarLayout appBar = ViewFinder.findChildViewById(rootView, id);
            if (appBar != null) {
                id = ViewResourceIds.detailsTitleText;
                TextView titleText = ViewFinder.findChildViewById(rootView, id);
                if (titleText != null) {
                    id = ViewResourceIds.detailsSubtitleText;
                    TextView subtitleText = ViewFinder.findChildViewById(rootView, id);
                    if (subtitleText != null) {
                        id = ViewResourceIds.bodyText;
                        TextView bodyText = ViewFinder.findChildViewById(rootView, id);
                        if (bodyText != null) {
                            id = ViewResourceIds.captionText;
                            TextView captionText = ViewFinder.findChildViewById(rootView, id);
                            if (captionText != null) {
                                id = ViewResourceIds.footerText;
                                TextView footerText = ViewFinder.findChildViewById(rootView, id);
                                if (footerText != null) {
                                    id = ViewResourceIds.detailsScrollView;
                                    NestedScrollView scrollView = ViewFinder.findChildViewById(rootView, id);
                                    if (scrollView != null) {
                                        // The empty text is found by the platform text1 ID, not by
                                        // an app ID like the others.
                                        id = android.R.id.text1;
                                        TextView emptyText = ViewFinder.findChildViewById(rootView, id);
                                        if (emptyText != null) {
                                            // The root must be a LinearLayout or this cast throws
                                            // ClassCastException.
                                            return new DetailsScreenBinding(
                                                (LinearLayout) rootView,
                                                toolbar,
                                                appBar,
                                                titleText,
                                                subtitleText,
                                                bodyText,
                                                captionText,
                                                footerText,
                                                scrollView,
                                                emptyText
                                            );
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // id still holds the ID that failed, so the message names the exact missing view.
        String name = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }
}

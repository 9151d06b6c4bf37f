/*
 * Gives typed references to the views of the details layout, so callers need no lookups of their
 * own. Both inflate overloads build the view tree from LayoutResourceIds.detailsScreen and pass
 * its root to bind. bind can also take a tree inflated elsewhere: it looks up nine required
 * children one after another and only then builds the holder. A missing child stops binding with a
 * NullPointerException naming that child's resource, so every instance has all fields set.
 */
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

import androidx.viewbinding.ViewBindings;
import com.lorvirex.earthquake.R;
import app.resources.LayoutResourceIds;

public final class DetailsScreenBinding {
    /**
     * Private and reached only through getRootView. bind casts the given root to LinearLayout, so
     * a layout with another top element fails with ClassCastException even after all children were
     * found.
     */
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
    /**
     * Looked up under the platform id android.R.id.text1 rather than an app id, so the layout must
     * give that id to this TextView.
     */
    @NonNull
    public final TextView emptyText;

    /**
     * Private so instances come only from bind, which has already checked every argument for null.
     */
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

    /**
     * Inflates with no parent and without attaching, so the root gets no layout params derived
     * from a parent.
     */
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
        // attachToRoot is always false here, so inflate returns the layout's own root rather than
        // the parent. A given parent only supplies layout params, and attaching is done separately
        // below.
        View root = inflater.inflate(LayoutResourceIds.detailsScreen, parent, false);
        // With attachToParent true the parent must be non-null, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DetailsScreenBinding bind(@NonNull View rootView) {
        // id always holds the resource id of the lookup just tried, so when a lookup returns null,
        // control falls out of the nesting with id naming the missing view. Any added lookup must
        // assign id before it.
        int id;
        id = R.id.toolbar;
        // ViewBindings.findChildViewById searches below rootView, not rootView itself. The first
        // null ends the chain; for example, a missing appBar leaves titleText and every later view
        // unsearched.
        MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
        if (toolbar != null) {
            id = R.id.appBar;
            AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
            if (appBar != null) {
                id = R.id.detailsTitleText;
                TextView titleText = ViewBindings.findChildViewById(rootView, id);
                if (titleText != null) {
                    id = R.id.detailsSubtitleText;
                    TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
                    if (subtitleText != null) {
                        id = R.id.bodyText;
                        TextView bodyText = ViewBindings.findChildViewById(rootView, id);
                        if (bodyText != null) {
                            id = R.id.captionText;
                            TextView captionText = ViewBindings.findChildViewById(rootView, id);
                            if (captionText != null) {
                                id = R.id.footerText;
                                TextView footerText = ViewBindings.findChildViewById(rootView, id);
                                if (footerText != null) {
                                    id = R.id.detailsScrollView;
                                    NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
                                    if (scrollView != null) {
                                        id = android.R.id.text1;
                                        TextView emptyText = ViewBindings.findChildViewById(rootView, id);
                                        if (emptyText != null) {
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
        // Reached only when a lookup returned null. For example, a missing bodyText gives a
        // message with the full resource name of R.id.bodyText in package:type/entry form.
        String name = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }
}

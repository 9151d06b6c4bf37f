package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.lorvirex.earthquake.R;

/**
 * Binding for permission_request: the step's fragment container and its two buttons.
 */
public final class PermissionRequestBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout permissionFragmentContainer;

  @NonNull
  public final Button requestButton;

  @NonNull
  public final Button secondaryButton;

  private PermissionRequestBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout permissionFragmentContainer, @NonNull Button requestButton,
      @NonNull Button secondaryButton) {
    this.rootView = rootView;
    this.permissionFragmentContainer = permissionFragmentContainer;
    this.requestButton = requestButton;
    this.secondaryButton = secondaryButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PermissionRequestBinding inflate(@NonNull LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.permission_request, null, false));
  }

  @NonNull
  public static PermissionRequestBinding bind(@NonNull View rootView) {
    int id = R.id.permissionFragmentContainer;
    FrameLayout container = ViewBindings.findChildViewById(rootView, id);
    if (container != null) {
      id = R.id.requestButton;
      Button requestButton = ViewBindings.findChildViewById(rootView, id);
      if (requestButton != null) {
        id = R.id.secondaryButton;
        Button secondaryButton = ViewBindings.findChildViewById(rootView, id);
        if (secondaryButton != null) {
          return new PermissionRequestBinding((LinearLayout) rootView, container, requestButton,
              secondaryButton);
        }
      }
    }
    throw new NullPointerException("Missing required view with ID: "
        .concat(rootView.getResources().getResourceName(id)));
  }
}

/*
 * Gives typed access to the fullscreen image layout: a LinearLayout root that holds one required
 * ImageView. Either inflate method ends in bind. bind looks up the image view by id and throws a
 * NullPointerException naming that id if it is absent.
 */
package se.selvabex.ia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import se.selvabex.ia.R;

public final class ActivityViewImageFullscreenBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageviewFullscreenImage;

  private ActivityViewImageFullscreenBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imageviewFullscreenImage) {
    this.rootView = rootView;
    this.imageviewFullscreenImage = imageviewFullscreenImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityViewImageFullscreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityViewImageFullscreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_view_image_fullscreen, parent, false);
    // A true flag requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityViewImageFullscreenBinding bind(@NonNull View rootView) {
    int id;
    // The break skips the return, so the error path below runs only when the image view is
    // missing.
    missingId: {
      id = R.id.imageview_fullscreen_image;
      ImageView imageviewFullscreenImage = rootView.findViewById(id);
      if (imageviewFullscreenImage == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root and throws a ClassCastException for any other type.
      return new ActivityViewImageFullscreenBinding((LinearLayout) rootView,
          imageviewFullscreenImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * View binding for the report image header, a FrameLayout holding a camera icon and the picked
 * image. inflate creates the layout and calls bind, which finds both image views by id and builds
 * the binding, or throws naming the missing one.
 */
package se.selvabex.ia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import se.selvabex.ia.R;

/**
 * Binding for R.layout.report_image_header: a FrameLayout root with the camera icon and the
 * picked image, both required.
 */
public final class ReportImageHeaderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView iconCamera;

  @NonNull
  public final ImageView pickedImage;

  private ReportImageHeaderBinding(@NonNull FrameLayout rootView, @NonNull ImageView iconCamera,
      @NonNull ImageView pickedImage) {
    this.rootView = rootView;
    this.iconCamera = iconCamera;
    this.pickedImage = pickedImage;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReportImageHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReportImageHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached during inflation, so the returned root is the header itself; it is attached
    // afterwards when requested.
    View root = inflater.inflate(R.layout.report_image_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReportImageHeaderBinding bind(@NonNull View rootView) {
    // Holds the last id tried; after a break it is the missing view's id.
    int id;
    missingId: {
      id = R.id.icon_camera;
      ImageView iconCamera = rootView.findViewById(id);
      if (iconCamera == null) {
        // Leaving early means picked_image is not looked up when the icon is already missing.
        break missingId;
      }

      id = R.id.picked_image;
      ImageView pickedImage = rootView.findViewById(id);
      if (pickedImage == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a FrameLayout.
      return new ReportImageHeaderBinding((FrameLayout) rootView, iconCamera, pickedImage);
    }
    // The message carries the resource name, not the raw integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

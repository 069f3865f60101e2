/*
 * Wraps the imagegallery_detail_fragment layout: a FrameLayout root with one RecyclingImageView
 * found by ID. inflate creates the tree and optionally attaches it, then bind looks up the image
 * view and throws a NullPointerException naming the ID if it is absent.
 */
package se.selvabex.ia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import se.selvabex.ia.R;
import se.selvabex.ia.imagegallery.ui.RecyclingImageView;

public final class ImagegalleryDetailFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclingImageView imageView;

  private ImagegalleryDetailFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclingImageView imageView) {
    this.rootView = rootView;
    this.imageView = imageView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImagegalleryDetailFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImagegalleryDetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent shapes the root's layout parameters without attaching it. Attaching is done
    // below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.imagegallery_detail_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImagegalleryDetailFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing ID is reported.
    int id;
    missingId: {
      id = R.id.imageView;
      // The generic findViewById inserts a cast, so a view with this ID of another class fails
      // here with ClassCastException.
      RecyclingImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or this cast throws.
      return new ImagegalleryDetailFragmentBinding((FrameLayout) rootView, imageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

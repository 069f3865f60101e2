/*
 * Wraps the imagegallery_detail_pager layout, whose root is itself the ViewPager. bind therefore
 * does no ID lookup, and getRoot and pager refer to the same object.
 */
package se.selvabex.ia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import se.selvabex.ia.R;

public final class ImagegalleryDetailPagerBinding implements ViewBinding {
  @NonNull
  private final ViewPager rootView;

  /**
   * Always the same instance as rootView, taken from the cast root in bind.
   */
  @NonNull
  public final ViewPager pager;

  private ImagegalleryDetailPagerBinding(@NonNull ViewPager rootView, @NonNull ViewPager pager) {
    this.rootView = rootView;
    this.pager = pager;
  }

  @Override
  @NonNull
  public ViewPager getRoot() {
    return rootView;
  }

  @NonNull
  public static ImagegalleryDetailPagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImagegalleryDetailPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout parameters; the separate addView attaches it when
    // requested.
    View root = inflater.inflate(R.layout.imagegallery_detail_pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImagegalleryDetailPagerBinding bind(@NonNull View rootView) {
    // Guards against a null at run time, which the annotation alone does not prevent, and names
    // the parameter in the exception.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Casting the root directly means a root that is not a ViewPager fails here with
    // ClassCastException.
    ViewPager pager = (ViewPager) rootView;

    return new ImagegalleryDetailPagerBinding((ViewPager) rootView, pager);
  }
}

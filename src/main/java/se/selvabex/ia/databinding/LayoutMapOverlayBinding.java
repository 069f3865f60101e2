/*
 * View binding for the map overlay layout, whose root view is also its only bound view. inflate
 * creates the layout and passes it to bind, which casts the root to FrameLayout and stores it in
 * both fields.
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

/**
 * The layout_map_overlay root is a FrameLayout with the id mapOverlay, held as both root and
 * mapOverlay.
 */
public final class LayoutMapOverlayBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout mapOverlay;

  private LayoutMapOverlayBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout mapOverlay) {
    this.rootView = rootView;
    this.mapOverlay = mapOverlay;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMapOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMapOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached and added afterwards, so the parent only supplies layout
    // parameters during inflation.
    View root = inflater.inflate(R.layout.layout_map_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMapOverlayBinding bind(@NonNull View rootView) {
    // Checked explicitly despite @NonNull, since Java callers can still pass null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a FrameLayout throws ClassCastException.
    FrameLayout mapOverlay = (FrameLayout) rootView;

    return new LayoutMapOverlayBinding((FrameLayout) rootView, mapOverlay);
  }
}

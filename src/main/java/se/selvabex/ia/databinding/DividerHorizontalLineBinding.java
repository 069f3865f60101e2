/*
 * Wraps the divider_horizontal_line layout. Its only field besides the interface's root is the
 * root view itself, so bind does no lookups and just stores the view it is given.
 */
package se.selvabex.ia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import se.selvabex.ia.R;

public final class DividerHorizontalLineBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private DividerHorizontalLineBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DividerHorizontalLineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DividerHorizontalLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only; attaching is left to the explicit step below.
    View root = inflater.inflate(R.layout.divider_horizontal_line, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DividerHorizontalLineBinding bind(@NonNull View rootView) {
    // The annotation does not stop a null at run time. The check fails fast with the parameter
    // name instead of returning a binding whose getRoot would return null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new DividerHorizontalLineBinding(rootView);
  }
}

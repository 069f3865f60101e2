/*
 * Wraps the view_company layout, whose whole content is one RightAlignedRadioButton root, so the
 * binding exposes nothing beyond getRoot(). The inflate overloads pass through bind, which
 * null-checks and casts the root.
 */
package se.selvabex.ia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import se.selvabex.ia.R;
import se.selvabex.ia.views.RightAlignedRadioButton;

public final class ViewCompanyBinding implements ViewBinding {
  @NonNull
  private final RightAlignedRadioButton rootView;

  private ViewCompanyBinding(@NonNull RightAlignedRadioButton rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RightAlignedRadioButton getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewCompanyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewCompanyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated detached and added to parent only on request; the one-argument overload
    // never attaches it.
    View root = inflater.inflate(R.layout.view_company, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewCompanyBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Beyond the null check, this cast is the only validation: a root of another type throws
    // ClassCastException.
    return new ViewCompanyBinding((RightAlignedRadioButton) rootView);
  }
}

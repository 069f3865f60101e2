/*
 * Wraps the small_header layout, whose root is itself the TextView exposed as smallLabelHeader, so
 * the binding needs no id lookups. The inflate methods inflate the view detached, add it to parent
 * only when asked, and then hand it to bind.
 */
package se.selvabex.ia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import se.selvabex.ia.R;

public final class SmallHeaderBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView smallLabelHeader;

  private SmallHeaderBinding(@NonNull TextView rootView, @NonNull TextView smallLabelHeader) {
    this.rootView = rootView;
    this.smallLabelHeader = smallLabelHeader;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static SmallHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SmallHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.small_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SmallHeaderBinding bind(@NonNull View rootView) {
    // A null root fails here with a named NullPointerException rather than going on to the casts.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is the label itself, so rootView and smallLabelHeader refer to the same object; a
    // non-TextView root throws ClassCastException here.
    TextView smallLabelHeader = (TextView) rootView;

    return new SmallHeaderBinding((TextView) rootView, smallLabelHeader);
  }
}

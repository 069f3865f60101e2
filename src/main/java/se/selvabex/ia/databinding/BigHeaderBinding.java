/*
 * Wraps a layout made of a single TextView, exposed both as the root and as bigHeaderLabel; bind
 * checks the root for null and casts it, with no id lookups.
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

public final class BigHeaderBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView bigHeaderLabel;

  private BigHeaderBinding(@NonNull TextView rootView, @NonNull TextView bigHeaderLabel) {
    this.rootView = rootView;
    this.bigHeaderLabel = bigHeaderLabel;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static BigHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BigHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.big_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BigHeaderBinding bind(@NonNull View rootView) {
    // Needed because no lookup would dereference a null root; without it a binding holding null
    // would be returned.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The label is the root view itself, so both fields point to one TextView; a root of another
    // type throws a ClassCastException.
    TextView bigHeaderLabel = (TextView) rootView;

    return new BigHeaderBinding((TextView) rootView, bigHeaderLabel);
  }
}

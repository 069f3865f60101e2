/*
 * Wraps the fragment_occurrence_header layout: a RelativeLayout root holding a clickable
 * RelativeLayout and one more view with ID imageView123. bind resolves both by ID before creating
 * the binding, and throws naming the first absent ID when either is missing.
 */
package se.selvabex.ia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import se.selvabex.ia.R;

public final class FragmentOccurrenceHeaderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout clickableField;

  /**
   * Typed as plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View imageView123;

  private FragmentOccurrenceHeaderBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout clickableField, @NonNull View imageView123) {
    this.rootView = rootView;
    this.clickableField = clickableField;
    this.imageView123 = imageView123;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOccurrenceHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOccurrenceHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater uses parent only for layout parameters; attaching is a separate step that needs
    // a non-null parent when requested.
    View root = inflater.inflate(R.layout.fragment_occurrence_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOccurrenceHeaderBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing ID is reported.
    int id;
    // clickableField is checked first. If both views are absent, the message therefore names
    // clickableField, and imageView123 is never looked up.
    missingId: {
      id = R.id.clickableField;
      RelativeLayout clickableField = rootView.findViewById(id);
      if (clickableField == null) {
        break missingId;
      }

      id = R.id.imageView123;
      View imageView123 = rootView.findViewById(id);
      if (imageView123 == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the view given to bind is not a RelativeLayout.
      return new FragmentOccurrenceHeaderBinding((RelativeLayout) rootView, clickableField,
          imageView123);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

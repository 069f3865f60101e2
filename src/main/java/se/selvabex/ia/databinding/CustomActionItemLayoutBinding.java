/*
 * Gives typed access to a small action item layout: a FrameLayout root holding a TextView badge.
 * bind finds the badge by id, throws a NullPointerException naming the id if it is missing, and
 * casts the root to FrameLayout.
 */
package se.selvabex.ia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import se.selvabex.ia.R;

public final class CustomActionItemLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView newsBadge;

  private CustomActionItemLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull TextView newsBadge) {
    this.rootView = rootView;
    this.newsBadge = newsBadge;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomActionItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomActionItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; the root is attached below only when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.custom_action_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomActionItemLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.news_badge;
      TextView newsBadge = rootView.findViewById(id);
      if (newsBadge == null) {
        break missingId;
      }

      // Throws a ClassCastException if the root is not a FrameLayout, even after the badge lookup
      // has succeeded.
      return new CustomActionItemLayoutBinding((FrameLayout) rootView, newsBadge);
    }
    // Reached only through the break, with id still set to R.id.news_badge.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

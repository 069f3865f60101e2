/*
 * Wraps the item_image_selectable layout: a FrameLayout root holding a CheckBox and a
 * SquareRecyclingImageView, both looked up by ID. Either inflate overload goes through bind. bind
 * creates the binding only when both views exist, and otherwise throws a NullPointerException
 * naming the first missing ID, checking checkbox before image.
 */
package se.selvabex.ia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import se.selvabex.ia.R;
import se.selvabex.ia.views.SquareRecyclingImageView;

public final class ItemImageSelectableBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CheckBox checkbox;

  @NonNull
  public final SquareRecyclingImageView image;

  private ItemImageSelectableBinding(@NonNull FrameLayout rootView, @NonNull CheckBox checkbox,
      @NonNull SquareRecyclingImageView image) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.image = image;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemImageSelectableBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemImageSelectableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false gives the root layout parameters for that container without adding
    // it; adding it is done next, only on request.
    View root = inflater.inflate(R.layout.item_image_selectable, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemImageSelectableBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing ID is reported.
    int id;
    // If checkbox is absent, id still holds R.id.checkbox at the break, and the image lookup is
    // skipped.
    missingId: {
      id = R.id.checkbox;
      CheckBox checkbox = rootView.findViewById(id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.image;
      SquareRecyclingImageView image = rootView.findViewById(id);
      if (image == null) {
        break missingId;
      }

      // Reached only when both views were found. The root cast throws ClassCastException for a
      // view that is not a FrameLayout.
      return new ItemImageSelectableBinding((FrameLayout) rootView, checkbox, image);
    }
    // Resolves the ID kept at the break into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

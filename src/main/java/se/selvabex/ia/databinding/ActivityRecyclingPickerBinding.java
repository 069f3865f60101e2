/*
 * Binds a layout whose root is itself the RecyclerView, so there is nothing to look up by ID: bind
 * checks the argument for null, casts it, and stores the same object as both the root and
 * recyclerView.
 */
package se.selvabex.ia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import java.util.Objects;

import se.selvabex.ia.R;

public final class ActivityRecyclingPickerBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  /**
   * The same object as rootView, since both are set from the one view passed to bind.
   */
  @NonNull
  public final RecyclerView recyclerView;

  private ActivityRecyclingPickerBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRecyclingPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRecyclingPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_recycling_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRecyclingPickerBinding bind(@NonNull View rootView) {
    // Throws NullPointerException with the message rootView if null is passed, before the cast
    // runs.
    Objects.requireNonNull(rootView, "rootView");

    // Throws ClassCastException if the root is not a RecyclerView; unlike the other bindings, no
    // missing-view message is built.
    RecyclerView recyclerView = (RecyclerView) rootView;

    return new ActivityRecyclingPickerBinding((RecyclerView) rootView, recyclerView);
  }
}

/*
 * View binding for the occurrence bottom bar, a LinearLayout holding copy, delete and done
 * buttons. inflate builds the layout and passes it to bind. bind looks up the buttons in that
 * order and either builds a complete binding or throws, naming the first missing id.
 */
package se.selvabex.ia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import se.selvabex.ia.R;

/**
 * Binding for R.layout.occurrence_bottom_bar: a LinearLayout root with the copy, delete and done
 * buttons, all required.
 */
public final class OccurrenceBottomBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button copy;

  @NonNull
  public final Button delete;

  @NonNull
  public final Button done;

  private OccurrenceBottomBarBinding(@NonNull LinearLayout rootView, @NonNull Button copy,
      @NonNull Button delete, @NonNull Button done) {
    this.rootView = rootView;
    this.copy = copy;
    this.delete = delete;
    this.done = done;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OccurrenceBottomBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OccurrenceBottomBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false, so bind receives this layout's root even when a parent
    // is given; addView attaches it afterwards.
    View root = inflater.inflate(R.layout.occurrence_bottom_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OccurrenceBottomBarBinding bind(@NonNull View rootView) {
    // Tracks the id of the current lookup so the error below can name it.
    int id;
    missingId: {
      id = R.id.copy;
      Button copy = rootView.findViewById(id);
      if (copy == null) {
        // Breaking leaves the labeled block, so the later lookups are skipped.
        break missingId;
      }

      id = R.id.delete;
      Button delete = rootView.findViewById(id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.done;
      Button done = rootView.findViewById(id);
      if (done == null) {
        break missingId;
      }

      // Reached only when all three buttons exist; the root is cast to LinearLayout.
      return new OccurrenceBottomBarBinding((LinearLayout) rootView, copy, delete, done);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // With delete missing, for example, the message ends in the resource name of R.id.delete.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps the dialog_eula layout by inflating it or taking an existing view tree, finding its one
 * required button, and returning both as one object. Both inflate overloads end in bind, so the
 * lookup and its failure path are the same whichever entry point is used.
 */
package se.selvabex.ia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import se.selvabex.ia.R;

public final class DialogEulaBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button okBtn;

  private DialogEulaBinding(@NonNull RelativeLayout rootView, @NonNull Button okBtn) {
    this.rootView = rootView;
    this.okBtn = okBtn;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEulaBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflated tree stays detached and gets no layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEulaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater size the root for that container without adding
    // it. The add happens on the next lines, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_eula, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEulaBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing ID is reported.
    int id;
    missingId: {
      id = R.id.ok_btn;
      Button okBtn = rootView.findViewById(id);
      if (okBtn == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given view is not a RelativeLayout, even though
      // the button was found.
      return new DialogEulaBinding((RelativeLayout) rootView, okBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

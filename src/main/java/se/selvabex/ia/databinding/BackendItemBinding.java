/*
 * Gives typed access to one backend list entry: a RelativeLayout root with a checkbox, two text
 * views and an edit icon. bind looks these up by id in a fixed order and stops at the first one
 * missing, throwing a NullPointerException that names it. backendItemLayout is the root itself, so
 * it needs no lookup.
 */
package se.selvabex.ia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import se.selvabex.ia.R;

public final class BackendItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CheckBox backendChkbox;

  /**
   * Refers to the same object that getRoot returns.
   */
  @NonNull
  public final RelativeLayout backendItemLayout;

  @NonNull
  public final TextView backendName;

  @NonNull
  public final TextView backendUrl;

  @NonNull
  public final ImageView backendUrlCustomEdit;

  private BackendItemBinding(@NonNull RelativeLayout rootView, @NonNull CheckBox backendChkbox,
      @NonNull RelativeLayout backendItemLayout, @NonNull TextView backendName,
      @NonNull TextView backendUrl, @NonNull ImageView backendUrlCustomEdit) {
    this.rootView = rootView;
    this.backendChkbox = backendChkbox;
    this.backendItemLayout = backendItemLayout;
    this.backendName = backendName;
    this.backendUrl = backendUrl;
    this.backendUrlCustomEdit = backendUrlCustomEdit;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BackendItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BackendItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.backend_item, parent, false);
    // Needs a non-null parent when true, since the inflater was told not to attach and addView is
    // called here instead.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BackendItemBinding bind(@NonNull View rootView) {
    // Example: if the checkbox and name are found but backend_url is not, id is left at
    // R.id.backend_url and the exception message names that resource.
    int id;
    missingId: {
      id = R.id.backend_chkbox;
      CheckBox backendChkbox = rootView.findViewById(id);
      if (backendChkbox == null) {
        break missingId;
      }

      // Taken from the root, so it can never cause a missing-view error; a root that is not a
      // RelativeLayout fails this cast with a ClassCastException.
      RelativeLayout backendItemLayout = (RelativeLayout) rootView;

      id = R.id.backend_name;
      TextView backendName = rootView.findViewById(id);
      if (backendName == null) {
        break missingId;
      }

      id = R.id.backend_url;
      TextView backendUrl = rootView.findViewById(id);
      if (backendUrl == null) {
        break missingId;
      }

      id = R.id.backend_url_custom_edit;
      ImageView backendUrlCustomEdit = rootView.findViewById(id);
      if (backendUrlCustomEdit == null) {
        break missingId;
      }

      return new BackendItemBinding((RelativeLayout) rootView, backendChkbox, backendItemLayout,
          backendName, backendUrl, backendUrlCustomEdit);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

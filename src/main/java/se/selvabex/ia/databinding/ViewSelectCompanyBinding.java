/*
 * Binds the view_select_company layout, a LinearLayout root containing a RadioGroup with id
 * companies. inflate creates the view tree, may attach it, and then bind searches the tree for the
 * group. If the group is absent, the id's resource name is looked up and thrown in a
 * NullPointerException. A layout change that drops or renames the id therefore fails at bind time.
 */
package se.selvabex.ia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import se.selvabex.ia.R;

public final class ViewSelectCompanyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RadioGroup companies;

  private ViewSelectCompanyBinding(@NonNull LinearLayout rootView,
      @NonNull RadioGroup companies) {
    this.rootView = rootView;
    this.companies = companies;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSelectCompanyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSelectCompanyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done through addView, so bind always receives the inflated root, never the
    // parent.
    View root = inflater.inflate(R.layout.view_select_company, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSelectCompanyBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the resource id reported in the exception.
    int id;
    missingId: {
      id = R.id.companies;
      // findViewById searches rootView and its descendants, so the group may sit at any depth
      // below the root.
      RadioGroup companies = rootView.findViewById(id);
      if (companies == null) {
        break missingId;
      }

      return new ViewSelectCompanyBinding((LinearLayout) rootView, companies);
    }
    // getResourceName gives a readable name of the form package:id/companies for the message; it
    // runs only on the failure path.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

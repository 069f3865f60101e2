/*
 * Binds the view_user_settings layout, whose six views are found by id: a company name label,
 * email, type, unit and name text fields, and the name field's wrapper. Unlike the other bindings,
 * inflate takes a required parent, inflates into it and binds the parent itself. As a result,
 * getRoot() returns that parent rather than a view created here. bind checks the ids one by one in
 * a fixed order and throws on the first one missing.
 */
package se.selvabex.ia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import se.selvabex.ia.R;

public final class ViewUserSettingsBinding implements ViewBinding {
  /**
   * Typed as View rather than a layout class, because it holds whatever parent was passed to
   * inflate or view passed to bind.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView companyName;

  @NonNull
  public final TextInputEditText emailField;

  @NonNull
  public final TextInputEditText empType;

  @NonNull
  public final TextInputEditText empUnit;

  @NonNull
  public final TextInputEditText nameField;

  @NonNull
  public final TextInputLayout nameFieldWrapper;

  private ViewUserSettingsBinding(@NonNull View rootView, @NonNull TextView companyName,
      @NonNull TextInputEditText emailField, @NonNull TextInputEditText empType,
      @NonNull TextInputEditText empUnit, @NonNull TextInputEditText nameField,
      @NonNull TextInputLayout nameFieldWrapper) {
    this.rootView = rootView;
    this.companyName = companyName;
    this.emailField = emailField;
    this.empType = empType;
    this.empUnit = empUnit;
    this.nameField = nameField;
    this.nameFieldWrapper = nameFieldWrapper;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewUserSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parent is required because the layout is attached to it and bind then searches it.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument form attaches the inflated views to parent; its return value is unused
    // because bind searches parent instead.
    inflater.inflate(R.layout.view_user_settings, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewUserSettingsBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the resource id reported in the exception.
    int id;
    // Lookups run in a fixed order and stop at the first null. For example, if company_name is
    // found but email_field is not, id still holds R.id.email_field when the block breaks, so that
    // name is reported.
    missingId: {
      id = R.id.company_name;
      TextView companyName = rootView.findViewById(id);
      if (companyName == null) {
        break missingId;
      }

      id = R.id.email_field;
      TextInputEditText emailField = rootView.findViewById(id);
      if (emailField == null) {
        break missingId;
      }

      id = R.id.emp_type;
      TextInputEditText empType = rootView.findViewById(id);
      if (empType == null) {
        break missingId;
      }

      id = R.id.emp_unit;
      TextInputEditText empUnit = rootView.findViewById(id);
      if (empUnit == null) {
        break missingId;
      }

      id = R.id.name_field;
      TextInputEditText nameField = rootView.findViewById(id);
      if (nameField == null) {
        break missingId;
      }

      id = R.id.name_field_wrapper;
      TextInputLayout nameFieldWrapper = rootView.findViewById(id);
      if (nameFieldWrapper == null) {
        break missingId;
      }

      return new ViewUserSettingsBinding(rootView, companyName, emailField, empType, empUnit,
          nameField, nameFieldWrapper);
    }
    // Reached only through a break, so id names the single view that was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

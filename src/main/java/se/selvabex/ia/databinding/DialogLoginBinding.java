/*
 * Wraps the dialog_login layout and exposes its button, logo, two text fields, progress bar and
 * welcome text as final fields. inflate builds the view tree, and bind resolves each child by ID
 * in a fixed order. A binding therefore exists only when all six views were found; otherwise bind
 * throws a NullPointerException that names the first absent ID.
 */
package se.selvabex.ia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import se.selvabex.ia.R;

public final class DialogLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button dialogLoginBtn;

  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final EditText passwordField;

  @NonNull
  public final ProgressBar progressIcon;

  @NonNull
  public final EditText usernameField;

  @NonNull
  public final TextView welcomeMessage;

  private DialogLoginBinding(@NonNull LinearLayout rootView, @NonNull Button dialogLoginBtn,
      @NonNull ImageView logoImage, @NonNull EditText passwordField,
      @NonNull ProgressBar progressIcon, @NonNull EditText usernameField,
      @NonNull TextView welcomeMessage) {
    this.rootView = rootView;
    this.dialogLoginBtn = dialogLoginBtn;
    this.logoImage = logoImage;
    this.passwordField = passwordField;
    this.progressIcon = progressIcon;
    this.usernameField = usernameField;
    this.welcomeMessage = welcomeMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent only to build matching layout parameters; attaching is left to
    // the explicit addView so it happens only on request.
    View root = inflater.inflate(R.layout.dialog_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLoginBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing ID is reported.
    int id;
    // The labeled block lets any failed lookup jump past the constructor while id still holds the
    // ID that was not found. For example, if logo_image is absent, id is R.id.logo_image at the
    // break, and password_field and every later view are never looked up.
    missingId: {
      id = R.id.dialog_login_btn;
      Button dialogLoginBtn = rootView.findViewById(id);
      if (dialogLoginBtn == null) {
        break missingId;
      }

      id = R.id.logo_image;
      ImageView logoImage = rootView.findViewById(id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.password_field;
      EditText passwordField = rootView.findViewById(id);
      if (passwordField == null) {
        break missingId;
      }

      // This ID is camel case while its neighbours use underscores; the Java field name stays
      // progressIcon either way.
      id = R.id.progressIcon;
      ProgressBar progressIcon = rootView.findViewById(id);
      if (progressIcon == null) {
        break missingId;
      }

      id = R.id.username_field;
      EditText usernameField = rootView.findViewById(id);
      if (usernameField == null) {
        break missingId;
      }

      id = R.id.welcome_message;
      TextView welcomeMessage = rootView.findViewById(id);
      if (welcomeMessage == null) {
        break missingId;
      }

      // Reached only after all six lookups succeed. The root cast throws ClassCastException if the
      // view passed to bind is not a LinearLayout.
      return new DialogLoginBinding((LinearLayout) rootView, dialogLoginBtn, logoImage,
          passwordField, progressIcon, usernameField, welcomeMessage);
    }
    // getResourceName turns the numeric ID into its full resource name, so the message names the
    // view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

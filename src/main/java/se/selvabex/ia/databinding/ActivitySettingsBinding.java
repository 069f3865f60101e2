/*
 * Gives typed access to the settings screen layout, whose outermost view is a ScrollView. Callers
 * inflate the layout or pass an existing root, and both paths end in bind. bind finds the version
 * label and two LinearLayouts by id, then throws a NullPointerException naming the first id it
 * cannot find.
 */
package se.selvabex.ia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import se.selvabex.ia.R;

public final class ActivitySettingsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView appversion;

  @NonNull
  public final LinearLayout relative;

  /**
   * Same object as the root view; bind takes it from the root itself rather than from a lookup.
   */
  @NonNull
  public final ScrollView scroll;

  @NonNull
  public final LinearLayout settingsWrapper;

  private ActivitySettingsBinding(@NonNull ScrollView rootView, @NonNull TextView appversion,
      @NonNull LinearLayout relative, @NonNull ScrollView scroll,
      @NonNull LinearLayout settingsWrapper) {
    this.rootView = rootView;
    this.appversion = appversion;
    this.relative = relative;
    this.scroll = scroll;
    this.settingsWrapper = settingsWrapper;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    // A true flag needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.appversion;
      TextView appversion = rootView.findViewById(id);
      if (appversion == null) {
        break missingId;
      }

      id = R.id.relative;
      LinearLayout relative = rootView.findViewById(id);
      if (relative == null) {
        break missingId;
      }

      // This field needs no null check because it is the root itself; the cast throws a
      // ClassCastException if the root is not a ScrollView.
      ScrollView scroll = (ScrollView) rootView;

      id = R.id.settings_wrapper;
      LinearLayout settingsWrapper = rootView.findViewById(id);
      if (settingsWrapper == null) {
        break missingId;
      }

      return new ActivitySettingsBinding((ScrollView) rootView, appversion, relative, scroll,
          settingsWrapper);
    }
    // Reached only through a break; id then holds the first id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

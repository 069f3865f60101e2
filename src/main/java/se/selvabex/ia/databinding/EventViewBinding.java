/*
 * Binds the event_view layout inside a caller-supplied container. Unlike the other bindings here,
 * it has one inflate form, which always attaches to the parent, and the parent itself becomes the
 * root. bind then resolves five dot views, their dots container, an icon and a status image in
 * that order, and throws on the first one that is absent.
 */
package se.selvabex.ia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import se.selvabex.ia.R;

public final class EventViewBinding implements ViewBinding {
  /**
   * Typed as plain View because it holds whatever container was passed to inflate, not a view
   * declared as the layout root.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final View dot1;

  @NonNull
  public final View dot2;

  @NonNull
  public final View dot3;

  @NonNull
  public final View dot4;

  @NonNull
  public final View dot5;

  @NonNull
  public final LinearLayout dots;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ImageView status;

  private EventViewBinding(@NonNull View rootView, @NonNull View dot1, @NonNull View dot2,
      @NonNull View dot3, @NonNull View dot4, @NonNull View dot5, @NonNull LinearLayout dots,
      @NonNull ImageView icon, @NonNull ImageView status) {
    this.rootView = rootView;
    this.dot1 = dot1;
    this.dot2 = dot2;
    this.dot3 = dot3;
    this.dot4 = dot4;
    this.dot5 = dot5;
    this.dots = dots;
    this.icon = icon;
    this.status = status;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static EventViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A parent is required because the content is added straight into it. The explicit check gives
    // a named NullPointerException before any inflation happens.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the content to parent and returns parent, so bind searches
    // parent, where the attached views now live.
    inflater.inflate(R.layout.event_view, parent);
    return bind(parent);
  }

  @NonNull
  public static EventViewBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing ID is reported.
    int id;
    // If dot3 is absent, for example, id holds R.id.dot3 at the break, and dot4 through status are
    // not looked up.
    missingId: {
      id = R.id.dot1;
      View dot1 = rootView.findViewById(id);
      if (dot1 == null) {
        break missingId;
      }

      id = R.id.dot2;
      View dot2 = rootView.findViewById(id);
      if (dot2 == null) {
        break missingId;
      }

      id = R.id.dot3;
      View dot3 = rootView.findViewById(id);
      if (dot3 == null) {
        break missingId;
      }

      id = R.id.dot4;
      View dot4 = rootView.findViewById(id);
      if (dot4 == null) {
        break missingId;
      }

      id = R.id.dot5;
      View dot5 = rootView.findViewById(id);
      if (dot5 == null) {
        break missingId;
      }

      id = R.id.dots;
      LinearLayout dots = rootView.findViewById(id);
      if (dots == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.status;
      ImageView status = rootView.findViewById(id);
      if (status == null) {
        break missingId;
      }

      // No cast is applied to the root, since it is kept as a plain View.
      return new EventViewBinding(rootView, dot1, dot2, dot3, dot4, dot5, dots, icon, status);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

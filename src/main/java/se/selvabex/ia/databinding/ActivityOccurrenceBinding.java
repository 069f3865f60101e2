/*
 * Gives typed references to the occurrence screen's app bar, toolbar, bottom bar and the
 * FrameLayout with ID fragment_container, all under a LinearLayout root. inflate creates the views
 * from R.layout.activity_occurrence and hands them to bind. bind checks each ID in turn and throws
 * for the first one missing. It wraps the bottom bar in an OccurrenceBottomBarBinding, the same
 * nested type ActivityChecklistBinding uses, so both screens reach the bottom bar's children the
 * same way.
 */
package se.selvabex.ia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;

import se.selvabex.ia.R;

public final class ActivityOccurrenceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  /**
   * A nested binding made from the bottom_bar view, not the view itself.
   */
  @NonNull
  public final OccurrenceBottomBarBinding bottomBar;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so bind is the only path to an instance.
   */
  private ActivityOccurrenceBinding(@NonNull LinearLayout rootView, @NonNull AppBarLayout appbar,
      @NonNull OccurrenceBottomBarBinding bottomBar, @NonNull FrameLayout fragmentContainer,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.bottomBar = bottomBar;
    this.fragmentContainer = fragmentContainer;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOccurrenceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOccurrenceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent only for layout params; the addView below needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_occurrence, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOccurrenceBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this labeled block with id still set to the ID it was looking
    // for.
    missingId: {
      id = R.id.appbar;
      AppBarLayout appbar = rootView.findViewById(id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.bottom_bar;
      View bottomBar = rootView.findViewById(id);
      if (bottomBar == null) {
        break missingId;
      }
      // Binding happens right after the null check, so later lookups only run once this nested
      // binding exists.
      OccurrenceBottomBarBinding bottomBinding = OccurrenceBottomBarBinding.bind(bottomBar);

      id = R.id.fragment_container;
      FrameLayout fragmentContainer = rootView.findViewById(id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new ActivityOccurrenceBinding((LinearLayout) rootView, appbar, bottomBinding,
          fragmentContainer, toolbar);
    }
    // Only reached after a break; the resource name of the missing ID goes into the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Gives typed, final references to the main screen's views under a FrameLayout root: a floating
 * action menu, three floating action buttons, the occurrence ListView with its empty-state text,
 * an overlay view and a SwipeRefreshLayout. inflate creates the views from R.layout.activity_main
 * and hands them to bind. bind looks up each ID in turn and keeps the current one in a local, so
 * its error names the first view it could not find. Callers get either a binding with every field
 * set or a NullPointerException.
 */
package se.selvabex.ia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import se.selvabex.ia.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FloatingActionsMenu add;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final FloatingActionButton newChecklist;

  @NonNull
  public final FloatingActionButton newOccurrence;

  @NonNull
  public final FloatingActionButton newSecurityObservation;

  @NonNull
  public final ListView occurrenceList;

  /**
   * Typed as a plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View overlay;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  /**
   * Private; only bind builds instances, after checking every view is present.
   */
  private ActivityMainBinding(@NonNull FrameLayout rootView, @NonNull FloatingActionsMenu add,
      @NonNull TextView emptyText, @NonNull FloatingActionButton newChecklist,
      @NonNull FloatingActionButton newOccurrence,
      @NonNull FloatingActionButton newSecurityObservation, @NonNull ListView occurrenceList,
      @NonNull View overlay, @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.add = add;
    this.emptyText = emptyText;
    this.newChecklist = newChecklist;
    this.newOccurrence = newOccurrence;
    this.newSecurityObservation = newSecurityObservation;
    this.occurrenceList = occurrenceList;
    this.overlay = overlay;
    this.swipeRefresh = swipeRefresh;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the root's layout_ attributes give it no
    // layout params until it is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false here; if attaching is wanted, it happens through addView below,
    // which throws a NullPointerException when parent is null.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so after a break it identifies the view that was missing.
    int id;
    // Each failed lookup breaks out of this labeled block; only a lookup that succeeds for all
    // eight IDs reaches the return.
    missingId: {
      id = R.id.add;
      FloatingActionsMenu add = rootView.findViewById(id);
      if (add == null) {
        break missingId;
      }

      id = R.id.empty_text;
      TextView emptyText = rootView.findViewById(id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.new_checklist;
      FloatingActionButton newChecklist = rootView.findViewById(id);
      if (newChecklist == null) {
        break missingId;
      }

      id = R.id.new_occurrence;
      FloatingActionButton newOccurrence = rootView.findViewById(id);
      if (newOccurrence == null) {
        break missingId;
      }

      id = R.id.new_security_observation;
      FloatingActionButton newSecurityObservation = rootView.findViewById(id);
      if (newSecurityObservation == null) {
        break missingId;
      }

      id = R.id.occurrenceList;
      ListView occurrenceList = rootView.findViewById(id);
      if (occurrenceList == null) {
        break missingId;
      }

      id = R.id.overlay;
      View overlay = rootView.findViewById(id);
      if (overlay == null) {
        break missingId;
      }

      id = R.id.swipe_refresh;
      SwipeRefreshLayout swipeRefresh = rootView.findViewById(id);
      if (swipeRefresh == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a FrameLayout.
      return new ActivityMainBinding((FrameLayout) rootView, add, emptyText, newChecklist,
          newOccurrence, newSecurityObservation, occurrenceList, overlay, swipeRefresh);
    }
    // Converts the numeric ID of the first missing view into its package:type/name resource name
    // for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

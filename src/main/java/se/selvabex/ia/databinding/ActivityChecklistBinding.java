/*
 * Gives typed, final references to the views of the checklist screen, so callers use fields
 * instead of calling findViewById themselves. inflate creates the view tree from
 * R.layout.activity_checklist and hands it to bind. bind looks up each ID once, in a fixed order,
 * and wraps the bottom bar and the map overlay in their own nested bindings. It stops at the first
 * ID it cannot find and throws, so a binding it returns has every field set. getRoot returns the
 * top LinearLayout, which is the view to show or attach.
 */
package se.selvabex.ia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;

import se.selvabex.ia.R;
import se.selvabex.ia.views.DismissKeyboardNestedScrollView;
import se.selvabex.ia.views.GalleryGridView;
import se.selvabex.ia.views.SelectCompanyView;

public final class ActivityChecklistBinding implements ViewBinding {
  /**
   * Private and read through getRoot; bind fixes its type by casting the passed view to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * A nested binding rather than a View: bind finds bottom_bar and binds it again, so the bottom
   * bar's own children are reached through this object.
   */
  @NonNull
  public final OccurrenceBottomBarBinding bottomBar;

  @NonNull
  public final RecyclerView checkListRecyclerContainer;

  @NonNull
  public final TextView checklistButton;

  @NonNull
  public final GalleryGridView gallery;

  @NonNull
  public final TextView itemStatus;

  @NonNull
  public final TextInputEditText jobNumber;

  @NonNull
  public final ProgressBar loadingChecklistProgressbar;

  /**
   * Like bottomBar, this is a nested binding built from the view with ID mapOverlay, not the raw
   * view.
   */
  @NonNull
  public final LayoutMapOverlayBinding mapOverlay;

  @NonNull
  public final TextInputEditText participants;

  @NonNull
  public final DismissKeyboardNestedScrollView scrollView;

  @NonNull
  public final SelectCompanyView selectCompany;

  @NonNull
  public final TextView unitButton;

  /**
   * Private, so instances come only from bind, which has already found every argument before
   * calling it.
   */
  private ActivityChecklistBinding(@NonNull LinearLayout rootView,
      @NonNull OccurrenceBottomBarBinding bottomBar,
      @NonNull RecyclerView checkListRecyclerContainer, @NonNull TextView checklistButton,
      @NonNull GalleryGridView gallery, @NonNull TextView itemStatus,
      @NonNull TextInputEditText jobNumber, @NonNull ProgressBar loadingChecklistProgressbar,
      @NonNull LayoutMapOverlayBinding mapOverlay, @NonNull TextInputEditText participants,
      @NonNull DismissKeyboardNestedScrollView scrollView, @NonNull SelectCompanyView selectCompany,
      @NonNull TextView unitButton) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.checkListRecyclerContainer = checkListRecyclerContainer;
    this.checklistButton = checklistButton;
    this.gallery = gallery;
    this.itemStatus = itemStatus;
    this.jobNumber = jobNumber;
    this.loadingChecklistProgressbar = loadingChecklistProgressbar;
    this.mapOverlay = mapOverlay;
    this.participants = participants;
    this.scrollView = scrollView;
    this.selectCompany = selectCompany;
    this.unitButton = unitButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChecklistBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent: with no container, the root's layout_ attributes give it no
    // layout params until it is attached, for example by setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChecklistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent only so the root's layout_ attributes become layout params, but keeps
    // attachToRoot false; the addView call below does any attaching.
    View root = inflater.inflate(R.layout.activity_checklist, parent, false);
    // When attachToParent is true, parent must not be null, or the addView call throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChecklistBinding bind(@NonNull View rootView) {
    // Holds the resource ID of the lookup in progress, so after a break it still names the view
    // that was not found.
    int id;
    // Any failed lookup breaks out of this labeled block to the error path below; only the return
    // at its end means every view was found.
    missingId: {
      id = R.id.bottom_bar;
      View bottomBar = rootView.findViewById(id);
      if (bottomBar == null) {
        break missingId;
      }
      // Bound straight after its null check, before the remaining lookups, and kept as a binding
      // for the constructor.
      OccurrenceBottomBarBinding bottomBinding = OccurrenceBottomBarBinding.bind(bottomBar);

      id = R.id.checkListRecyclerContainer;
      RecyclerView checkListRecyclerContainer = rootView.findViewById(id);
      if (checkListRecyclerContainer == null) {
        break missingId;
      }

      id = R.id.checklist_button;
      TextView checklistButton = rootView.findViewById(id);
      if (checklistButton == null) {
        break missingId;
      }

      id = R.id.gallery;
      GalleryGridView gallery = rootView.findViewById(id);
      if (gallery == null) {
        break missingId;
      }

      id = R.id.item_status;
      TextView itemStatus = rootView.findViewById(id);
      if (itemStatus == null) {
        break missingId;
      }

      id = R.id.job_number;
      TextInputEditText jobNumber = rootView.findViewById(id);
      if (jobNumber == null) {
        break missingId;
      }

      id = R.id.loading_checklist_progressbar;
      ProgressBar loadingChecklistProgressbar = rootView.findViewById(id);
      if (loadingChecklistProgressbar == null) {
        break missingId;
      }

      id = R.id.mapOverlay;
      View mapOverlay = rootView.findViewById(id);
      if (mapOverlay == null) {
        break missingId;
      }
      LayoutMapOverlayBinding binding_mapOverlay = LayoutMapOverlayBinding.bind(mapOverlay);

      id = R.id.participants;
      TextInputEditText participants = rootView.findViewById(id);
      if (participants == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      DismissKeyboardNestedScrollView scrollView = rootView.findViewById(id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.select_company;
      SelectCompanyView selectCompany = rootView.findViewById(id);
      if (selectCompany == null) {
        break missingId;
      }

      id = R.id.unit_button;
      TextView unitButton = rootView.findViewById(id);
      if (unitButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the passed root is not a LinearLayout, for example a
      // view from another layout.
      return new ActivityChecklistBinding((LinearLayout) rootView, bottomBinding,
          checkListRecyclerContainer, checklistButton, gallery, itemStatus, jobNumber,
          loadingChecklistProgressbar, binding_mapOverlay, participants, scrollView, selectCompany,
          unitButton);
    }
    // Reached only through a break; getResourceName turns the numeric ID into a package:type/name
    // string for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

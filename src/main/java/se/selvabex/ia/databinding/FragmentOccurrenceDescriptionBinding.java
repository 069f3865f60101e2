/*
 * Wraps the fragment_occurrence_description layout, whose root is a DismissKeyboardScrollView. It
 * exposes the layout's labels, checkboxes, input fields, containers, gallery and company selector,
 * plus a nested binding for the mapOverlay view. bind resolves every view by ID in a fixed order
 * and builds the binding only once all are found; the first absent ID ends the lookups and is
 * reported. inflate builds the tree and always finishes through bind, so the same checks apply on
 * both paths.
 */
package se.selvabex.ia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import se.selvabex.ia.R;
import se.selvabex.ia.views.DismissKeyboardScrollView;
import se.selvabex.ia.views.GalleryGridView;
import se.selvabex.ia.views.SelectCompanyView;

public final class FragmentOccurrenceDescriptionBinding implements ViewBinding {
  @NonNull
  private final DismissKeyboardScrollView rootView;

  @NonNull
  public final TextView cause;

  @NonNull
  public final TextView causeHeader;

  @NonNull
  public final CheckBox cbActionCompleted;

  @NonNull
  public final CheckBox cbCauseCompleted;

  @NonNull
  public final TextInputEditText courseOfEventsField;

  @NonNull
  public final GalleryGridView gallery;

  @NonNull
  public final TextInputLayout labelEdittext;

  /**
   * Holds a nested binding rather than a raw view, so the overlay's own children are reached
   * through it and not through fields of this class.
   */
  @NonNull
  public final LayoutMapOverlayBinding mapOverlay;

  @NonNull
  public final FrameLayout mapsContainer;

  @NonNull
  public final TextView occurrenceCategoryText;

  @NonNull
  public final TextView occurrenceCategoryTitle;

  @NonNull
  public final EditText occurrenceNameText;

  @NonNull
  public final TextView occurrenceNameTitle;

  @NonNull
  public final TextView occurrenceType;

  @NonNull
  public final TextView occurrenceUnit;

  @NonNull
  public final TextInputEditText perCause;

  @NonNull
  public final TextInputEditText perSolution;

  @NonNull
  public final TextInputLayout perceivedCauseInputLayout;

  @NonNull
  public final TextInputLayout proposalInputLayout;

  @NonNull
  public final LinearLayout proposalLayout;

  @NonNull
  public final SelectCompanyView selectCompany;

  @NonNull
  public final TextView time;

  /**
   * Private and called only from bind, after every lookup has succeeded. No field is therefore
   * ever null.
   */
  private FragmentOccurrenceDescriptionBinding(@NonNull DismissKeyboardScrollView rootView,
      @NonNull TextView cause, @NonNull TextView causeHeader, @NonNull CheckBox cbActionCompleted,
      @NonNull CheckBox cbCauseCompleted, @NonNull TextInputEditText courseOfEventsField,
      @NonNull GalleryGridView gallery, @NonNull TextInputLayout labelEdittext,
      @NonNull LayoutMapOverlayBinding mapOverlay, @NonNull FrameLayout mapsContainer,
      @NonNull TextView occurrenceCategoryText, @NonNull TextView occurrenceCategoryTitle,
      @NonNull EditText occurrenceNameText, @NonNull TextView occurrenceNameTitle,
      @NonNull TextView occurrenceType, @NonNull TextView occurrenceUnit,
      @NonNull TextInputEditText perCause, @NonNull TextInputEditText perSolution,
      @NonNull TextInputLayout perceivedCauseInputLayout,
      @NonNull TextInputLayout proposalInputLayout, @NonNull LinearLayout proposalLayout,
      @NonNull SelectCompanyView selectCompany, @NonNull TextView time) {
    this.rootView = rootView;
    this.cause = cause;
    this.causeHeader = causeHeader;
    this.cbActionCompleted = cbActionCompleted;
    this.cbCauseCompleted = cbCauseCompleted;
    this.courseOfEventsField = courseOfEventsField;
    this.gallery = gallery;
    this.labelEdittext = labelEdittext;
    this.mapOverlay = mapOverlay;
    this.mapsContainer = mapsContainer;
    this.occurrenceCategoryText = occurrenceCategoryText;
    this.occurrenceCategoryTitle = occurrenceCategoryTitle;
    this.occurrenceNameText = occurrenceNameText;
    this.occurrenceNameTitle = occurrenceNameTitle;
    this.occurrenceType = occurrenceType;
    this.occurrenceUnit = occurrenceUnit;
    this.perCause = perCause;
    this.perSolution = perSolution;
    this.perceivedCauseInputLayout = perceivedCauseInputLayout;
    this.proposalInputLayout = proposalInputLayout;
    this.proposalLayout = proposalLayout;
    this.selectCompany = selectCompany;
    this.time = time;
  }

  /**
   * Returns the concrete root type, narrowing the plain View that ViewBinding declares, so callers
   * need no cast.
   */
  @Override
  @NonNull
  public DismissKeyboardScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOccurrenceDescriptionBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the tree detached, for callers that attach getRoot themselves.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOccurrenceDescriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout parameters here; adding it is done separately
    // below, and only when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_occurrence_description, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOccurrenceDescriptionBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing ID is reported.
    int id;
    // Lookups follow the order of the fields. If cb_cause_completed is missing, for example, id is
    // R.id.cb_cause_completed when the block is left, and nothing after it is looked up.
    missingId: {
      id = R.id.cause;
      TextView cause = rootView.findViewById(id);
      if (cause == null) {
        break missingId;
      }

      id = R.id.cause_header;
      TextView causeHeader = rootView.findViewById(id);
      if (causeHeader == null) {
        break missingId;
      }

      id = R.id.cb_action_completed;
      // findViewById returns its generic type through an inserted cast, so a view with this ID
      // that is not a CheckBox raises ClassCastException at this assignment rather than later.
      CheckBox cbActionCompleted = rootView.findViewById(id);
      if (cbActionCompleted == null) {
        break missingId;
      }

      id = R.id.cb_cause_completed;
      CheckBox cbCauseCompleted = rootView.findViewById(id);
      if (cbCauseCompleted == null) {
        break missingId;
      }

      id = R.id.course_of_events_field;
      TextInputEditText courseOfEventsField = rootView.findViewById(id);
      if (courseOfEventsField == null) {
        break missingId;
      }

      id = R.id.gallery;
      GalleryGridView gallery = rootView.findViewById(id);
      if (gallery == null) {
        break missingId;
      }

      id = R.id.label_edittext;
      TextInputLayout labelEdittext = rootView.findViewById(id);
      if (labelEdittext == null) {
        break missingId;
      }

      // The overlay is first found as a plain View by its ID, because its children are bound
      // separately. Only a missing overlay view leads to the missing-ID message here.
      id = R.id.mapOverlay;
      View mapOverlay = rootView.findViewById(id);
      if (mapOverlay == null) {
        break missingId;
      }
      // Runs before maps_container is looked up. If this nested bind throws, the exception leaves
      // this method directly, and later IDs here are never checked.
      LayoutMapOverlayBinding binding_mapOverlay = LayoutMapOverlayBinding.bind(mapOverlay);

      id = R.id.maps_container;
      FrameLayout mapsContainer = rootView.findViewById(id);
      if (mapsContainer == null) {
        break missingId;
      }

      id = R.id.occurrence_category_text;
      TextView occurrenceCategoryText = rootView.findViewById(id);
      if (occurrenceCategoryText == null) {
        break missingId;
      }

      id = R.id.occurrence_category_title;
      TextView occurrenceCategoryTitle = rootView.findViewById(id);
      if (occurrenceCategoryTitle == null) {
        break missingId;
      }

      id = R.id.occurrence_name_text;
      EditText occurrenceNameText = rootView.findViewById(id);
      if (occurrenceNameText == null) {
        break missingId;
      }

      id = R.id.occurrence_name_title;
      TextView occurrenceNameTitle = rootView.findViewById(id);
      if (occurrenceNameTitle == null) {
        break missingId;
      }

      id = R.id.occurrence_type;
      TextView occurrenceType = rootView.findViewById(id);
      if (occurrenceType == null) {
        break missingId;
      }

      id = R.id.occurrence_unit;
      TextView occurrenceUnit = rootView.findViewById(id);
      if (occurrenceUnit == null) {
        break missingId;
      }

      id = R.id.per_cause;
      TextInputEditText perCause = rootView.findViewById(id);
      if (perCause == null) {
        break missingId;
      }

      id = R.id.per_solution;
      TextInputEditText perSolution = rootView.findViewById(id);
      if (perSolution == null) {
        break missingId;
      }

      id = R.id.perceived_cause_input_layout;
      TextInputLayout perceivedCauseInputLayout = rootView.findViewById(id);
      if (perceivedCauseInputLayout == null) {
        break missingId;
      }

      id = R.id.proposal_input_layout;
      TextInputLayout proposalInputLayout = rootView.findViewById(id);
      if (proposalInputLayout == null) {
        break missingId;
      }

      id = R.id.proposal_layout;
      LinearLayout proposalLayout = rootView.findViewById(id);
      if (proposalLayout == null) {
        break missingId;
      }

      id = R.id.select_company;
      SelectCompanyView selectCompany = rootView.findViewById(id);
      if (selectCompany == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = rootView.findViewById(id);
      if (time == null) {
        break missingId;
      }

      // Runs only when all lookups passed. The root cast throws ClassCastException if the view
      // given to bind is not a DismissKeyboardScrollView.
      return new FragmentOccurrenceDescriptionBinding((DismissKeyboardScrollView) rootView, cause,
          causeHeader, cbActionCompleted, cbCauseCompleted, courseOfEventsField, gallery,
          labelEdittext, binding_mapOverlay, mapsContainer, occurrenceCategoryText,
          occurrenceCategoryTitle, occurrenceNameText, occurrenceNameTitle, occurrenceType,
          occurrenceUnit, perCause, perSolution, perceivedCauseInputLayout, proposalInputLayout,
          proposalLayout, selectCompany, time);
    }
    // getResourceName converts the numeric ID kept at the break into its resource name, so the
    // message says which view was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

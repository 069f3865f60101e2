/*
 * Holds typed references to the views of the security observation screen, so callers reach each
 * widget without their own findViewById calls. Callers either inflate the layout through one of
 * the two inflate methods or pass an already inflated root to bind. Both routes end in bind, which
 * looks up each required view by id under the root and wraps the two included sub-layouts in their
 * own binding objects. The first id that is not found stops the lookups and raises a
 * NullPointerException naming that id, so a returned binding has every field non-null. The root
 * must be a LinearLayout, because bind casts it to one.
 */
package se.selvabex.ia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;

import se.selvabex.ia.R;
import se.selvabex.ia.views.DismissKeyboardScrollView;
import se.selvabex.ia.views.RightAlignedRadioButton;
import se.selvabex.ia.views.SelectCompanyView;

/**
 * Every field is final and set only by the private constructor, which is reached only through
 * bind.
 */
public final class ActivitySecurityObservationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Binding of the included bottom bar layout rather than a plain view; its widgets are reached
   * through that binding's own fields.
   */
  @NonNull
  public final OccurrenceBottomBarBinding bottomBar;

  @NonNull
  public final TextInputEditText edittextCourseOfEvents;

  /**
   * Binding of the included image header layout, built the same way as bottomBar.
   */
  @NonNull
  public final ReportImageHeaderBinding header;

  @NonNull
  public final ProgressBar loadingChecklistProgressbar;

  @NonNull
  public final RightAlignedRadioButton radioBtnEntrepreneur;

  @NonNull
  public final RightAlignedRadioButton radioBtnNotsafe;

  @NonNull
  public final RightAlignedRadioButton radioBtnOwnpersonel;

  @NonNull
  public final RightAlignedRadioButton radioBtnSafe;

  @NonNull
  public final RadioGroup radiogroupBehaviour;

  @NonNull
  public final RadioGroup radiogroupEmploymentform;

  @NonNull
  public final DismissKeyboardScrollView scrollView;

  @NonNull
  public final SelectCompanyView selectCompany;

  @NonNull
  public final TextView spinnerReasonanddivergence;

  @NonNull
  public final TextView spinnerUnit;

  @NonNull
  public final TextView textView1;

  @NonNull
  public final TextView textView2;

  /**
   * Private, so instances come only from bind, after every view has been checked for null.
   */
  private ActivitySecurityObservationBinding(@NonNull LinearLayout rootView,
      @NonNull OccurrenceBottomBarBinding bottomBar,
      @NonNull TextInputEditText edittextCourseOfEvents, @NonNull ReportImageHeaderBinding header,
      @NonNull ProgressBar loadingChecklistProgressbar,
      @NonNull RightAlignedRadioButton radioBtnEntrepreneur,
      @NonNull RightAlignedRadioButton radioBtnNotsafe,
      @NonNull RightAlignedRadioButton radioBtnOwnpersonel,
      @NonNull RightAlignedRadioButton radioBtnSafe, @NonNull RadioGroup radiogroupBehaviour,
      @NonNull RadioGroup radiogroupEmploymentform,
      @NonNull DismissKeyboardScrollView scrollView, @NonNull SelectCompanyView selectCompany,
      @NonNull TextView spinnerReasonanddivergence, @NonNull TextView spinnerUnit,
      @NonNull TextView textView1, @NonNull TextView textView2) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.edittextCourseOfEvents = edittextCourseOfEvents;
    this.header = header;
    this.loadingChecklistProgressbar = loadingChecklistProgressbar;
    this.radioBtnEntrepreneur = radioBtnEntrepreneur;
    this.radioBtnNotsafe = radioBtnNotsafe;
    this.radioBtnOwnpersonel = radioBtnOwnpersonel;
    this.radioBtnSafe = radioBtnSafe;
    this.radiogroupBehaviour = radiogroupBehaviour;
    this.radiogroupEmploymentform = radiogroupEmploymentform;
    this.scrollView = scrollView;
    this.selectCompany = selectCompany;
    this.spinnerReasonanddivergence = spinnerReasonanddivergence;
    this.spinnerUnit = spinnerUnit;
    this.textView1 = textView1;
    this.textView2 = textView2;
  }

  /**
   * Returns the outermost view of the layout, the same object that was given to bind.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut that inflates with no parent and no attachment, so the root gets no layout parameters
   * from a parent.
   */
  @NonNull
  public static ActivitySecurityObservationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySecurityObservationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with false lets the inflater build layout parameters for the root without
    // adding it; attaching is done separately below.
    View root = inflater.inflate(R.layout.activity_security_observation, parent, false);
    // attachToParent may only be true with a non-null parent; otherwise the addView call on null
    // throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate paths end here, so freshly inflated layouts get the same missing-view check as
    // roots passed to bind directly.
    return bind(root);
  }

  @NonNull
  public static ActivitySecurityObservationBinding bind(@NonNull View rootView) {
    // Holds the id being looked up; after a failed lookup it still names that id for the error
    // message.
    int id;
    // Labeled block: any break jumps past the return to the error path, so the binding is built
    // only when every lookup succeeds.
    missingId: {
      id = R.id.bottom_bar;
      View bottomBar = rootView.findViewById(id);
      if (bottomBar == null) {
        break missingId;
      }
      // The nested binding is built right after its view is found, before the remaining lookups
      // run.
      OccurrenceBottomBarBinding binding_bottomBar = OccurrenceBottomBarBinding.bind(bottomBar);

      id = R.id.edittext_course_of_events;
      TextInputEditText edittextCourseOfEvents = rootView.findViewById(id);
      if (edittextCourseOfEvents == null) {
        break missingId;
      }

      id = R.id.header;
      View header = rootView.findViewById(id);
      if (header == null) {
        break missingId;
      }
      ReportImageHeaderBinding binding_header = ReportImageHeaderBinding.bind(header);

      id = R.id.loading_checklist_progressbar;
      ProgressBar loadingChecklistProgressbar = rootView.findViewById(id);
      if (loadingChecklistProgressbar == null) {
        break missingId;
      }

      id = R.id.radio_btn_entrepreneur;
      RightAlignedRadioButton radioBtnEntrepreneur = rootView.findViewById(id);
      if (radioBtnEntrepreneur == null) {
        break missingId;
      }

      id = R.id.radio_btn_notsafe;
      RightAlignedRadioButton radioBtnNotsafe = rootView.findViewById(id);
      if (radioBtnNotsafe == null) {
        break missingId;
      }

      id = R.id.radio_btn_ownpersonel;
      RightAlignedRadioButton radioBtnOwnpersonel = rootView.findViewById(id);
      if (radioBtnOwnpersonel == null) {
        break missingId;
      }

      id = R.id.radio_btn_safe;
      RightAlignedRadioButton radioBtnSafe = rootView.findViewById(id);
      if (radioBtnSafe == null) {
        break missingId;
      }

      id = R.id.radiogroup_behaviour;
      RadioGroup radiogroupBehaviour = rootView.findViewById(id);
      if (radiogroupBehaviour == null) {
        break missingId;
      }

      id = R.id.radiogroup_employmentform;
      RadioGroup radiogroupEmploymentform = rootView.findViewById(id);
      if (radiogroupEmploymentform == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      DismissKeyboardScrollView scrollView = rootView.findViewById(id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.select_company;
      SelectCompanyView selectCompany = rootView.findViewById(id);
      if (selectCompany == null) {
        break missingId;
      }

      id = R.id.spinner_reasonanddivergence;
      TextView spinnerReasonanddivergence = rootView.findViewById(id);
      if (spinnerReasonanddivergence == null) {
        break missingId;
      }

      id = R.id.spinner_unit;
      TextView spinnerUnit = rootView.findViewById(id);
      if (spinnerUnit == null) {
        break missingId;
      }

      id = R.id.textView1;
      TextView textView1 = rootView.findViewById(id);
      if (textView1 == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = rootView.findViewById(id);
      if (textView2 == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout; any other root type raises a
      // ClassCastException here, after all lookups have passed.
      return new ActivitySecurityObservationBinding((LinearLayout) rootView, binding_bottomBar,
          edittextCourseOfEvents, binding_header, loadingChecklistProgressbar, radioBtnEntrepreneur,
          radioBtnNotsafe, radioBtnOwnpersonel, radioBtnSafe, radiogroupBehaviour,
          radiogroupEmploymentform, scrollView, selectCompany, spinnerReasonanddivergence,
          spinnerUnit, textView1, textView2);
    }
    // Example: if every view up to the header is found but R.id.header is absent, id still holds
    // R.id.header and the message ends with its name in package:id/header form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

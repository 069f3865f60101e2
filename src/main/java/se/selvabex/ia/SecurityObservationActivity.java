/*
 * Activity that collects a safety observation for the company selected in the company view: unit,
 * observation type, safe or unsafe behaviour, own staff or contractor, a course-of-events text and
 * image attachments. onCreate fills the form from saved state, from an EventLog extra (a copy) or
 * from the last remembered unit, then load() fetches that company's units and observation types
 * off the main thread and caches them per user ID. Picker screens return through onActivityResult
 * into the updateStateFor methods, which set the field, refresh its view and raise mIsModified.
 * Done checks that all five required answers exist before StorageHelper stores the occurrence and
 * MainActivity is brought back, while leaving with mIsModified set asks for confirmation first.
 */
package se.selvabex.ia;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.flurry.android.FlurryAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.selvabex.ia.databinding.ActivitySecurityObservationBinding;
import se.selvabex.ia.imagegallery.ui.ImageGridActivity;
import se.selvabex.ia.models.NameIDPair;
import se.selvabex.ia.models.Occurrence;
import se.selvabex.ia.models.Unit;
import se.selvabex.ia.network.Backend;
import se.selvabex.ia.storage.EventLog;
import se.selvabex.ia.storage.StorageHelper;
import se.selvabex.ia.user.SharedPreferencesWrapper;
import se.selvabex.ia.user.UserManager;
import se.selvabex.ia.user.UserModel;
import se.selvabex.ia.utils.ALog;
import se.selvabex.ia.utils.AfaDialogs;
import se.selvabex.ia.utils.AfterTextChangedWatcher;
import se.selvabex.ia.utils.JsonUtils;
import se.selvabex.ia.views.SelectCompanyView;

import timber.log.Timber;

/**
 *
 * Frontend activity for creating a Safety Observation message.
 *
 */
public class SecurityObservationActivity extends AfaActivity implements SelectCompanyView.OnCompanySelectedListener {

  /**
   * View binding inflated in onCreate before anything else runs; every view lookup in this class
   * depends on it being set first.
   */
  ActivitySecurityObservationBinding binding;

  /**
   * The associated model.
   */
  protected EventLog eventLog;

  /**
   * Request codes for startActivityForResult, matched in onActivityResult; they must stay distinct
   * so each result reaches the right handler.
   */
  private static final int INTENT_ACTION_IMAGE_GALLERY = 2;
  private static final int INTENT_ACTION_SELECT_UNIT = 4;
  private static final int JSON_REQUEST_GET_LIST = 8;
  private static final int INTENT_ACTION_SELECT_REASON = 16;

  /**
   * Subscription of the fetch in flight, disposed before a new load and in onDestroy so a stale
   * result cannot overwrite the current company's lists.
   */
  private Disposable listFetcherDisposable;
  /**
   * The company chosen in the selection view decides which lists are loaded, whether the camera is
   * enabled and whose name, email and employment IDs go into the stored occurrence.
   */
  protected UserModel getUserModel() {
    return binding.selectCompany.getUserModel();
  }


  @Override
  protected void onCreate(Bundle inState) {
    super.onCreate(inState);

    binding = ActivitySecurityObservationBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());

    initViews();

    setProgressBarIndeterminateVisibility(false);

    // Recreated activity: the bundle restores the answers and load() refetches units, which are
    // not saved in the bundle.
    if (inState != null) {
      this.restoreOldInstanceState(inState);
      load();
    } else {
      // Copy path: answers are taken from the event passed in; the unit is taken only when
      // shouldPrefillUnit is true, which it is not in this class.
      if (getIntent().hasExtra(EXTRA_EVENT_LOG)) {
        EventLog eventLog = (EventLog) getIntent().getSerializableExtra(EXTRA_EVENT_LOG);
        Occurrence occurrence = new Occurrence(eventLog);

        this.eventLog = eventLog;
        this.mIsSafeBehaviour = occurrence.getIsSafeBehaviour();
        this.mIsEmployee = occurrence.getIsEmployee();
        this.mCourseOfEvents = occurrence.getCourseOfEvents();
        this.mImageAttachments = occurrence.getAttachments();
        this.mReason = occurrence.getReason();

        if (shouldPrefillUnit()) {
          this.mOccurrenceUnit = occurrence.getOccurenceUnit(this);
        }

        this.update();
      } else {
        // New observation: start from the unit remembered in preferences, or show the prompt when
        // none is stored.
        updateStateForUnit();
      }
      // Prefilling goes through the updateStateFor methods, which raise the flag; clearing it here
      // means leaving an unedited form asks no question.
      mIsModified = false;
      if (getIntent().hasExtra(EXTRA_USER_ID)) {
        String selectUserId = getIntent().getStringExtra(EXTRA_USER_ID);
        binding.selectCompany.selectCompany(selectUserId);

        // When copying, the original company is disabled and EXTRA_COMPANY_INDEX picks one of the
        // other permitted users; with two such users, index 2 exceeds size minus one (1), so it is
        // logged and the original is only deselected, as with -1.
        if (isCopy) {
          binding.selectCompany.setCompanyDisabled(selectUserId);
          int index = getIntent().getIntExtra(EXTRA_COMPANY_INDEX,-1);
          if (index == -1) {
            // Not found
            binding.selectCompany.deselectUserId(selectUserId);
          } else {
            List<UserModel> otherUsers = UserManager.getOtherUsersWithPermission(UserManager.PERMISSION_SAFETY_OBSERVATION, selectUserId);
            if (index > otherUsers.size() - 1) {
              Timber.e("Tried to open a copy view with a company index of %d", index);
              binding.selectCompany.deselectUserId(selectUserId);
            } else {
              UserModel otherUser = otherUsers.get(index);
              binding.selectCompany.selectCompany(otherUser.getUserId());
            }
          }

        }
      }
      // Runs after the company selection above so the lists fetched belong to the company actually
      // selected.
      load();
    }

    // Later company changes reach onCompanySelected, which reloads lists and camera state.
    binding.selectCompany.setOnCompanySelectedListener(this);
    shouldDisplayCameraButton();

  }

  /**
   * In-memory cache of (units, observation types) per user ID; switching back to a company already
   * loaded skips the progress dialog and the network.
   */
  private Map<String, Pair<ArrayList<Unit>, ArrayList<NameIDPair>>> userFields = new HashMap<>();

  private void load() {
    // Only the latest request may deliver, so a slower answer for a previously selected company is
    // dropped.
    if (listFetcherDisposable != null) {
      listFetcherDisposable.dispose();
    }

    // Captured once so the cache key and persisted units belong to the company selected when the
    // request started, even if the selection changes meanwhile.
    final String userId = getUserModel().getUserId();
    if (userFields.containsKey(userId)) {
      onOccurrenceFieldsLoaded(userFields.get(userId));
    } else {
      showProgressDialog();
      listFetcherDisposable = Backend.fetchOccurrenceFieldsFromNetworkOrCache(this, getUserModel())
          .map(jsonObject -> {
            ArrayList<Unit> resultList = new ArrayList<>();
            ArrayList<NameIDPair> reasonTypes = new ArrayList<>();

            // An empty JSON object yields two empty lists, which make the unit and type fields
            // show the missing-alternatives dialog when tapped.
            if (jsonObject.length() > 0) {
              reasonTypes = JsonUtils.getSecurityObservationTypesFromJSONObject(jsonObject);
              if (mReason != null) {
                mIsModified = false;
              }

              resultList = JsonUtils.getUnitsFromJSONObject(jsonObject);
              StorageHelper.persistUnits(this, userId, resultList, Unit.Type.OCCURRENCE);
            }
            return new Pair<>(resultList, reasonTypes);
          }).
          subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .doFinally(this::hideProgressDialog)
          .subscribe(pair -> {
            userFields.put(userId, pair);
            onOccurrenceFieldsLoaded(pair);
          }, error -> { Timber.d(error, error.getMessage()); });
    }
  }

  /**
   * Order matters: the current reason is redisplayed, the remembered unit is checked against the
   * new units, then a reason missing from the new type list is cleared back to the prompt.
   */
  private void onOccurrenceFieldsLoaded(Pair<ArrayList<Unit>, ArrayList<NameIDPair>> pair) {
    units = pair.first;
    mReasonTypes = pair.second;
    updateStateForReason(mReason);
    checkIfOccurrenceUnitIsValid();
    if (!isValidObservationType(mReason, mReasonTypes)) {
      clearStateForReason();
    }
  }

  /**
   * The current attachments are passed along so the gallery opens with them; the header is made
   * unclickable when the company has the camera disabled.
   */
  private void onThumbnailViewClicked(View v) {
    Intent pickerIntent = new Intent(this, ImageGridActivity.class);
    if (mImageAttachments != null && mImageAttachments.size() > 0) {
      pickerIntent.putParcelableArrayListExtra("EXTRA_ARRAYLIST_OF_URIS", mImageAttachments);
    }
    startActivityForResult(pickerIntent, INTENT_ACTION_IMAGE_GALLERY);
  }

  /**
   * units is empty until a load succeeds, so tapping early also shows the missing-alternatives
   * dialog.
   */
  private void onUnitViewClicked(View v) {
    if (units.isEmpty()) {
      AfaDialogs.getMissingAlternativesDialog(this).show();
    } else {
      Intent intent = RecyclingPickerActivity.getIntentWithUnitData(this, units);
      startActivityForResult(intent, INTENT_ACTION_SELECT_UNIT);
    }
  }

  /**
   * Empty text is stored as null, so the required-field check and the saved occurrence see one
   * empty state.
   */
  private void afterCourseOfEventsTextChanged(Editable s) {
    if (s.toString().isEmpty()){
      updateStateForCourseOfEventsField(null);
    } else {
      updateStateForCourseOfEventsField(s.toString());
    }
  }

  /**
   * The type list comes from the last load; the picker returns a NameIDPair handled by
   * handleActivityResultSelectReason.
   */
  private void onReasonViewClicked(View v) {
    if (mReasonTypes.isEmpty()) {
      AfaDialogs.getMissingAlternativesDialog(this).show();
    } else {
      Intent listPickerIntent = RecyclingPickerActivity.getIntentWithArrayData(this,
          getString(R.string.dialog_title_observation_type), mReasonTypes);
      startActivityForResult(listPickerIntent, INTENT_ACTION_SELECT_REASON);
    }
  }

  private void initViews() {

    binding.spinnerReasonanddivergence.setOnClickListener(this::onReasonViewClicked);
    binding.header.pickedImage.setOnClickListener(this::onThumbnailViewClicked);
    binding.spinnerUnit.setOnClickListener(this::onUnitViewClicked);
    binding.bottomBar.done.setOnClickListener(this::onDoneClick);
    binding.header.pickedImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

    binding.edittextCourseOfEvents.addTextChangedListener(new AfterTextChangedWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
        afterCourseOfEventsTextChanged(s);
      }
    });

    // User taps go through the same update methods used when restoring, keeping the field, the
    // flag and the radio button in step; other IDs are ignored.
    binding.radiogroupBehaviour.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.radio_btn_safe) {
          updateStateForSafeBehaviourField(true);
        } else if (checkedId == R.id.radio_btn_notsafe) {
          updateStateForSafeBehaviourField(false);
        }
      }
    });

    binding.radiogroupEmploymentform.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.radio_btn_ownpersonel) {
          updateStateForEmployeeField(true);
        } else if (checkedId == R.id.radio_btn_entrepreneur) {
          updateStateForEmployeeField(false);
        }
      }
    });

    // The up arrow is routed through onOptionsItemSelected to the same back handling as the
    // hardware key.
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  }

  /**
   * Alpha of the whole image header when the selected company has the camera disabled.
   */
  private static final float CAMERA_DISABLED_ALPHA = 0.4f;

  /**
   * Enables or dims the image header from the selected company's camera setting; it must be rerun
   * after every company change, as onCompanySelected does.
   */
  private void shouldDisplayCameraButton() {
    boolean enabled = UserManager.isCameraEnabledForCompany(getUserModel());

    binding.header.pickedImage.setClickable(enabled);
    binding.header.iconCamera.setImageResource(enabled ? R.drawable.camera : R.drawable.camera_disabled);

    binding.header.getRoot().setAlpha(enabled ? 1f : CAMERA_DISABLED_ALPHA);

  }

  public void onDoneClick(View button) {
    // A missing answer only shows a dialog; isAllRequiredFieldsFilled logs which ones are missing.
    boolean valid = isAllRequiredFieldsFilled();
    if (!valid) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(R.string.prompt_fill_all_fields);
      builder.setPositiveButton(getString(R.string.dialog_confirmation_neutral_ok), new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
        }
      });
      AlertDialog dialog = builder.create();
      dialog.show();
    } else {
      // The click listener is removed before storing so a second tap cannot store the occurrence
      // twice; storeOccurrence then finishes the activity.
      button.setOnClickListener(null);
      this.storeOccurrence();
      if (isCopy) {
        FlurryAgent.logEvent("SAFETYOBSERVATION_COPY_COMPLETE");
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Optional answers are written only when set, so restoring reads null back for an unanswered
    // question; the reason is split into ID and name.
    outState.putParcelableArrayList(State.IMAGE_ATTACHMENTS, mImageAttachments);
    if (mOccurrenceUnit != null) {
      outState.putParcelable(State.UNIT, mOccurrenceUnit);
    }
    if (mReason != null) {
      outState.putInt(State.REASON_ID, mReason.getId());
      outState.putString(State.REASON_NAME, mReason.getName());
    }
    if (mIsSafeBehaviour != null) {
      outState.putBoolean(State.SAFE_BEHAVIOUR, mIsSafeBehaviour);
    }
    if (mIsEmployee != null) {
      outState.putBoolean(State.EMPLOYEE, mIsEmployee);
    }
    outState.putSerializable(State.REASON_TYPES, mReasonTypes);

    outState.putBoolean(State.WAS_MODIFIED, mIsModified);

    outState.putString(State.COURSE_OF_EVENTS, mCourseOfEvents);
    super.onSaveInstanceState(outState);
  }

  /**
   * Restores from the same bundle again after onCreate already did, then redraws the views.
   */
  @Override
  protected void onRestoreInstanceState(Bundle inState) {
    super.onRestoreInstanceState(inState);
    this.restoreOldInstanceState(inState);
  }

  private void restoreOldInstanceState(Bundle savedInstanceState) {
    mImageAttachments = savedInstanceState.getParcelableArrayList(State.IMAGE_ATTACHMENTS);
    mOccurrenceUnit = savedInstanceState.getParcelable(State.UNIT);
    // A pair is always created; with nothing saved it holds ID 0 and a null name, which
    // updateStateForReason ignores, and the loaded-type check then clears it.
    mReason = new NameIDPair(savedInstanceState.getInt(State.REASON_ID), savedInstanceState.getString(State.REASON_NAME));
    // An answer left out of the bundle (never given) stays null, so the question stays unanswered.
    mIsSafeBehaviour = (Boolean) savedInstanceState.get(State.SAFE_BEHAVIOUR);
    mIsEmployee = (Boolean) savedInstanceState.get(State.EMPLOYEE);
    mReasonTypes = (ArrayList<NameIDPair>) savedInstanceState.getSerializable(State.REASON_TYPES);
    mIsModified = savedInstanceState.getBoolean(State.WAS_MODIFIED);
    mCourseOfEvents = savedInstanceState.getString(State.COURSE_OF_EVENTS);
    // Pushes every restored value to its view; the update methods also raise mIsModified.
    update();
  }

  /**
   * A unit is shown only with an internal ID above 0; showing it also stores it as the last used
   * unit in preferences.
   */
  private void update() {
    updateStateForImageAttachments(mImageAttachments);
    if (mOccurrenceUnit != null && mOccurrenceUnit.getInternalId() > 0) {
      updateStateForUnit(mOccurrenceUnit);
    }
    updateStateForReason(mReason);
    if (mIsSafeBehaviour != null) {
      updateStateForSafeBehaviourField(mIsSafeBehaviour);
    }
    if (mIsEmployee != null) {
      updateStateForEmployeeField(mIsEmployee);
    }
    binding.edittextCourseOfEvents.setText(mCourseOfEvents);
  }

  /**
   * Bundle keys shared by onSaveInstanceState and restoreOldInstanceState; both sides must use the
   * same key.
   */
  private class State {
    static final String IMAGE_ATTACHMENTS = "IMAGE_ATTACHMENTS";
    static final String UNIT = "UNIT";
    static final String REASON_ID = "REASON_ID";
    static final String REASON_NAME = "REASON_NAME";
    static final String SAFE_BEHAVIOUR = "SAFE_BEHAVIOUR";
    static final String EMPLOYEE = "EMPLOYEE";
    static final String WAS_MODIFIED = "WAS_MODIFIED";
    static final String COURSE_OF_EVENTS = "COURSE_OF_EVENTS";
    static final String REASON_TYPES = "REASON_TYPES";
  }

  /**
   * Set if there are modifications that need to be saved.
   */
  boolean mIsModified = false;

  /**
   * Consumes the back key while there are unsaved changes, so the confirmation dialog appears
   * instead of closing.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && isModified()) {
      this.showReallyQuitDialog();
      return true;
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }

  /**
   * Without changes the activity closes directly and a copy logs a cancel event; with changes the
   * dialog logs it only when the user confirms.
   */
  @Override
  public void onBackPressed() {
    if (isModified()) {
      this.showReallyQuitDialog();
    } else {
      if (isCopy) {
        FlurryAgent.logEvent("SAFETYOBSERVATION_COPY_CANCEL");
      }
      super.onBackPressed();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    //noinspection SimplifiableIfStatement
    if (item.getItemId() == android.R.id.home) {
      this.onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Disposing stops a pending fetch from calling back into a destroyed activity; the progress
   * dialog is hidden so it does not outlive the window.
   */
  @Override
  protected void onDestroy() {
    if (listFetcherDisposable != null) {
      listFetcherDisposable.dispose();
    }
    hideProgressDialog();
    super.onDestroy();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Any result other than RESULT_OK, including a cancelled picker, is only logged and leaves the
    // form unchanged.
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        case INTENT_ACTION_IMAGE_GALLERY:
          handleActivityResultImageGallery(data);
          break;
        case INTENT_ACTION_SELECT_UNIT:
          handleActivityResultSelectUnit(data);
          break;
        case INTENT_ACTION_SELECT_REASON:
          handleActivityResultSelectReason(data);
          break;

      }

    } else {
      ALog.w("Unhandeled resultCode: " + resultCode);
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Observation types for the selected company, replaced by every load and saved in the bundle;
   * empty until the first load succeeds.
   */
  ArrayList<NameIDPair> mReasonTypes = new ArrayList<>();
  private Boolean mIsSafeBehaviour;
  private Boolean mIsEmployee;
  /**
   * Copy mode: disables the original company in onCreate and logs copy complete or cancel events
   * to Flurry.
   */
  protected boolean isCopy = false;

  /**
   * Only a NameIDPair result is applied; one with ID 0 or a null name is ignored by
   * updateStateForReason.
   */
  private void handleActivityResultSelectReason(Intent data) {
    Parcelable parcelable = data.getParcelableExtra("se.selvabex.ia.extra_result_parcelable");
    if (parcelable instanceof NameIDPair) {
      updateStateForReason((NameIDPair) parcelable);
    }
  }

  private void handleActivityResultImageGallery(Intent data) {
    if (data == null) {
      ALog.d("returned data was null for ACTION_IMAGE_GALLERY");
      return;
    }
    ArrayList<Uri> selectedUris = data.getParcelableArrayListExtra("EXTRA_ARRAYLIST_OF_URIS");
    updateStateForImageAttachments(selectedUris);
    // Defaults to 0 when the gallery sends no size; the warning appears only off Wi-Fi above 5 ×
    // 1024 × 1024 = 5,242,880 bytes, e.g. 6,000,000 bytes on mobile data, and the attachments are
    // kept anyway.
    long approxSize = data.getLongExtra("EXTRA_APPROX_DATA_SIZE", 0);

    ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
    NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    if (!wifi.isConnected() && approxSize > 1024 * 1024 * 5) {
      Toast.makeText(this, getString(R.string.toast_attachments_is_larger_than_5_megs), Toast.LENGTH_LONG).show();
    }

  }

  /**
   * Sets the answer, marks the form modified and checks the matching radio button; used both for
   * user taps and when restoring.
   */
  private void updateStateForSafeBehaviourField(boolean shouldRadioBeSelected) {
    this.mIsSafeBehaviour = shouldRadioBeSelected;

    this.mIsModified = true;
    if (shouldRadioBeSelected) {
      binding.radiogroupBehaviour.check(R.id.radio_btn_safe);
    } else {
      binding.radiogroupBehaviour.check(R.id.radio_btn_notsafe);
    }
  }

  private void updateStateForEmployeeField(boolean value) {
    this.mIsEmployee = value;
    this.mIsModified = true;
    if (value) {
      binding.radiogroupEmploymentform.check(R.id.radio_btn_ownpersonel);
    } else {
      binding.radiogroupEmploymentform.check(R.id.radio_btn_entrepreneur);
    }
  }

  /**
   * Prefills a new observation with the unit remembered in preferences, or resets the field to the
   * prompt when none is stored.
   */
  private void updateStateForUnit() {
    final Unit unit = SharedPreferencesWrapper.getLastOccurrenceUnit(this);
    if (unit != null) {
      updateStateForUnit(unit);
    } else {
      clearStateForUnit();
    }
  }

  /**
   * Clears only the field and its label; preferences and mIsModified are left as they are.
   */
  private void clearStateForUnit() {
    mOccurrenceUnit = null;
    binding.spinnerUnit.setText(R.string.choose_prompt);
  }

  /**
   * Every unit shown is also written to preferences so the next new observation starts with it.
   */
  private void updateStateForUnit(Unit unit) {
    this.mOccurrenceUnit = unit;
    binding.spinnerUnit.setText(unit.getName());
    SharedPreferencesWrapper.setLastOccurrenceUnit(this, unit);
    this.mIsModified = true;
  }

  /**
   * Decides whether a copied event's unit is taken over in onCreate; false leaves the unit to
   * preferences and the picker.
   */
  public boolean shouldPrefillUnit() {
    return false;
  }

  /**
   * Runs once the company's units are loaded: a remembered unit that is not among them is removed
   * from preferences and the unit field is reset to the prompt.
   */
  public void checkIfOccurrenceUnitIsValid() {
    // Checks the unit remembered in preferences, not mOccurrenceUnit; with nothing remembered
    // there is nothing to check.
    Unit unit = SharedPreferencesWrapper.getLastOccurrenceUnit(getBaseContext());
    if (unit == null) {
      return;
    }

    // A remembered unit absent from the newly loaded list, e.g. after switching company, is
    // forgotten and the field returns to the prompt.
    if (!units.contains(unit)) {
      SharedPreferencesWrapper.removeLastOccurrenceUnit(this);
      clearStateForUnit();
    }
  }

  private void updateStateForCourseOfEventsField(String description) {
    this.mCourseOfEvents = description;
    mIsModified = true;
  }

  /**
   * Applies a reason only with an ID above 0 and a name; anything else leaves field, view and flag
   * unchanged.
   */
  private void updateStateForReason(NameIDPair reason) {
    if (reason != null && reason.getId() > 0 && reason.getName() != null) {
      updateStateForReason(reason.getId(), reason.getName());
    }
  }

  /**
   * Copies ID and name into the existing mReason instead of keeping the caller's object; null
   * values are rejected with an exception.
   */
  private void updateStateForReason(Integer reasonID, String name) {
    if (reasonID == null || name == null) {
      throw new RuntimeException("reasonID and name must not be null");
    }

    if (mReason == null) {
      mReason = new NameIDPair();
    }
    mReason.setId(reasonID);
    mReason.setName(name);

    binding.spinnerReasonanddivergence.setText(name);

    mIsModified = true;
  }

  /**
   * Sets the reason back to unanswered and shows the prompt; the required-field check then fails
   * until a type is picked again.
   */
  private void clearStateForReason() {
    mReason = null;
    binding.spinnerReasonanddivergence.setText(R.string.choose_prompt);
  }

  /**
   * Only the first URI is previewed; null or an empty list clears the preview and is stored as
   * given.
   */
  private void updateStateForImageAttachments(ArrayList<Uri> uris) {

    ImageView previewImage = findViewById(R.id.picked_image);

    if (uris != null && uris.size() > 0) { // Only the first uri is previewed
      final Uri uri = uris.get(0);
      Glide.with(this).load(uri).into(previewImage);
    } else {
      previewImage.setImageBitmap(null);
    }

    mImageAttachments = uris;
    mIsModified = true;
  }

  /**
   * A missing unit in the result is ignored, keeping the previous choice.
   */
  private void handleActivityResultSelectUnit(Intent data) {
    Unit unit = data.getParcelableExtra("se.selvabex.ia.extra_result_parcelable");
    if (unit != null) {
      SharedPreferencesWrapper.setLastOccurrenceUnit(this, unit);
      updateStateForUnit(unit);
    }
  }

  private ArrayList<Uri> mImageAttachments;
  Unit mOccurrenceUnit;
  private String mCourseOfEvents;
  private NameIDPair mReason;
  /**
   * Starts empty so tapping the unit field before a load shows the missing-alternatives dialog.
   */
  private ArrayList<Unit> units = new ArrayList<>();

  /**
   * False for a null type or list, so onOccurrenceFieldsLoaded also resets a null reason to the
   * prompt.
   */
  private boolean isValidObservationType(NameIDPair observationType, List<NameIDPair> allowedObservationTypes) {
    return observationType != null && allowedObservationTypes != null && allowedObservationTypes.contains(observationType);
  }

  /**
   * Every check runs instead of returning early, so each missing answer is logged.
   */
  private boolean isAllRequiredFieldsFilled() {
    boolean isOK = true;

    if (mCourseOfEvents == null || mCourseOfEvents.isEmpty()) {
      isOK = false;
      ALog.d("mCourseOfEvents not set");
    }
    if (mReason == null) {
      isOK = false;
      ALog.d("mOccurrenceType not set");
    }
    if (mOccurrenceUnit == null) {
      isOK = false;
      ALog.d("mOccurrenceUnit not set");
    }
    if (mIsSafeBehaviour == null) {
      isOK = false;
      ALog.d("mIsSafeBehaviour not set");
    }
    if (mIsEmployee == null) {
      isOK = false;
      ALog.d("mIsEmployee not set");
    }
    return isOK;
  }

  private void storeOccurrence() {
    // Runs only after isAllRequiredFieldsFilled passed, which is what makes the unit, reason and
    // both Boolean answers non-null here.
    Occurrence occurrence = new Occurrence();
    occurrence.setName(getUserModel().getName());
    occurrence.setEmail(getUserModel().getEmail());
    occurrence.setEmploymentUnitId(getUserModel().getEmploymentUnitId());
    occurrence.setEmploymentTypeId(getUserModel().getEmploymentTypeId());
    occurrence.setTypeId(Occurrence.TYPE_SECURITY_OBSERVATION_ID);
    occurrence.setAttachments(mImageAttachments);
    occurrence.setUnitId(mOccurrenceUnit.getInternalId());
    occurrence.setReasonId(mReason.getId());
    occurrence.setReasonName(mReason.getName());
    occurrence.setIsSafeBehaviour(mIsSafeBehaviour);
    occurrence.setIsEmployee(mIsEmployee);
    occurrence.setCourseOfEvents(mCourseOfEvents);
    storeOccurrence(occurrence);
  }

  private void storeOccurrence(Occurrence occurrence) {
    // The flag tells StorageHelper whether the occurrence came from an existing event; that event
    // is then marked as copied.
    StorageHelper.storeSecurityObservation(this, occurrence, eventLog != null, getUserModel());
    if (eventLog != null) {
      StorageHelper.markEventAsCopied(this, eventLog);
    }
    Intent intent = new Intent(this, MainActivity.class);
    // CLEAR_TOP with SINGLE_TOP returns to the existing MainActivity, and finish closes this form
    // so back does not return to it.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    startActivity(intent);
    finish();
  }

  /**
   * Yes discards the form without storing it; No only closes the dialog and keeps editing.
   */
  protected void showReallyQuitDialog() {

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(R.string.are_you_sure_quit_new_security_observation)
        .setPositiveButton(getString(R.string.dialog_confirmation_positive_yes), (di, i) -> {
          if (isCopy) {
            FlurryAgent.logEvent("SAFETYOBSERVATION_COPY_CANCEL");
          }
          di.dismiss();
          finish();
        })
        .setNegativeButton(getString(R.string.dialog_confirmation_negative_no), (di, i) -> di.dismiss());

    AlertDialog dialog = builder.create();
    dialog.show();
  }

  /**
   * The user argument is not read; load and the camera check take the selection from the company
   * view.
   */
  @Override
  public void onCompanySelected(UserModel user) {
    load();
    shouldDisplayCameraButton();
  }

  @Override
  public void onCompanyClicked() {

  }

  protected boolean isModified() {
    return mIsModified;
  }


}

/*
 * Shows and edits one occurrence report (type, reason, category, unit, date, map location, images
 * and free texts) for the company picked in the company selector. A form starts either from the
 * newInstance arguments or from @State fields restored after recreation. load then fetches the
 * selected user's units, types, reasons per type and categories per type on an io thread, caches
 * them per user id, and rechecks the form in onOccurrenceFieldsLoaded. Picker activities answer
 * through onActivityResult by request code, and each answer goes through an updateStateFor method
 * that sets the field and redraws its view. onDoneClicked validates the form, then storeOccurrence
 * builds a new Occurrence, stores it, opens MainActivity and finishes the host; in editable mode
 * onDestroyView stores the same way.
 */
package se.selvabex.ia.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.textfield.TextInputLayout;

import icepick.Icepick;
import icepick.State;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.selvabex.ia.LocationPlacerActivity;
import se.selvabex.ia.MainActivity;
import se.selvabex.ia.R;
import se.selvabex.ia.RecyclingPickerActivity;
import se.selvabex.ia.constants.AFAIntents;
import se.selvabex.ia.databinding.FragmentOccurrenceDescriptionBinding;
import se.selvabex.ia.dialogs.DateHeaderDialogFragment;
import se.selvabex.ia.imagegallery.ui.ImageGridActivity;
import se.selvabex.ia.main.INavigationFragment;
import se.selvabex.ia.models.AfaCategory;
import se.selvabex.ia.models.NameIDPair;
import se.selvabex.ia.models.Occurrence;
import se.selvabex.ia.models.OccurrenceDetails;
import se.selvabex.ia.models.Unit;
import se.selvabex.ia.network.Backend;
import se.selvabex.ia.occurrence.OccurrenceActivity;
import se.selvabex.ia.occurrence.OccurrenceTypeModel;
import se.selvabex.ia.occurrence.OccurrenceViewConfig;
import se.selvabex.ia.storage.StorageHelper;
import se.selvabex.ia.user.Permissions;
import se.selvabex.ia.user.SharedPreferencesWrapper;
import se.selvabex.ia.user.UserManager;
import se.selvabex.ia.user.UserModel;
import se.selvabex.ia.utils.AfaDialogs;
import se.selvabex.ia.utils.AfterTextChanged;
import se.selvabex.ia.utils.DateUtils;
import se.selvabex.ia.utils.GeoCoder;
import se.selvabex.ia.utils.JsonUtils;
import se.selvabex.ia.utils.UiUtils;
import se.selvabex.ia.views.SelectCompanyView;

import timber.log.Timber;

public class OccurrenceDescriptionFragment extends BaseMapFragment
        implements Handler.Callback, SelectCompanyView.OnCompanySelectedListener, INavigationFragment {

    public static final String TAG = "OccurrenceDescFragment";

    /**
     * Request codes for startActivityForResult, dispatched in onActivityResult. They must stay
     * distinct. 1004 is the code used for the occurrence type picker started from
     * onTypeButtonClicked.
     */
    private static final int INTENT_ACTION_IMAGE_GALLERY = 1001;
    private static final int INTENT_OCCURRENCE_UNIT_SELECTOR = 1002;
    private static final int INTENT_LOCATION_PICKER = 1003;
    private static final int INTENT_ACTION_CHOOSE_UNIT_TYPE = 1004;
    private static final int INTENT_ACTION_REASON_SELCTOR = 1005;
    private static final int INTENT_ACTION_OCCURRENCE_CATEGORY_SELCTOR = 1006;
    /**
     * Argument keys written by newInstance and read back in onViewCreated,
     * onOccurrenceFieldsLoaded and onCompanySelected.
     */
    private static final String KEY_VIEW_CONFIG = "KEY_VIEW_CONFIG";
    private static final String KEY_USER_ID = "key_user_id";
    private static final String KEY_OCCURRENCE = "key_occurrence";
    private static final String KEY_IS_COPY = "key_is_copy";
    private static final String KEY_IS_EDITABLE = "key_is_editable";
    private static final String KEY_SHOULD_PREFILL_UNIT = "should_prefill_unit";
    /**
     * Camera zoom used by updateStateForLocation when it centres the map on the marker.
     */
    private static final int ZOOM_LEVEL = 14;
    /**
     * Inflated in onCreateView; every view access below goes through it.
     */
    private FragmentOccurrenceDescriptionBinding binding;
    @State
    protected OccurrenceViewConfig mOccurrenceViewConfig;
    @State
    protected ArrayList<Uri> mImageAttachments;
    @State
    protected Unit mOccurrenceUnit;
    @State
    protected NameIDPair mOccurrenceType;
    @State
    protected LatLng mLocation;
    @State
    protected Date mOccurrenceDate;
    @State
    protected ArrayList<OccurrenceTypeModel> mOccurrenceTypes = new ArrayList<>();
    @State
    protected boolean mIsModified = false;
    @State
    protected String mOccurrenceName;
    @State
    protected String mInjuredPerson;
    @State
    protected String mCourseOfEvents;
    @State
    protected String mInvolvedCause;
    @State
    protected String mPerSolutionText;
    /**
     * The single map marker. updateStateForLocation clears the map and makes a new one, and the
     * address lookup callbacks write its title.
     */
    private Marker marker;
    private OccurrenceActivity mActivity;
    /**
     * Units offered by the unit picker, filled by onOccurrenceFieldsLoaded. While it is empty the
     * unit button shows the missing-alternatives dialog, and checkIfOccurrenceUnitIsValid tests
     * the stored last unit against it.
     */
    private ArrayList<Unit> units = new ArrayList<>();
    @State
    protected ArrayList<NameIDPair> mReasons = new ArrayList<>();
    @State
    protected NameIDPair mSelectedReason;
    @State
    protected NameIDPair mType;
    @State
    protected AfaCategory mSelectedCategory;
    @State
    protected HashMap<Integer, ArrayList<NameIDPair>> mCausesMap = new HashMap<>();
    @State
    protected HashMap<Integer, ArrayList<AfaCategory>> mCategoriesMap = new HashMap<>();
    /** True after recreation, when the restored @State fields and not the arguments fill the form. */
    private boolean mIsRestored;
    /**
     * The pending fetch started by load. It is disposed before a new fetch and in onDestroyView,
     * so a late result is not applied to a view that is gone.
     */
    private Disposable occurrenceTypeFetcherDisposable;
    Map<String, OccurrenceDetails> userFields = new HashMap<>();
    /**
     * Read from KEY_IS_EDITABLE. While true, onDestroyView stores the occurrence, unless the screen
     * is recreated for a configuration change. storeOccurrence sets it false after a successful
     * store so the draft is not stored twice.
     */
    boolean isEditable = false;
    /**
     * Set by updateStateForType from the user's permissions and the type's flags. They choose
     * which Occurrence fields the perCause and perSolution texts go to, and whether the checkboxes
     * count.
     */
    boolean canInvestigate = false;
    boolean canPerformAction = false;
    /**
     * Becomes true once the user clicks the company selector. Only then does
     * persistSelectedCompanyUserId remember the company for the next occurrence.
     */
    boolean persistCompanyUserId = false;

    public OccurrenceDescriptionFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The @State fields come back after recreation; onSaveInstanceState writes them.
        Icepick.restoreInstanceState(this, savedInstanceState);
        mIsRestored = savedInstanceState != null;
        // Throws ClassCastException if the host is not an OccurrenceActivity.
        mActivity = (OccurrenceActivity) getActivity();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentOccurrenceDescriptionBinding.inflate(getLayoutInflater(), container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept so the value from before setup can be put back at the end of this method.
        boolean isModified = this.mIsModified;

        Bundle args = getArguments();
        if (args != null) {
            // Read again each time the view is created, so a false left by storeOccurrence is
            // replaced by the argument's value.
            this.isEditable = args.getBoolean(KEY_IS_EDITABLE, false);
        }

        binding.cause.setOnClickListener(this::onCausePickerButtonClicked);

        binding.time.setOnClickListener(this::onDateViewClicked);

        binding.occurrenceNameText.addTextChangedListener(AfterTextChanged.listen(this::afterOccurrenceFieldTextChanged));
        binding.occurrenceUnit.setOnClickListener(this::onUnitButtonClicked);
        binding.occurrenceCategoryText.setOnClickListener(this::onCategoriesButtonClicked);
        binding.occurrenceType.setOnClickListener(this::onTypeButtonClicked);
        binding.courseOfEventsField.addTextChangedListener(AfterTextChanged.listen(this::afterCourseOfEventsFieldChanged));
        binding.perSolution.addTextChangedListener(AfterTextChanged.listen(this::afterPerSolutionFieldChanged));
        binding.perCause.addTextChangedListener(AfterTextChanged.listen(this::afterPerCauseFieldChanged));

        initializeMap();
        updateMapType();

        binding.mapsContainer.requestTransparentRegion(binding.mapsContainer);

        binding.gallery.setOnAddClickListener(this::startPickImageActivity);

        // Shows the current time first; an occurrence's own date replaces it through updateViews.
        updateStateForOccurrenceDate(new Date());

        binding.occurrenceType.setText(R.string.choose_prompt);

        binding.proposalInputLayout.setHint(getString(R.string.proposed_solution));
        binding.perceivedCauseInputLayout.setHint(getString(R.string.percieved_cause));

        // A first creation with arguments fills the form from the occurrence JSON. A recreation
        // keeps the restored fields and only redraws them.
        if (savedInstanceState == null && getArguments() != null) {
            // The occurrence was written as JSON by newInstance. If its serialization failed
            // there, this key is absent.
            Occurrence occurrence = new Occurrence(getArguments().getString(KEY_OCCURRENCE));
            mOccurrenceViewConfig = getArguments().getParcelable(KEY_VIEW_CONFIG);
            if (mOccurrenceViewConfig == null) {
                // Default config used when the arguments carry none.
                mOccurrenceViewConfig = new OccurrenceViewConfig(false, true, false);
            }
            String userId = getArguments().getString(KEY_USER_ID);
            initializeViewsWithOccurrence(occurrence);
            this.mIsModified = false;

            // With a user id the form opens for that company. A copy disables that company and
            // moves the selection to another one.
            if (userId != null) {
                binding.selectCompany.selectCompany(userId);
                if (mOccurrenceViewConfig.isCopy()) {
                    binding.selectCompany.setCompanyDisabled(userId);

                    // -1 means the host intent gave no company index. Otherwise it indexes the
                    // other users with the occurrence permission for userId.
                    int companyIndex = getActivity().getIntent().getIntExtra("company_index", -1);
                    if (companyIndex == -1) {
                        binding.selectCompany.deselectUserId(userId);
                    } else {

                        List<UserModel> userModels = UserManager.getOtherUsersWithPermission(UserManager.PERMISSION_OCCURRENCE, userId);
                        // Example: with two other users the valid indexes are 0 and 1, so an index
                        // of 2 is logged and the original company is only deselected.
                        if (companyIndex > userModels.size() - 1) {
                            Timber.e("Tried to open a copy view with a company index of %d", companyIndex);
                            binding.selectCompany.deselectUserId(userId);
                        } else {
                            String companyId = userModels.get(companyIndex).getUserId();
                            binding.selectCompany.selectCompany(companyId);
                        }
                    }
                }
            } else {
                // With no user id, the company remembered by persistSelectedCompanyUserId is
                // selected, if one was stored.
                String savedCompanyUserId = SharedPreferencesWrapper.getLastOccurrenceCompanyUserId(mActivity);
                if (savedCompanyUserId != null) {
                    binding.selectCompany.selectCompany(savedCompanyUserId);
                }
            }
        } else {
            // Restored fields already hold the form, so only enabled states and views are redrawn.
            updateViewState();
            updateViews();
        }

        binding.mapsContainer.setOnClickListener(v -> {
            // Absorb click events so they don't reach the map.
        });

        // Both depend on the company now selected, so they run after the selection above.
        shouldDisplayMapOverlay();
        shouldDisplayCameraButton();

        // Runs after the company is chosen, because the fetch and the cache key use getUserModel.
        load();

        // Ignore any changes during the initializing phase.
        this.mIsModified = isModified;
        // Set last, so company selections made during setup do not reach onCompanySelected, which
        // would reload the fields.
        binding.selectCompany.setOnCompanySelectedListener(this);
    }

    private void shouldDisplayMapOverlay() {
        // The overlay covers the map when the selected company has the map disabled.
        boolean shouldDisplayOverlay = !UserManager.isMapEnabledForCompany(this.getUserModel());
        UiUtils.setVisibility(binding.mapOverlay.mapOverlay, shouldDisplayOverlay);
    }

    private void shouldDisplayCameraButton() {
        // Without camera rights the gallery is both disabled and hidden.
        boolean isCameraEnabled = UserManager.isCameraEnabledForCompany(getUserModel());

        binding.gallery.setEnabled(isCameraEnabled);
        binding.gallery.setVisibility(isCameraEnabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        // Runs before super.onResume. It does nothing once mGoogleMap is set, so a map from an
        // earlier callback is kept.
        initializeMap();
        super.onResume();
        updateMapType();
        if (marker != null) {
            // Shows the address title again after returning to the screen.
            marker.showInfoWindow();
        }
    }

    @Override
    public void onDestroyView() {
        // In editable mode leaving the view stores the current form as the occurrence. A screen
        // recreated for a configuration change keeps its form instead.
        if (isEditable && !mActivity.isChangingConfigurations()) {
            storeOccurrence(true);
        }

        if (occurrenceTypeFetcherDisposable != null) {
            occurrenceTypeFetcherDisposable.dispose();
        }
        super.onDestroyView();
        // Cleared so the next view's initializeMap asks for the new map, and
        // updateStateForLocation skips drawing until that map arrives.
        mGoogleMap = null;
    }

    /**
     * Bundles the occurrence as JSON, the view config, the user id (only when a user is given) and
     * the editable flag. A failed JSON conversion is logged and the occurrence key is left out.
     */
    public static OccurrenceDescriptionFragment newInstance(Occurrence occurrence, UserModel userModel, OccurrenceViewConfig occurenceViewConfig, boolean isEditable) {
        OccurrenceDescriptionFragment descriptionFragment = new OccurrenceDescriptionFragment();
        Bundle args = new Bundle();
        try {
            args.putString(KEY_OCCURRENCE, occurrence.toJSON().toString());
        } catch (Exception e) {
            Timber.e(e);
        }
        args.putParcelable(KEY_VIEW_CONFIG, occurenceViewConfig);
        if (userModel != null) {
            args.putString(KEY_USER_ID, userModel.getUserId());
        }
        args.putBoolean(KEY_IS_EDITABLE, isEditable);

        descriptionFragment.setArguments(args);
        return descriptionFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LocationManager locationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        // The location services check, which shows a toast when neither GPS nor network location
        // is on, only runs for companies with the map enabled.
        if(getUserModel().getPermissions().isMapEnabledForCompany()) {
            checkIfLocationServicesAreAvailable(locationManager);
        }
    }

    public void updateViewState() {
        // Inputs are enabled when either the config or the isEditable argument allows editing. The
        // cause button also needs a reason list, so it is set apart below.
        UiUtils.setEnabled(mOccurrenceViewConfig.isEditable() || isEditable,
                binding.courseOfEventsField,
                binding.occurrenceNameTitle,
                binding.occurrenceNameText,
                binding.occurrenceCategoryTitle,
                binding.occurrenceCategoryText,
                binding.occurrenceType,
                binding.gallery,
                binding.time,
                binding.occurrenceUnit,
                binding.selectCompany,
                binding.causeHeader,
                binding.cbCauseCompleted,
                binding.perCause,
                binding.perSolution,
                binding.cbActionCompleted
        );

        binding.cause.setEnabled(shouldEnableCausePickerButton(this.mReasons));

    }

    /**
     * Copies the occurrence into the state fields, then redraws through updateViews. The unit is
     * taken only when the config asks to prefill units. canInvestigate and canPerformAction are still
     * false before the types are loaded, so the cause and proposed action texts are read then.
     */
    private void initializeViewsWithOccurrence(Occurrence occurrence) {
        updateViewState();

        mImageAttachments = occurrence.getAttachments();

        if (mOccurrenceViewConfig.isPrefillUnits()) {
            mOccurrenceUnit = occurrence.getOccurenceUnit(getContext());
        }

        mOccurrenceType = occurrence.getType();
        mLocation = occurrence.getUserLocation();
        mOccurrenceDate = occurrence.getDate();
        mOccurrenceName = occurrence.getName();

        // The injured person defaults to the user's name only when empty, so a name restored or
        // typed earlier is kept.
        if (TextUtils.isEmpty(mInjuredPerson)) {
            mInjuredPerson = getUserModel().getName();
        }
        binding.occurrenceNameText.setText(mOccurrenceName);

        // An unset reason id leaves any earlier selection in place.
        if (occurrence.getReason().getId() != Occurrence.NOT_SET) {
            mSelectedReason = occurrence.getReason();
        }

        binding.cbCauseCompleted.setChecked(occurrence.isInvestigationOk());
        binding.cbActionCompleted.setChecked(occurrence.isActionOk());

        this.mType = occurrence.getType();
        this.mInvolvedCause = canInvestigate ? occurrence.getInvestigation() : occurrence.getCause();
        binding.perCause.setText(mInvolvedCause);
        binding.perSolution.setText(canPerformAction ? occurrence.getAction() : occurrence.getProposedAction());
        binding.courseOfEventsField.setText(occurrence.getCourseOfEvents());

        // Categories come from mCategoriesMap, which is empty until the fields load, so the match
        // is found on the later call from onOccurrenceFieldsLoaded.
        if (occurrence.getCategoryTypeId() != null) {
            for (AfaCategory category : getCategoriesForOccurrence(mOccurrenceType)) {
                if (category.getCategoryId() == occurrence.getCategoryTypeId()) {
                    mSelectedCategory = category;
                    break;
                }
            }
        }

        updateViews();
    }

    private void updateViews() {
        updateStateForImageAttachments(mImageAttachments);
        // A unit with an internal id of 0 or less, or none at all, shows the choose prompt.
        if (mOccurrenceUnit != null && mOccurrenceUnit.getInternalId() > 0) {
            updateStateForUnit(mOccurrenceUnit);
        } else {
            clearStateForUnit();
        }

        // A type is drawn only with a positive id and a name; otherwise the type is cleared along
        // with its reason.
        if (mOccurrenceType != null && mOccurrenceType.getId() > 0 && mOccurrenceType.getName() != null) {
            updateStateForType(mOccurrenceType.getId(), mOccurrenceType.getName());
        } else {
            clearStateForType();
        }

        updateStateForLocation(mLocation, false);
        updateStateForOccurrenceDate(mOccurrenceDate);
        updateStateForCourseOfEventsField(mCourseOfEvents);
        updateStateForCategory();
        if (mReasons != null && !mReasons.isEmpty()) {
            // onOccurrenceTypeChanged always clears mSelectedCategory, so the restored category is
            // held here and put back after the call.
            AfaCategory category = mSelectedCategory;
            onOccurrenceTypeChanged(mType, mReasons);
            mSelectedCategory = category;
        }
        if (mSelectedReason != null) {
            // Redrawn last; the reason is dropped if it is not in mReasons.
            updateStateForReason(mType, mSelectedReason);
        }
    }

    /**
     * onOccurrenceTypeChanged with nulls clears mType and mReasons but keeps the reason, since a
     * null list skips the membership check; the second call then clears it.
     */
    private void clearSelectedReason() {
        // Clear selected reason and update view.
        onOccurrenceTypeChanged(null, null);
        updateStateForReason(null, null);
    }

    /**
     * Sets the reasons for a type and redraws the cause button and header. It always ends by
     * clearing mSelectedCategory, so callers that must keep the category save it first.
     */
    private void onOccurrenceTypeChanged(NameIDPair type, ArrayList<NameIDPair> reasons) {
        this.mType = type;
        this.mReasons = reasons;

        if (binding.cause != null) {
            binding.cause.setEnabled(shouldEnableCausePickerButton(reasons));
        }

        // A selected reason without a name is looked up by id among the new reasons to get its name
        if (mSelectedReason != null && mSelectedReason.getName().isEmpty() && reasons != null) {
            for (NameIDPair reason : reasons) {
                if (reason.getId() == mSelectedReason.getId()) {
                    mSelectedReason = reason;
                    break;
                }
            }
            updateStateForReason(type, mSelectedReason);
        } else {
            updateStateForReason(type, mSelectedReason);
        }

        mSelectedCategory = null;
    }

    private boolean shouldEnableCausePickerButton(ArrayList<NameIDPair> reasons) {
        // Both operands need a non-null list. An empty list still enables the button, and a click
        // then shows the missing-alternatives dialog.
        return (mOccurrenceViewConfig.isEditable() && reasons != null) || (isEditable && reasons != null);
    }

    private void updateStateForReason(NameIDPair type, NameIDPair reason) {
        // Example: with mReasons holding A and B, passing C stores null and the button shows the
        // choose prompt. With mReasons null or empty, any reason is kept.
        mSelectedReason = reason;

        if (mReasons != null && !mReasons.isEmpty() && !mReasons.contains(reason)) {
            mSelectedReason = null;
        }

        // A null type counts as id 0, which selects the last header below.
        int occurrenceTypeId = type != null ? type.getId() : 0;

        if (binding.cause != null) {
            if (mSelectedReason == null) {
                binding.cause.setText(R.string.choose_prompt);
            } else {
                binding.cause.setText(mSelectedReason.getName());
            }
        }

        if (binding.causeHeader != null) {
            int title;
            // Type ids 1 and 2 get the damage cause header, 4 and 7 the danger header, and any
            // other id, including 0, the abnormality header.
            if (occurrenceTypeId == 1 || occurrenceTypeId == 2) {
                title = R.string.damage_cause;
            } else if (occurrenceTypeId == 4 || occurrenceTypeId == 7) {
                title = R.string.danger;
                binding.causeHeader.setText(R.string.danger);
            } else {
                title = R.string.abnormalty_type;
            }
            binding.causeHeader.setText(title);
        }
    }

    private String getOptionalFormattedString(String text) {
        // Gives text followed by the optional-field string in parentheses, as in "Name
        // (<optional_field>)".
        return String.format("%s (%s)", text, mActivity.getString(R.string.optional_field));
    }

    private void load() {
        // Any earlier fetch is disposed first, so only the latest company's result is applied.
        if (occurrenceTypeFetcherDisposable != null) {
            occurrenceTypeFetcherDisposable.dispose();
        }
        String userId = getUserModel().getUserId();
        // Cached fields are applied at once, without the progress dialog.
        if (userFields.containsKey(userId)) {
            onOccurrenceFieldsLoaded(userFields.get(userId));
        } else {
            ((OccurrenceActivity) getActivity()).showProgressDialog();
            occurrenceTypeFetcherDisposable = Backend.fetchOccurrenceFieldsFromNetworkOrCache((OccurrenceActivity) getActivity(), getUserModel())
                    .map((json) -> {
                        ArrayList<Unit> units = new ArrayList<>();
                        HashMap<Integer, ArrayList<AfaCategory>> categories = new HashMap<>();
                        ArrayList<OccurrenceTypeModel> occurrenceTypes = new ArrayList<>();
                        HashMap<Integer, ArrayList<NameIDPair>> reasons = new HashMap<>();

                        // An empty JSON object gives empty lists and maps, and nothing is
                        // persisted.
                        if (json.length() > 0) {
                            reasons = JsonUtils.getOccurrenceReasonTypesFromJSONObject(json);
                            occurrenceTypes = JsonUtils.getOccurrenceTypesFromJSONObject(json);
                            units = JsonUtils.getUnitsFromJSONObject(json);
                            categories = JsonUtils.getOccurrenceCategories(json);

                            // Runs on the io thread inside map, before the result reaches the main
                            // thread.
                            StorageHelper.persistUnits(getContext(), userId, units, Unit.Type.OCCURRENCE);
                        }

                        return new OccurrenceDetails(units, categories, occurrenceTypes, reasons);
                    }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> ((OccurrenceActivity)getActivity()).hideProgressDialog())
                    .subscribe((occurrenceDetails) -> {
                        // Cached under the user id read before the fetch started, so a later
                        // company change cannot mislabel it.
                        userFields.put(userId, occurrenceDetails);
                        onOccurrenceFieldsLoaded(occurrenceDetails);
                    }, Timber::e);
        }
    }

    private void onOccurrenceFieldsLoaded(OccurrenceDetails occurrenceDetails) {
        this.units = occurrenceDetails.getUnits();
        this.mOccurrenceTypes = occurrenceDetails.getOccurrenceTypes();
        this.mCausesMap = occurrenceDetails.getCauseList();
        this.mCategoriesMap = occurrenceDetails.getCategories();

        // With no types loaded the current type is left as it is. Otherwise a type id missing from
        // the loaded list is dropped.
        if(!mOccurrenceTypes.isEmpty()) {
            if (isOccurrenceTypeValid(mOccurrenceType, mOccurrenceTypes)) {
                if(TextUtils.isEmpty(mOccurrenceType.getName())) {
                    String occurrenceTypeName = "";
                    for (OccurrenceTypeModel occurrenceTypeModel : mOccurrenceTypes) {
                        // Without a break the last model with that id supplies the name.
                        if (occurrenceTypeModel.getOccurrenceTypeId() == mOccurrenceType.getId())
                            occurrenceTypeName = occurrenceTypeModel.getOccurrenceType();
                    }
                    mOccurrenceType.setName(occurrenceTypeName);
                }

                // Filling in the name does not count as a user change.
                mIsModified = false;
            } else {
                mOccurrenceType = null;
            }
        }

        if (mOccurrenceType != null) {
            // onOccurrenceTypeChanged below clears the category, so it is held here and restored
            // only if the loaded categories still list it.
            AfaCategory category = mSelectedCategory;
            updateStateForType(mOccurrenceType.getId(), mOccurrenceType.getName());
            onOccurrenceTypeChanged(mOccurrenceType);
            // A category that the loaded lists still hold for the type stays chosen, as after recreation.
            if (getCategoriesForOccurrence(mOccurrenceType).contains(category)) {
                mSelectedCategory = category;
            }
        } else {
            clearStateForType();
        }

        // A stored last unit that the loaded units do not hold is removed from preferences; the
        // next call then shows the stored unit or the prompt.
        checkIfOccurrenceUnitIsValid();
        updateStateForUnit();

        // A shown or edited occurrence is drawn again from the arguments now that its types,
        // reasons and categories are known; after recreation the restored fields stand.
        if (!mIsRestored && !mOccurrenceViewConfig.isEditable() && getArguments() != null &&  getArguments().containsKey(KEY_OCCURRENCE)) {
            initializeViewsWithOccurrence(new Occurrence(getArguments().getString(KEY_OCCURRENCE)));
        }
    }

    public void onOccurrenceTypeChanged(NameIDPair type) {
        // Type must be non-null. A type id with no entry in mCausesMap gives null reasons, which
        // disables the cause picker.
        onOccurrenceTypeChanged(type, mCausesMap.get(type.getId()));
    }

    /*
     * Appends the fields that are added by this fragment to the passed occurrence model
     * @param occurrence The occurrence you want to have your fields appended to.
     */
    public void appendToFieldsToOccurrenceModel(Occurrence occurrence, UserModel userModel) {
        // Maps the form into the occurrence. The unit and type are set only when chosen, the date
        // defaults to now, and the checkbox flags count only with the matching rights.
        occurrence.setAttachments(mImageAttachments);

        if (mOccurrenceUnit != null) {
            occurrence.setUnitId(mOccurrenceUnit.getInternalId());
        }

        // Investigation-ok follows the cause checkbox when the user may investigate or act, and is
        // false otherwise.
        if (this.canInvestigate || this.canPerformAction) {
            occurrence.isInvestigationOk(binding.cbCauseCompleted.isChecked());
        } else {
            occurrence.isInvestigationOk(false);
        }

        if (this.canPerformAction) {
            occurrence.isActionOk(binding.cbActionCompleted.isChecked());
        } else {
            occurrence.isActionOk(false);
        }

        occurrence.setUserLocation(mLocation);

        if (mOccurrenceDate == null) {
            occurrence.setDate(new Date());
        } else {
            occurrence.setDate(mOccurrenceDate);
        }

        if (mOccurrenceType != null) {
            occurrence.setTypeId(mOccurrenceType.getId());
            occurrence.setTypeName(mOccurrenceType.getName());
        }

        // Types with a name description take the typed name, or the injured person for the
        // fatality type, with the user as contact person. Any other type is named after the user.
        if (hasOccurrenceName(this.mOccurrenceType)) {
            if (isOccurrenceTypeFatality(this.mOccurrenceType)) {
                occurrence.setName(mInjuredPerson);
            } else {
                occurrence.setName(mOccurrenceName);
            }

            occurrence.setContactPerson(userModel.getName());
        } else {
            occurrence.setName(userModel.getName());
        }

        occurrence.setCourseOfEvents(mCourseOfEvents);

        // Improvement reports (type 11) don't store a reason, cause or action
        if (occurrence.getTypeId() != OccurrenceActivity.SPECIAL_OCCURRENCE_IMPROVEMENT_SUGGESTION_ID) {
            if (mSelectedReason != null) {
                occurrence.setReasonId(mSelectedReason.getId());
                occurrence.setReasonName(mSelectedReason.getName());
            }

            // The perCause text goes to the investigation field when the user may investigate, and
            // to the cause field otherwise; perSolution goes likewise to action or proposed
            // action. Both are read from the views, not from the text fields.
            if (this.canInvestigate) {
                occurrence.setInvestigation(binding.perCause.getText().toString());
            } else {
                occurrence.setCause(binding.perCause.getText().toString());
            }

            if (this.canPerformAction) {
                occurrence.setAction(binding.perSolution.getText().toString());
            } else {
                occurrence.setProposedAction(binding.perSolution.getText().toString());
            }
        }

        // Always copies the user's email and employment ids, whatever the form shows.
        occurrence.setEmail(userModel.getEmail());
        occurrence.setEmploymentUnitId(userModel.getEmploymentUnitId());
        occurrence.setEmploymentTypeId(userModel.getEmploymentTypeId());

        if (mSelectedCategory != null) {
            occurrence.setCategoryTypeId(mSelectedCategory.getCategoryId());
        }
    }

    private int getTypeIDForTypeName(String name) {
        // Reverse lookup through the id-to-name map. With two types sharing a name, the HashMap's
        // iteration order decides which id is returned.
        HashMap<Integer, String> mapOccureneceTypes = toLegacyOccurrenceType(mOccurrenceTypes);
        for (int id : mapOccureneceTypes.keySet()) {
            if (mapOccureneceTypes.get(id).equals(name)) {
                return id;
            }
        }

        // Reached when no loaded type has this name, for example when the picker's name is not in
        // mOccurrenceTypes.
        throw new RuntimeException("invalid name");
    }

    public HashMap<Integer, String> toLegacyOccurrenceType(ArrayList<OccurrenceTypeModel> occurrenceTypes) {
        // Id to name; a later type with the same id overwrites the earlier one.
        HashMap<Integer, String> legacyOccurrenceTypes = new HashMap<>();
        for (OccurrenceTypeModel occurrenceType : occurrenceTypes) {
            legacyOccurrenceTypes.put(occurrenceType.getOccurrenceTypeId(), occurrenceType.getOccurrenceType());
        }

        return legacyOccurrenceTypes;
    }

    private void initializeMap() {
        // Returns when a map is already held, or when the child map fragment is not in the layout
        // yet.
        if (mGoogleMap != null) {
            return;
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.location_map);
        if (mapFragment == null) {
            return;
        }

        mapFragment.getMapAsync(googleMap -> {
            this.mGoogleMap = googleMap;
            // A null map shows an error toast and leaves the map unset.
            if (mGoogleMap == null) {
                Toast.makeText(mActivity, R.string.toast_error_loading_google_maps, Toast.LENGTH_LONG).show();
                return;
            }

            if (UserManager.isMapEnabledForCompany(getUserModel())) {
                activateMyLocation();
            }
            // All gestures are off, so the map stays still and taps only reach the click listeners
            // below.
            mGoogleMap.getUiSettings().setAllGesturesEnabled(false);

            // Read-only forms just draw the stored location. Editable forms route every tap to the
            // location picker and start zoomed out until a location is drawn.
            if (!mOccurrenceViewConfig.isEditable() && !isEditable) {
                updateStateForLocation(mLocation, false);
            } else {
                // Any interaction with the map opens the location picker.
                mGoogleMap.setOnInfoWindowClickListener(clickedMarker -> startSetLocationActivity());
                mGoogleMap.setOnInfoWindowLongClickListener(clickedMarker -> startSetLocationActivity());
                mGoogleMap.setOnMapClickListener(latLng -> startSetLocationActivity());
                mGoogleMap.setOnMyLocationChangeListener(location -> {
                    // Use the device position until a location has been set.
                    if (location != null && mLocation == null) {
                        updateStateForLocation(new LatLng(location.getLatitude(), location.getLongitude()), false);
                    }
                });

                // Zoomed-out start position.
                CameraUpdate overview = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(63.015106, 17.929688), 3.0f, 0.0f, 0.0f));
                mGoogleMap.moveCamera(overview);
            }

            // The my-location button is off even when my-location is active.
            mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
            updateMapType();
        });
    }

    /**
     * Checks that all mandatory fields are filled in.
     */
    public boolean isAllRequiredFieldsFilled() {
        // No check returns early: every check runs and logs, and the result is false if any one
        // fails.
        boolean filled = true;
        if (this.mCourseOfEvents == null || this.mCourseOfEvents.isEmpty()) {
            filled = false;
            Log.d(TAG, "mCourseOfEvents not set");
        }

        if (this.mOccurrenceType == null) {
            filled = false;
            Log.d(TAG, "mOccurrenceType not set");
        } else if (hasOccurrenceName(this.mOccurrenceType) && !isOccurrenceTypeFatality(this.mOccurrenceType)) {
            if (TextUtils.isEmpty(mOccurrenceName)) {
                filled = false;
                Log.d(TAG, "mOccurrenceName not set");
            }
        }

        // A reason must be selected whenever the cause picker is enabled
        if (this.mReasons != null && shouldEnableCausePickerButton(this.mReasons) && (this.mSelectedReason == null || (this.mReasons != null && this.mReasons.isEmpty()))) {
            filled = false;
        }
        
        // If improvement reporting allow empty description and solution
        if ((this.mInvolvedCause == null || this.mInvolvedCause.isEmpty()) && !isOccurrenceTypeImprovement()) {
            filled = false;
        }

        if ((this.mPerSolutionText == null || this.mPerSolutionText.isEmpty()) && !isOccurrenceTypeImprovement()) {
            filled = false;
        }

        // Boxes that are shown and checked need their matching text.
        filled = verifyAllFieldsFilledForCheckedCheckboxes() ? filled : false;

        if (mOccurrenceUnit == null) {
            filled = false;
            Log.d(TAG, "mOccurrenceUnit not set");
        }
        
        // A category is required only when the type has categories.
        if (mSelectedCategory == null && hasCategoryForOccurrenceType(mOccurrenceType)) {
            filled = false;
        }

        return filled;
    }

    private boolean verifyAllFieldsFilledForCheckedCheckboxes() {
        // Each box passes when it is hidden, unchecked, or has text. The boxes are shown only when
        // updateStateForType grants the matching right.
        boolean actionFieldsOk = binding.cbActionCompleted.getVisibility() != View.VISIBLE || !binding.cbActionCompleted.isChecked() || !binding.perSolution.getText().toString().isEmpty();
        boolean causeFieldsOk = binding.cbCauseCompleted.getVisibility() != View.VISIBLE || !binding.cbCauseCompleted.isChecked() || !binding.perCause.getText().toString().isEmpty();

        return actionFieldsOk ? causeFieldsOk : false;
    }

    private boolean isOccurrenceTypeValid(NameIDPair type, ArrayList<OccurrenceTypeModel> occurrenceTypes) {
        // A null type is invalid; otherwise the type must match a loaded type by id.
        if (type == null) {
            return false;
        }
        boolean found = false;
        for (OccurrenceTypeModel occurrenceType : occurrenceTypes) {
            if (type.getId() == occurrenceType.getOccurrenceTypeId()) {
                found = true;
                break;
            }
        }

        return type != null && occurrenceTypes != null && found;
    }

    /*
     * This method might be called before onResume
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; every result is then passed to super.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case INTENT_ACTION_IMAGE_GALLERY: {
                    handleActivityResultFromImageGallery(data);
                    break;
                }

                case INTENT_OCCURRENCE_UNIT_SELECTOR: {
                    handleActivityResultFromOccurrenceUnitSelector(data);
                    break;
                }

                case INTENT_LOCATION_PICKER: {
                    // The picker returns the LatLng under the shared location key; the update is
                    // drawn and counted as a user change.
                    LatLng latLng = data.getParcelableExtra(AFAIntents.INSTANCE.getIntent_location());

                    if (latLng != null) {
                        FlurryAgent.logEvent("NEW_OCCURRENCE_SET_POSITION");
                        updateStateForLocation(latLng, true);
                    }
                    break;
                }

                case INTENT_ACTION_CHOOSE_UNIT_TYPE: {
                    handleActivityResultFromUnitTypeChooser(data);
                    break;
                }

                case INTENT_ACTION_REASON_SELCTOR: {
                    Parcelable reason = data.getParcelableExtra("se.selvabex.ia.extra_result_parcelable");
                    // Results of any other type are ignored.
                    if (reason instanceof NameIDPair) {
                        updateStateForReason(mType, (NameIDPair) reason);
                    }
                    break;
                }

                case INTENT_ACTION_OCCURRENCE_CATEGORY_SELCTOR: {
                    // The category is stored as returned, even if null, and redrawn.
                    mSelectedCategory = data.getParcelableExtra("se.selvabex.ia.extra_result_parcelable");
                    updateStateForCategory();
                    break;
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void updateStateForUnit() {
        // Shows the unit stored in preferences or the prompt. When nothing is stored,
        // mOccurrenceUnit is left unchanged.
        Unit lastOccurrenceUnit = SharedPreferencesWrapper.getLastOccurrenceUnit(getActivity());
        if (lastOccurrenceUnit != null) {
            updateStateForUnit(lastOccurrenceUnit);
        } else {
            clearStateForUnit();
        }
    }

    /**
     * Stores the unit as the last occurrence unit, so later forms and onOccurrenceFieldsLoaded
     * start with it. The unit must be non-null; the text is set only while a view exists.
     */
    private void updateStateForUnit(Unit unit) {
        this.mOccurrenceUnit = unit;
        if(getView() != null) {
            binding.occurrenceUnit.setText(unit.getName());
        }
        SharedPreferencesWrapper.setLastOccurrenceUnit(mActivity, unit);
        mIsModified = true;
    }

    private void clearStateForUnit() {
        // Only the text changes; mOccurrenceUnit keeps its value.
        binding.occurrenceUnit.setText(R.string.choose_prompt);
    }

    private void updateStateForType(@NonNull Integer id, @NonNull String name) {
        // The annotations do not stop a boxed null at run time, hence this check.
        if (id == null || name == null) {
            throw new RuntimeException("typeID and name must not be null");
        }
        // An existing mOccurrenceType is changed in place, not replaced.
        if (mOccurrenceType == null) {
            mOccurrenceType = new NameIDPair();
        }
        mOccurrenceType.setId(id);
        mOccurrenceType.setName(name);
        binding.occurrenceType.setText(name);
        mIsModified = true;

        // Rights are reset first, so a type without investigation or action leaves both boxes
        // hidden and both flags false.
        binding.cbCauseCompleted.setVisibility(View.GONE);
        binding.cbActionCompleted.setVisibility(View.GONE);
        binding.proposalInputLayout.setHint(getString(R.string.proposed_solution));
        binding.perceivedCauseInputLayout.setHint(getString(R.string.percieved_cause));

        this.canInvestigate = false;
        this.canPerformAction = false;
        Permissions permissions = getUserModel().getPermissions();

        if (permissions != null) {
            for (OccurrenceTypeModel type : this.mOccurrenceTypes) {
                // The model must match both id and name. Example: investigation permission plus a
                // type with investigation shows the cause box, renames its hint, and sets
                // canInvestigate.
                if (type.getOccurrenceTypeId() == id && type.getOccurrenceType().equals(name)) {
                    if (permissions.isInvestigationOk() && type.getHasInvestigation()) {
                        binding.cbCauseCompleted.setVisibility(View.VISIBLE);
                        binding.perceivedCauseInputLayout.setHint(getString(R.string.investigation));

                        this.canInvestigate = true;
                    }

                    if (permissions.isActionOk() && type.getHasAction()) {
                        binding.cbActionCompleted.setVisibility(View.VISIBLE);
                        binding.proposalInputLayout.setHint(getString(R.string.solution));

                        this.canPerformAction = true;
                    }
                }
            }
        }
    }

    private void clearStateForType() {
        this.mOccurrenceType = null;
        binding.occurrenceType.setText(R.string.choose_prompt);

        // Any exception while clearing the reason is logged, and the type stays cleared.
        try {
            clearSelectedReason();
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    private void updateStateForImageAttachments(ArrayList<Uri> imageAttachments) {
        // Show attached images
        binding.gallery.setImageURIs(imageAttachments);

        mImageAttachments = imageAttachments;
        mIsModified = true;
    }

    private void updateStateForCourseOfEventsField(String courseOfEvents) {
        mCourseOfEvents = courseOfEvents;
        mIsModified = true;
    }

    /**
     * Null is ignored. Without a map only the field changes, and the marker is drawn on a later
     * call.
     */
    private void updateStateForLocation(@NonNull LatLng latLng, boolean isModified) {
        if (latLng == null) {
            return;
        }
        this.mLocation = latLng;

        if (isModified) {
            mIsModified = true;
        }

        if (mGoogleMap != null) {
            // Clearing the map removes the previous marker before the new one is added.
            mGoogleMap.clear();
            BitmapDescriptor gmapImageVersion = BitmapDescriptorFactory.fromResource(R.drawable.pin_map_android);
            marker = mGoogleMap.addMarker(new MarkerOptions().icon(gmapImageVersion).anchor(0.25f, 0.9f).position(mLocation).title(getString(R.string.loading_text)));

            // The marker opens the picker only when the config is editable.
            if (this.mOccurrenceViewConfig.isEditable()) {
                // Tapping the marker opens the location picker.
                GoogleMap.OnMarkerClickListener listener = marker -> {
                    startSetLocationActivity();
                    return true;
                };
                mGoogleMap.setOnMarkerClickListener(listener);
            }

            // Update the title and show the info window.
            marker.showInfoWindow();

            // Update the geolocation based address.
            GeoCoder.getAddressFromLocation(getContext(), latLng, this);

            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLocation, ZOOM_LEVEL));
        }
    }

    private void updateStateForOccurrenceDate(Date occurrenceDate) {
        // Null clears the field but leaves the shown text as it was.
        if (occurrenceDate == null) {
            mOccurrenceDate = null;
            return;
        }

        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd MMM");
        SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm");
        // Example: today at 14:05 shows "<today> 14:05", yesterday "<yesterday> 14:05", and other
        // days "03 Mar 14:05", with month names in the default locale.
        if (DateUtils.isToday(occurrenceDate)) {
            binding.time.setText(getString(R.string.today) + " " + hourMinuteFormat.format(occurrenceDate));
        } else if (DateUtils.isYesterday(occurrenceDate)) {
            binding.time.setText(getString(R.string.yesterday) + " " + hourMinuteFormat.format(occurrenceDate));
        } else {
            binding.time.setText(dateTimeFormat.format(occurrenceDate) + " " + hourMinuteFormat.format(occurrenceDate));
        }
        mOccurrenceDate = occurrenceDate;
    }

    private void updateStateForCategory() {
        // Skipped when the fragment is detached, since getString needs a context.
        if (!isAdded()) {
            return;
        }

        // With no type, the name and category views are left as they are.
        if (mOccurrenceType != null) {
            if (hasOccurrenceName(this.mOccurrenceType)) {
                displayOccurrenceNameField(true);
                OccurrenceTypeModel occurrenceType = findOccurrenceTypeModel(this.mOccurrenceType);
                if (occurrenceType != null) {
                    binding.occurrenceNameTitle.setText(occurrenceType.getOccurrenceNameDescription());
                    binding.occurrenceNameText.setHint(occurrenceType.getOccurrenceNameDescription());

                    // The fatality type shows the injured person's name in the name field.
                    if (isOccurrenceTypeFatality(this.mOccurrenceType)) {
                        binding.occurrenceNameText.setText(mInjuredPerson);
                    }
                } else {
                    // Fallback to hiding the name field.
                    displayOccurrenceNameField(false);
                }
            } else {
                displayOccurrenceNameField(false);
            }

            boolean displayCategory = hasCategoryForOccurrenceType(this.mOccurrenceType);
            displayCategoryField(displayCategory);

            // A type without categories drops any selected category.
            if (!displayCategory) {
                mSelectedCategory = null;
            }

            if (mSelectedCategory != null) {
                binding.occurrenceCategoryText.setText(mSelectedCategory.getCategoryName());
            } else {
                binding.occurrenceCategoryText.setText(getString(R.string.choose_prompt));
            }
        }
    }

    private boolean isOccurrenceTypeFatality(@Nullable final NameIDPair occurrenceType) {
        if (occurrenceType == null) {
            return false;
        }

        return occurrenceType.getId() == Occurrence.TYPE_FATALITY_ID;
    }

    private void displayCategoryField(boolean show) {
        UiUtils.setVisibility(binding.occurrenceCategoryTitle, show);
        UiUtils.setVisibility(binding.occurrenceCategoryText, show);
    }

    private void displayOccurrenceNameField(boolean show) {
        UiUtils.setVisibility(binding.occurrenceNameTitle, show);
        UiUtils.setVisibility(binding.occurrenceNameText, show);
    }

    private boolean hasCategoryForOccurrenceType(NameIDPair occurrenceType) {
        return !getCategoriesForOccurrence(occurrenceType).isEmpty();
    }

    private ArrayList<AfaCategory> getCategoriesForOccurrence(NameIDPair occurrenceType) {
        // An unknown or null type gives a new empty list. Otherwise the list held in the map
        // itself is returned.
        if (occurrenceType == null || mCategoriesMap.get(occurrenceType.getId()) == null) {
            return new ArrayList<>();
        }

        return mCategoriesMap.get(occurrenceType.getId());
    }

    private boolean hasOccurrenceName(NameIDPair occurrenceType) {
        // True only when the type is loaded and its model has a name description.
        OccurrenceTypeModel type = findOccurrenceTypeModel(occurrenceType);

        return type != null && type.hasOccurrenceNameDescription();
    }

    private OccurrenceTypeModel findOccurrenceTypeModel(NameIDPair occurrenceType) {
        if (occurrenceType == null) {
            return null;
        }

        // The first model with the same id wins.
        for (OccurrenceTypeModel type : mOccurrenceTypes) {
            if (type.getOccurrenceTypeId() == occurrenceType.getId()) {
                return type;
            }
        }

        return null;
    }

    /**
     * SHOW GALLERY
     */
    private void startPickImageActivity() {
        Intent intent = new Intent(this.mActivity, ImageGridActivity.class);
        // Current attachments are passed only when there are any.
        if (mImageAttachments != null && mImageAttachments.size() > 0)
            intent.putParcelableArrayListExtra("EXTRA_ARRAYLIST_OF_URIS", mImageAttachments);

        startActivityForResult(intent, INTENT_ACTION_IMAGE_GALLERY);
    }

    /**
     * @param locationManager The locationmanager
     * @return If location services are available
     */
    private boolean checkIfLocationServicesAreAvailable(LocationManager locationManager) {
        boolean gpsEnabled;
        boolean networkEnabled;
        // Returns false for a missing manager or an unknown provider; it shows a toast only when
        // both providers are off.
        if (locationManager == null) {
            return false;
        }

        try {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (IllegalArgumentException e) {
            Timber.e(e.getMessage());
            return false;
        }

        if (!gpsEnabled && !networkEnabled) {
            Toast.makeText(mActivity, R.string.toast_prompt_activate_location_services, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private void startSetLocationActivity() {
        Intent intent = new Intent(mActivity, LocationPlacerActivity.class);
        // The picker opens at the current location when one is set.
        if (mLocation != null) {
            intent.putExtra(AFAIntents.INSTANCE.getIntent_location(), mLocation);
        }
        startActivityForResult(intent, INTENT_LOCATION_PICKER);
    }

    /**
     * HANDLE RESULT FROM GO TO GALLERY ACTIVITY
     */
    private void handleActivityResultFromImageGallery(Intent data) {
        if (data == null) {
            Log.d(TAG, "returned data was null for ACTION_IMAGE_GALLERY");
            return;
        }

        // Callback from IMAGE GALLERY
        updateStateForImageAttachments(data.getParcelableArrayListExtra("EXTRA_ARRAYLIST_OF_URIS"));

        // Example: 5 * 1024 * 1024 is 5,242,880 bytes. A larger selection shows the size toast
        // only when wifi is not connected.
        long approximateSize = data.getLongExtra("EXTRA_APPROX_DATA_SIZE", 0);
        ConnectivityManager connManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if ((!wifi.isConnected()) && approximateSize > 5 * 1024 * 1024) {
            Toast.makeText(mActivity, getString(R.string.toast_attachments_is_larger_than_5_megs), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * HANDLE RESULT FROM OCCURRENCE UNIT SELECTOR
     */
    private void handleActivityResultFromOccurrenceUnitSelector(Intent data) {
        // A null unit leaves the current one.
        Unit unit = data.getParcelableExtra("se.selvabex.ia.extra_result_parcelable");

        if (unit != null) {
            updateStateForUnit(unit);
        }
    }

    private void handleActivityResultFromUnitTypeChooser(Intent data) {
        String resultString = data.getStringExtra("se.selvabex.ia.extra_result_name");
        // The picker returns only a name, so the id is found by name; an unknown name throws.
        NameIDPair occurrenceType = new NameIDPair(getTypeIDForTypeName(resultString), resultString);
        TextInputLayout descriptionLayout = mActivity.findViewById(R.id.label_edittext);

        // Reasons are set before the type is drawn; this also clears the category.
        onOccurrenceTypeChanged(occurrenceType);

        // Improvement suggestions use another description hint and hide the proposal field.
        if (occurrenceType.getId() == OccurrenceActivity.SPECIAL_OCCURRENCE_IMPROVEMENT_SUGGESTION_ID) {
            descriptionLayout.setHint(getString(R.string.forbattring));
            binding.proposalLayout.setVisibility(View.GONE);
        } else {
            descriptionLayout.setHint(getString(R.string.beskriv));
            binding.proposalLayout.setVisibility(View.VISIBLE);
        }
        updateStateForType(occurrenceType.getId(), occurrenceType.getName());
        // Redraws the name and category fields for the new type.
        updateStateForCategory();
    }


    /**
     * Time interaction listener
     */
    private TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            Calendar calendar = Calendar.getInstance();
            // Keeps the date part and replaces the hour and minute; handleMessage has made sure
            // the date is non-null.
            calendar.setTime(mOccurrenceDate);

            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);

            setDate(calendar);

            mIsModified = true;
        }
    };

    /**
     * Date interaction listener
     */
    private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datepicker, int year, int month, int day) {
            Calendar c = Calendar.getInstance();
            c.setTime(mOccurrenceDate);

            c.set(Calendar.YEAR, year);
            // DatePicker months start at 0, as Calendar's do, so the month passes through
            // unchanged.
            c.set(Calendar.MONTH, month);
            c.set(Calendar.DAY_OF_MONTH, day);
            setDate(c);

            mIsModified = true;
        }
    };

    private void setDate(Calendar calendar) {
        Calendar currentcal = Calendar.getInstance();
        // Example: at 10:00, choosing 11:00 today shows the toast and clears the date, so
        // appendToFieldsToOccurrenceModel would use the current time.
        if (calendar.after(currentcal)) {
            Toast.makeText(mActivity, R.string.toast_no_future_occurrences_error, Toast.LENGTH_LONG).show();
            updateStateForOccurrenceDate(null);
        } else {
            updateStateForOccurrenceDate(calendar.getTime());
        }
    }

    /**
     * set date and time from user handler
     */
    @Override
    public boolean handleMessage(Message msg) {

        if (mOccurrenceDate == null) {
            mOccurrenceDate = new Date();
        }

        // arg1 0 opens the date dialog and 1 the time dialog; any other value only sets the
        // default date.
        if (msg.arg1 == 0) {
            showSetDateDialog();

        } else if (msg.arg1 == 1) {
            showSetTimeDialog();
        }
        return true;
    }

    private void showSetDateDialog() {
        Calendar mCal = Calendar.getInstance();
        mCal.setTime(mOccurrenceDate);
        int mYear = mCal.get(Calendar.YEAR);
        int mMonth = mCal.get(Calendar.MONTH);
        int mDay = mCal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dpd = new DatePickerDialog(mActivity, dateListener, mYear, mMonth, mDay);

        FlurryAgent.logEvent("NEW_OCCURRENCE_SET_DATE");
        dpd.show();
    }

    private void showSetTimeDialog() {
        Calendar mCal = Calendar.getInstance();
        mCal.setTime(mOccurrenceDate);
        int mHour = mCal.get(Calendar.HOUR_OF_DAY);
        int mMinute = mCal.get(Calendar.MINUTE);

        TimePickerDialog tpd = new TimePickerDialog(mActivity, timeListener, mHour, mMinute, true);

        FlurryAgent.logEvent("NEW_OCCURRENCE_SET_TIME");
        tpd.show();
    }

    @Override
    public void onAddressLookupSuccess(Address address) {
        if (marker != null) {
            marker.setTitle(GeoCoder.formatAddress(address));
            marker.showInfoWindow();
        }
    }

    @Override
    public void onAddressLookupFail() {
        if (marker != null) {
            marker.setTitle("Unable to get address");
            marker.showInfoWindow();
        }
    }

    public UserModel getUserModel() {
        // The user comes from the company selector, so it changes with the selected company.
        return binding.selectCompany.getUserModel();
    }

    public void checkIfOccurrenceUnitIsValid() {
        Unit unit = SharedPreferencesWrapper.getLastOccurrenceUnit(getActivity().getBaseContext());
        if (unit == null) {
            return;
        }

        // Membership is by Unit equals. A unit the loaded list does not hold is forgotten and the
        // prompt is shown.
        if (this.units.contains(unit)) {
            return;
        }

        SharedPreferencesWrapper.removeLastOccurrenceUnit(getActivity());
        clearStateForUnit();
    }

    @Override
    public void onCompanySelected(UserModel userModel) {
        // A copy refills the form from the original occurrence and disables the original company
        // again. Every company change then refreshes the overlay, camera and my-location, and
        // reloads the fields.
        if (mOccurrenceViewConfig.isCopy() && getArguments() != null && getArguments().containsKey(KEY_OCCURRENCE) && getArguments().containsKey(KEY_USER_ID)) {
            initializeViewsWithOccurrence(new Occurrence(getArguments().getString(KEY_OCCURRENCE)));

            UserModel user = UserManager.getUserModelWithId(getArguments().getString(KEY_USER_ID));
            if (user != null) {
                binding.selectCompany.setCompanyDisabled(user.getUserId());
            }
        }

        shouldDisplayMapOverlay();
        shouldDisplayCameraButton();

        if (UserManager.isMapEnabledForCompany(this.getUserModel())) {
            activateMyLocation();
        }

        load();
    }

    @Override
    public void onCompanyClicked() {
        // Marks the company as chosen by the user, so it is remembered on store.
        persistCompanyUserId = true;
    }

    @Override
    public boolean onBackPressed() {
        // A copy returns false without calling super and logs the cancel event.
        if (mOccurrenceViewConfig.isCopy()) {
            FlurryAgent.logEvent("OCCURRENCE_COPY_CANCEL");
            return false;
        }

        return super.onBackPressed();
    }

    public void onDoneClicked() {
        if(this.isAllRequiredFieldsFilled()) {
            // On success storeOccurrence has already called finish, but this method still runs to
            // the end, so the company is remembered.
            storeOccurrence(false);
            persistSelectedCompanyUserId();

            if(mOccurrenceViewConfig.isCopy()) {
                FlurryAgent.logEvent("OCCURRENCE_COPY_COMPLETE");
            }
        } else {
            // Incomplete forms only show the prompt and nothing is stored.
            new AlertDialog.Builder(mActivity)
                    .setMessage(R.string.prompt_fill_all_required_fields)
                    .setPositiveButton(getString(R.string.dialog_confirmation_neutral_ok), (dialog, which) -> dialog.dismiss())
                    .show();
        }
    }

    private boolean isOccurrenceTypeImprovement() {
        return mOccurrenceType != null && mOccurrenceType.getId() == OccurrenceActivity.SPECIAL_OCCURRENCE_IMPROVEMENT_SUGGESTION_ID;
    }

    private void storeOccurrence(boolean isEditable) {
        // The parameter hides the field: it is true when onDestroyView stores an editable draft.
        Occurrence occurrence = new Occurrence();
        appendToFieldsToOccurrenceModel(occurrence, getUserModel());

        if (isEditable) {
            persistSelectedCompanyUserId();
        }

        if (StorageHelper.storeOccurrence(mActivity, occurrence, mOccurrenceViewConfig.isCopy(), getUserModel(), isEditable)) {
            // Only a store from the done button marks the event log as copied.
            if (mActivity.getEventLog() != null && !isEditable) {
                StorageHelper.markEventAsCopied(mActivity, mActivity.getEventLog());
            }
            Intent newIntent = new Intent(mActivity, MainActivity.class);
            // Brings an existing MainActivity to the front and clears the activities above it.
            newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(newIntent);

            // Stops onDestroyView, which runs after finish, from storing the form again; a failed
            // store leaves everything unchanged.
            this.isEditable = false;

            mActivity.finish();
        }
    }

    /**
     * Save selected company account for the next occurrence if persistCompanyUserId is true;
     */
    private void persistSelectedCompanyUserId() {
        String userId = binding.selectCompany.getUserModel().getUserId();
        // Saved only after the user clicked the company selector.
        if (userId != null && persistCompanyUserId) {
            SharedPreferencesWrapper.setLastOccurrenceCompanyUserId(mActivity, userId);
        }
    }

    private void onCausePickerButtonClicked(View v) {
        if (mReasons != null && !mReasons.isEmpty()) {
            // The picker's title is the current cause header text.
            Intent simpleTextPickerIntent = RecyclingPickerActivity.getIntentWithArrayData(getActivity(), binding.causeHeader.getText().toString(), this.mReasons);
            startActivityForResult(simpleTextPickerIntent, INTENT_ACTION_REASON_SELCTOR);
            return;
        }

        AfaDialogs.getMissingAlternativesDialog(mActivity).show();
    }

    private void onDateViewClicked(View v) {
        // Handler(this) routes the dialog's message to handleMessage.
        DateHeaderDialogFragment dateHeaderDialog =  DateHeaderDialogFragment.newInstance(new Handler(this).obtainMessage());
        dateHeaderDialog.show(mActivity.getSupportFragmentManager(), "header");

    }

    private void afterOccurrenceFieldTextChanged(Editable s) {
        mIsModified = true;
        // For the fatality type the name field holds the injured person.
        if (isOccurrenceTypeFatality(mOccurrenceType)) {
            mInjuredPerson = s.toString();
        } else {
            mOccurrenceName = s.toString();
        }
    }

    private void onUnitButtonClicked(View v) {
        if (units.isEmpty()) {
            AfaDialogs.getMissingAlternativesDialog(mActivity).show();
        } else {
            // Result arrives with the unit selector request code.
            Intent recyclingPickerIntent = RecyclingPickerActivity.getIntentWithUnitData(getContext(),  getString(R.string.unit), units);
            startActivityForResult(recyclingPickerIntent, INTENT_OCCURRENCE_UNIT_SELECTOR);
        }
    }

    private void onCategoriesButtonClicked(View v) {
        if (getCategoriesForOccurrence(mOccurrenceType).isEmpty()) {
            AfaDialogs.getMissingAlternativesDialog(mActivity).show();
        } else {
            // Result arrives with the category selector request code.
            Intent recyclingIntent = RecyclingPickerActivity.getIntentWithArrayData(getActivity(), getString(R.string.occurrence_category_title), getCategoriesForOccurrence(mOccurrenceType));
            startActivityForResult(recyclingIntent, INTENT_ACTION_OCCURRENCE_CATEGORY_SELCTOR);
        }
    }

    private void onTypeButtonClicked(View v) {
        if (mOccurrenceTypes != null && !mOccurrenceTypes.isEmpty()) {
            HashMap<Integer, String> mapOccurenceTypes = toLegacyOccurrenceType(mOccurrenceTypes);
            // Only names are offered, in HashMap order; the answer is mapped back to an id by
            // getTypeIDForTypeName.
            Intent occurrenceTypeIntent = RecyclingPickerActivity.getIntentWithStringData(getActivity(), getString(R.string.h_ndelse_typ), new ArrayList<>(mapOccurenceTypes.values()));
            startActivityForResult(occurrenceTypeIntent, INTENT_ACTION_CHOOSE_UNIT_TYPE);
        } else {
            AfaDialogs.getMissingAlternativesDialog(mActivity).show();
        }
    }

    private void afterCourseOfEventsFieldChanged(Editable s) {
        // Empty text is stored as null, which the required-field check treats as missing.
        if (s.toString().isEmpty()) {
            updateStateForCourseOfEventsField(null);
        } else {
            updateStateForCourseOfEventsField(s.toString());
        }
    }

    private void afterPerSolutionFieldChanged(Editable s) {
        // Kept for the required-field check; appendToFieldsToOccurrenceModel reads the view text
        // itself.
        mPerSolutionText = s.toString();
    }

    private void afterPerCauseFieldChanged(Editable s) {
        mInvolvedCause = s.toString();
    }
}

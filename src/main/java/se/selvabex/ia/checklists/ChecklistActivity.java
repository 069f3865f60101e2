/*
 * Abstract screen for filling in a checklist: the user picks a company, then an occurrence unit,
 * then a checklist, answers its items, attaches images, sets a map position and submits. Choosing
 * a company clears state and calls loadDataByUserModel, which loads units and checklists off the
 * main thread from the backend or, failing that, from local storage, then feeds onChecklists and
 * onUnitsForCompanyFetched. The unit picker result stores the unit in shared preferences and
 * updateUnitField reloads checklists for it. The checklist picker result triggers
 * onChecklistItemSelected, which fetches the items and fills the adapter through
 * onChecklistContentFetched. onDoneClick validates through isSubmitPossible and hands the
 * checklist to EventRepository; onDestroy saves an unfinished copy when the screen was opened for
 * editing.
 */
package se.selvabex.ia.checklists;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.melsanor.apputils.common.network.NetworkUtils;
import com.melsanor.apputils.common.ui.Activities;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.selvabex.ia.AFAApplication;
import se.selvabex.ia.BaseMapActivity;
import se.selvabex.ia.LocationPlacerActivity;
import se.selvabex.ia.R;
import se.selvabex.ia.RecyclingPickerActivity;
import se.selvabex.ia.constants.AFAIntents;
import se.selvabex.ia.databinding.ActivityChecklistBinding;
import se.selvabex.ia.imagegallery.ui.ImageGridActivity;
import se.selvabex.ia.models.Checklist;
import se.selvabex.ia.models.ChecklistItem;
import se.selvabex.ia.models.Unit;
import se.selvabex.ia.network.Backend;
import se.selvabex.ia.network.BackendResponse;
import se.selvabex.ia.network.NetworkResult;
import se.selvabex.ia.storage.EventLog;
import se.selvabex.ia.storage.EventLogStrings;
import se.selvabex.ia.storage.StorageHelper;
import se.selvabex.ia.tasks.EventRepository;
import se.selvabex.ia.user.Permissions;
import se.selvabex.ia.user.SharedPreferencesWrapper;
import se.selvabex.ia.user.UserManager;
import se.selvabex.ia.user.UserModel;
import se.selvabex.ia.utils.AfaDialogs;
import se.selvabex.ia.utils.AfterTextChangedWatcher;
import se.selvabex.ia.utils.CollectionUtils;
import se.selvabex.ia.utils.JsonUtils;
import se.selvabex.ia.utils.Triplet;
import se.selvabex.ia.utils.UiUtils;
import se.selvabex.ia.views.SelectCompanyView;

import timber.log.Timber;

public abstract class ChecklistActivity extends BaseMapActivity implements SelectCompanyView.OnCompanySelectedListener {
    /**
     * Selected checklist, or null before a picker choice matches mAllChecklists; also reset to
     * null by clearChecklist, clearPickedChecklist and a malformed item response.
     */
    protected Checklist mChecklist;
    /**
     * Last position passed to updateStateForLocation; postChecklist copies it into the checklist,
     * and once it is set, my-location updates no longer move it.
     */
    protected LatLng mLocation;
    /**
     * Checklists from the latest load; the checklist picker lists their names and
     * onChecklistItemSelected matches the returned name against them.
     */
    private List<Checklist> mAllChecklists = new ArrayList<>();
    protected static final int ZOOM_LEVEL = 14;
    /**
     * Internal id of the occurrence unit whose checklists were last loaded; 0 means no unit, which
     * blocks submitting and is sent with the posted checklist.
     */
    protected int internalIdForOccUnit = 0;
    /**
     * Request codes for startActivityForResult, told apart in onActivityResult.
     */
    public static final int INTENT_ACTION_ADD_DESCRIPTION = 2;
    private static final int INTENT_ACTION_IMAGE_GALLERY = 4;
    private static final int INTENT_LOCATION_PICKER = 5;
    /**
     * Read once in onCreate into isEditing.
     */
    public static final String INTENT_EXTRA_IS_EDITABLE = "isChecklistEditable";
    @SuppressWarnings("unused")
    public static final String DONE_LOADING_CHECKLIST_LOG_MESSAGE = "DONE_LOADING_CHECKLIST";
    protected ChecklistItemsAdapter checklistItemsAdapter;
    /**
     * Item fetch for the selected checklist, or its stored-copy fallback; disposed on a new
     * selection and in onDestroy so a stale result cannot overwrite the newer one.
     */
    private Disposable singleChecklistDisposable;
    /**
     * Running load of units and checklists; a newer load disposes it.
     */
    private Disposable checklistForUserFetch;
    /**
     * Kept so the next selection can remove it before adding its own.
     */
    private View.OnLayoutChangeListener scrollToEndListener;

    ActivityChecklistBinding binding;
    /**
     * Request code for the unit picker.
     */
    private static final int OCCURRENCE_UNIT_SELECTOR = 1240; // occurrence picker
    private static final int INTENT_ACTION_CHOOSE_CHECKLIST = 6;

    /**
     * Number of loads started and not yet finished; the progress dialog is hidden only when it
     * drops back to 0.
     */
    private int checklistLoadCounter = 0;
    @SuppressWarnings("CanBeFinal")
    private long mMainAttachmentsApproxSize = 0;
    /**
     * Units offered by the unit picker; replaced on each load and emptied when the company
     * changes.
     */
    private ArrayList<Unit> units = new ArrayList<>();
    /**
     * True when opened for editing; onDestroy then stores the checklist as unfinished, and
     * postChecklist sets it false so a completed submit is not stored again.
     */
    private boolean isEditing = false;
    /**
     * Makes postChecklist mark the event log entry as a copy.
     */
    public boolean isCopy = false;
    public EventLog storedEventLog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding must exist before any view access below.
        binding = ActivityChecklistBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // The map arrives later through onMapLoadedSuccessfully.
        startMapSetup(R.id.location_map);
        isEditing = getIntent().getBooleanExtra(INTENT_EXTRA_IS_EDITABLE, false);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) setupActionBar(actionBar);
        setProgressBarIndeterminateVisibility(false);

        binding.checklistButton.setOnClickListener(this::onSelectChecklistClicked);
        binding.unitButton.setOnClickListener(this::onUnitButtonClicked);

        binding.bottomBar.done.setOnClickListener(this::onDoneClick);
        binding.bottomBar.done.setOnLongClickListener(this::onDoneLongClick);

        // Keeps the selected checklist's object text in step with the job number field while it is
        // typed.
        binding.jobNumber.addTextChangedListener(new AfterTextChangedWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                afterJobNumberTextChanged(s);
            }
        });

        binding.checklistButton.setText(R.string.choose_prompt);
        binding.selectCompany.setOnCompanySelectedListener(this);

        binding.gallery.setOnAddClickListener(this::showPhotoDialog);

        checklistItemsAdapter = new ChecklistItemsAdapter(this);
        binding.checkListRecyclerContainer.setAdapter(checklistItemsAdapter);
        binding.checkListRecyclerContainer.setLayoutManager(new LinearLayoutManager(this));
        binding.checkListRecyclerContainer.addItemDecoration(
                new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // Consumes taps on the overlay so the map below does not react while the map is disabled
        // for the company.
        binding.mapOverlay.mapOverlay.setOnClickListener(view -> {
            // intercept click events
        });

        // Must run after the adapter is created, since shouldDisplayCameraButton passes the camera
        // flag to checklistItemsAdapter.
        shouldDisplayMapOverlay();
        shouldDisplayCameraButton();
    }

    protected void updateCompanyView(String userID) {
        // Delegates to the company selector, which later reports through onCompanySelected.
        binding.selectCompany.selectCompany(userID);
    }

    @Override
    protected void onStop() {
        // Drops the count of running loads so a later load starts counting from zero.
        checklistLoadCounter = 0;
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears focus from both text fields and hides the keyboard so it does not stay open while
        // the screen is not in front.
        binding.jobNumber.clearFocus();
        binding.participants.clearFocus();
        Activities.hideSoftInputMethod(this);
    }

    @Override
    protected void onDestroy() {
        // Saves an unfinished copy only when editing and a checklist is selected; postChecklist
        // clears isEditing, so a checklist already submitted is not saved twice.
        if (isEditing && mChecklist != null) {
            //store local copy of checklist
            postChecklist(true, getUserModel().getUserId(), mChecklist);
        }
        // Disposing stops pending callbacks from touching views after the activity is gone.
        if (singleChecklistDisposable != null) singleChecklistDisposable.dispose();
        if (checklistForUserFetch != null) checklistForUserFetch.dispose();
        super.onDestroy();
    }

    /**
     * Picks the first loaded checklist with the given name and an id different from the current
     * one, so choosing the already selected checklist again does nothing. It clears the screen,
     * shows the loading state and fetches the items on an IO thread. On HTTP 200 the JSON fills
     * the items; a null or malformed body shows a dialog and deselects the checklist. On other
     * statuses it tries the stored copy, or shows an error toast when no checklists are loaded.
     */
    void onChecklistItemSelected(String checklistName) {
        for (final Checklist checklist : mAllChecklists)
            if (checklist.getChecklistName().equals(checklistName) && (mChecklist == null || checklist.getFtgChecklistId() != mChecklist.getFtgChecklistId())) {
                mChecklist = checklist;
                clearImages();

                binding.itemStatus.setText(getString(R.string.loading_text));
                binding.itemStatus.setVisibility(View.VISIBLE);
                binding.loadingChecklistProgressbar.setVisibility(View.VISIBLE);
                checklistItemsAdapter.setData(new ArrayList<>());

                if (singleChecklistDisposable != null) singleChecklistDisposable.dispose();

                // The listener of an earlier selection is replaced, not added to.
                binding.checkListRecyclerContainer.removeOnLayoutChangeListener(scrollToEndListener);
                scrollToEndListener = (view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                    // scroll to the end of the recycler view once items are laid out
                    binding.checkListRecyclerContainer.scrollToPosition(
                            binding.checkListRecyclerContainer.getAdapter().getItemCount() - 1
                    );
                };
                binding.checkListRecyclerContainer.addOnLayoutChangeListener(scrollToEndListener);

                // doFinally hides the progress bar on success, error or dispose alike.
                singleChecklistDisposable = Single.fromCallable(() ->
                        Backend.fetchChecklistItems(checklist.getFtgChecklistId(), this, getUserModel()))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(() -> binding.loadingChecklistProgressbar.setVisibility(View.GONE))
                        .subscribe(backendResponse -> {

                            // NetworkResult exposes the HTTP status of the raw response.
                            NetworkResult result = new NetworkResult(backendResponse);
                            if (result.getHttpStatusCode() == HttpURLConnection.HTTP_OK) {
                                try {
                                    JSONObject body = backendResponse.getJsonData();
                                    if (body != null) {
                                        // Fills the items of the shared object from
                                        // mAllChecklists, so the loaded items stay on it for later
                                        // selections.
                                        mChecklist.initItemsWithJSON(body);
                                        onChecklistContentFetched();
                                    } else
                                        throw new JSONException("result.getJsonData() for checklist response was null");

                                } catch (JSONException e) {
                                    // A missing body is thrown as a JSONException on purpose so
                                    // both cases end in this dialog.
                                    new AlertDialog.Builder(this).setMessage(R.string.checklist_malformed_json_data).setPositiveButton(getString(R.string.dialog_confirmation_neutral_ok), (dialogInterface, i) -> dialogInterface.dismiss()).show();
                                    mChecklist = null;
                                }
                            } else {
                                // if we are offline and has not refreshed the main views with checklists fetch latest one stored.
                                if (!mAllChecklists.isEmpty() && getApplication() instanceof AFAApplication) {
                                    // get entire stored checklist; a later selection disposes it
                                    singleChecklistDisposable = Completable.fromAction(() -> {
                                        // The stored copy is used only when no items were loaded
                                        // and this checklist is still the selected one.
                                        // If nothing is stored, the checklist keeps zero items and
                                        // onChecklistContentFetched shows the empty text.
                                        if (mChecklist == checklist && mChecklist.getChecklistItems().size() == 0) {
                                            Checklist storedChecklist = StorageHelper.getStoredChecklist(this, getUserModel().getUserId(), checklist.getFtgChecklistId());
                                            if (storedChecklist != null) {
                                                mChecklist = storedChecklist;
                                            }
                                        }
                                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::onChecklistContentFetched);
                                } else {
                                    // Reached when no checklist list is loaded, so there is
                                    // nothing to fall back on.
                                    Toast.makeText(this, getString(R.string.toast_unexpected_error), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                break;
            }
    }

    /**
     * Stores the fetched units, lets onUnitsLoaded drop a stale remembered unit, then refreshes
     * the unit button without clearing the selected checklist.
     */
    public void onUnitsForCompanyFetched(final ArrayList<Unit> units) {
        this.units = units;
        onUnitsLoaded(units);
        updateUnitField(false);
    }

    public void onChecklists(List<Checklist> checklists) {
        mAllChecklists = checklists;
    }

    /**
     * Subclasses must call through so the remembered unit is still checked against the new list.
     */
    @CallSuper
    protected void onUnitsLoaded(List<Unit> units) {
        checkIfOccurrenceUnitIsValid();
    }

    /**
     * Scrolls to the first thing still blocking submit: the unit button while it shows the prompt,
     * otherwise the first unanswered item. No scroll happens when that item has no child view at
     * the index.
     */
    private void scrollToMissingAnswer() {
        if (mChecklist != null && binding.scrollView != null && checklistItemsAdapter != null) {
            if (binding.unitButton.getText().toString().equals(getString(R.string.choose_prompt))) { // copy over condition from isSubmitPossible
                // if the missing input is the choose unit section
                binding.scrollView.smoothScrollTo(0, binding.unitButton.getTop());
            } else {
                int index = checklistItemsAdapter.getIndexOfItemWithoutAnswer();
                View v = binding.checkListRecyclerContainer.getChildAt(index);
                if (v != null) {
                    binding.scrollView.smoothScrollTo(0, binding.checkListRecyclerContainer.getTop() + v.getTop());
                }
            }
        }
    }

    private void setupActionBar(ActionBar actionBar) {
        actionBar.setTitle(R.string.new_checklist);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @SuppressWarnings("WeakerAccess")
    public void checkIfOccurrenceUnitIsValid() {
        // Forgets the remembered unit when the fetched list does not contain it, judged by Unit
        // equality; with an empty list any remembered unit is forgotten.
        Unit current = SharedPreferencesWrapper.getLastOccurrenceUnit(getBaseContext());
        if (current == null) return;

        if (!units.contains(current)) {
            SharedPreferencesWrapper.removeLastOccurrenceUnit(this);
        }
    }

    @SuppressWarnings("WeakerAccess")
    protected void updateUnitField(boolean shouldClearChecklist) {
        Unit unit = SharedPreferencesWrapper.getLastOccurrenceUnit(getBaseContext());
        if (unit != null) {
            binding.unitButton.setText(unit.getName());
            if (shouldClearChecklist) clearPickedChecklist();

            if (internalIdForOccUnit != unit.getInternalId()) {
                internalIdForOccUnit = unit.getInternalId();
                loadDataByUserModelWithUnit(getUserModel(), unit);
            }
        } else {
            binding.unitButton.setText(getString(R.string.choose_prompt));
            internalIdForOccUnit = 0;
        }
    }

    private void shouldDisplayCameraButton() {
        // Hides and disables the gallery and turns off item cameras when the company has no camera
        // access.
        boolean shouldDisplay = UserManager.isCameraEnabledForCompany(getUserModel());

        binding.gallery.setVisibility(shouldDisplay ? View.VISIBLE : View.GONE);
        binding.gallery.setEnabled(shouldDisplay);

        checklistItemsAdapter.setCameraEnabled(shouldDisplay);

    }

    private void shouldDisplayMapOverlay() {
        // The overlay is shown exactly when the map is disabled for the company.
        boolean visible = !UserManager.isMapEnabledForCompany(getUserModel());
        UiUtils.setVisibility(binding.mapOverlay.mapOverlay, visible);
    }

    public void checklistShowProgressDialog() {
        showProgressDialog();
    }

    public void checklistHideProgressDialog() {
        hideProgressDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        return super.onKeyDown(keycode, e);
    }

    /**
     * Copies the participants and job number already typed into the newly loaded checklist and
     * moves the map to its stored position if it has one. An empty checklist shows the empty text
     * instead of items. Item actions are offered only when the checklist has actions and the
     * user's permissions allow them.
     */
    protected void onChecklistContentFetched() {
        binding.itemStatus.setVisibility(View.GONE);
        mChecklist.setParticipants(binding.participants.getText().toString());
        mChecklist.setChecklistObject(binding.jobNumber.getText().toString());
        if (mChecklist.getUserLocation() != null)
            updateStateForLocation(mChecklist.getUserLocation());

        if (mChecklist.getChecklistItems().size() == 0) {
            binding.itemStatus.setText(R.string.empty_checklist);
            binding.itemStatus.setVisibility(View.VISIBLE);
        } else {
            Permissions permissions = getUserModel().getPermissions();
            // Missing permissions count as no action rights.
            boolean isActionOk = permissions != null ? permissions.isActionOk() : false;
            checklistItemsAdapter.setHasActions(mChecklist.hasActions() && isActionOk);
            checklistItemsAdapter.setData(mChecklist.getChecklistItems());
        }

        Timber.d(DONE_LOADING_CHECKLIST_LOG_MESSAGE);
    }

    //region CHECKLIST-ACTIONS - POST CHECKLIST, STORE CHECKLIST, ETC
    protected void postChecklist(boolean forSendingLater, @NonNull String accountName, Checklist checklist) {
        int state = isCopy ? EventLog.STATE_COPY : EventLog.STATE_NONE;
        // -1 is passed as the event log id, together with the current time and account.
        ContentValues values = compileCommonChecklistValues(new EventLog(-1, state, EventLog.TYPE_CHECKLIST, new Date(), accountName, EventLogStrings.Companion.create(getApplicationContext())), accountName, state);
        checklist.setUserLocation(mLocation);
        storeCurrentChecklistInfo(checklist, accountName);

        if (forSendingLater)
            EventRepository.storeUnfinishedChecklist(getBaseContext(), checklist, values, getUserModel(), internalIdForOccUnit, binding.participants.getText().toString(), binding.jobNumber.getText().toString());
        else
            EventRepository.postCompleteChecklist(getBaseContext(), checklist, values, getUserModel(), internalIdForOccUnit);

        // Must precede finish so onDestroy skips its own save.
        isEditing = false; // tell destroy that we already handled the saving part
        finish();
    }

    /**
     * Writes the field texts into the checklist before it is stored as a template, reports the
     * send, and remembers the checklist id as the last used.
     */
    private void storeCurrentChecklistInfo(Checklist checklist, String accountName) {
        checklist.setParticipants(binding.participants.getText().toString());
        checklist.setChecklistObject(binding.jobNumber.getText().toString());
        EventRepository.storeChecklistTemplate(this, accountName, checklist);
        flurryReportNewChecklist(checklist.hasCommentedItem(), checklist.getTotalNumberOfAttachedImages(), accountName);
        SharedPreferencesWrapper.setLastChecklistId(this, checklist.getFtgChecklistId());
    }

    private void flurryReportNewChecklist(final boolean hasComments, final int imageCount, final String accountName) {
        // Builds the analytics parameters in an anonymous HashMap subclass with an instance
        // initializer.
        Map<String, String> params = new HashMap<String, String>() {
            {
                this.put("HAS_COMMENTS", hasComments ? "TRUE" : "FALSE");
                this.put("IMAGE_COUNT", Integer.toString(imageCount));
                this.put("ACCOUNT_NAME", accountName);
            }
        };
        FlurryAgent.logEvent("NEW_CHECKLIST_SEND", params);
    }

    /**
     * Common database values: the serialized event log, the account, success 0, both ids fixed at
     * 1, and the copy or plain state.
     */
    private ContentValues compileCommonChecklistValues(EventLog eventLog, @NonNull String accountName, int state) {
        ContentValues values = new ContentValues();
        values.put("eventLog", eventLog.toJson());
        values.put("userID", accountName);
        values.put("success", 0);
        values.put("externalId", 1);
        values.put("internalId", 1);
        values.put("state", state);

        return values;
    }
    //endregion

    //region DATA-COMPILING - COLLECT DETAILS FOR POST

    @NotNull
    protected UserModel getUserModel() { return binding.selectCompany.getUserModel(); }

    /**
     * All three must hold: the unit button no longer shows the prompt, a unit id is loaded, and a
     * checklist is selected with every item checked. Example: unit chosen but one item unchecked
     * gives false.
     */
    private boolean isSubmitPossible() {
        boolean isUnitChosen = !binding.unitButton.getText().toString().equals(getString(R.string.choose_prompt));
        boolean hasOccurrenceUnit = internalIdForOccUnit != 0;
        boolean isAllOk = mChecklist != null && mChecklist.isAllItemsChecked();
        return isUnitChosen && hasOccurrenceUnit && isAllOk;
    }
    //endregion

    //region IMAGE-GALLERY
    protected void showPhotoDialog() {
        if (mChecklist == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.dialog_message_assertion_must_specify_checklist)).setPositiveButton(getString(R.string.dialog_confirmation_neutral_ok), (dialog, id) -> dialog.dismiss());
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            Intent intent = new Intent(this, ImageGridActivity.class);
            if (mChecklist.hasAttachments())
                intent.putParcelableArrayListExtra("EXTRA_ARRAYLIST_OF_URIS", mChecklist.getAttachments());
            startActivityForResult(intent, INTENT_ACTION_IMAGE_GALLERY);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case INTENT_ACTION_ADD_DESCRIPTION:
                    // -1 marks a result without a question id.
                    int questionId = data.getIntExtra("STATEVAR_QUESTIONID", -1);
                    if (questionId != -1 && mChecklist != null) {
                        ChecklistItem item = mChecklist.getChecklistItemWithID(questionId);
                        if (item == null) {
                            Timber.w("could not get item");
                            break;
                        }

                        String result = data.getStringExtra("STATEVAR_DESCRIPTION");
                        // A missing description is stored as an empty comment.
                        if (result != null)
                            item.setComment(result);
                        else
                            item.setComment("");

                        String actionSuggestion = data.getStringExtra("STATEVAR_ACTION_SUGGESTION");
                        item.setActionSuggestion(actionSuggestion);

                        boolean actionAnswered = data.getBooleanExtra("STATEVAR_ACTION_COMPLETED", false);
                        item.setActionAnswered(actionAnswered);

                        // Approximate image size defaults to 0 when the extra is absent.
                        long attachmentsApproxSize = data.hasExtra("EXTRA_APPROX_DATA_SIZE") ? data.getLongExtra("EXTRA_APPROX_DATA_SIZE", 0) : 0;
                        ArrayList<Uri> imageURIs = data.getParcelableArrayListExtra("EXTRA_ARRAYLIST_OF_URIS");

                        //noinspection VariableNotUsedInsideIf
                        if (imageURIs != null)
                            item.setImageURIs(imageURIs, attachmentsApproxSize);
                        else {
                            // No URIs clears the item's images and their size.
                            item.setImageURIs(null, 0);
                        }
                        checklistItemsAdapter.notifyChecklistItemChanged(item);
                    }
                    break;
                case INTENT_ACTION_IMAGE_GALLERY:
                    handleActivityResultImageGallery(data);
                    break;
                case INTENT_LOCATION_PICKER:
                    handleActivityResultFromLocationPicker(data);
                    break;
                case OCCURRENCE_UNIT_SELECTOR:
                    // A picked unit becomes the remembered one, and updateUnitField(true) drops
                    // the selected checklist and loads the unit's checklists.
                    Unit unit = data.getParcelableExtra("se.selvabex.ia.extra_result_parcelable");
                    if (unit != null) {
                        SharedPreferencesWrapper.setLastOccurrenceUnit(getBaseContext(), unit);
                        updateUnitField(true);
                    }
                    break;
                case INTENT_ACTION_CHOOSE_CHECKLIST:
                    // The picker returns the name, which is matched against mAllChecklists.
                    String checklistName = data.getStringExtra("se.selvabex.ia.extra_result_name");
                    binding.checklistButton.setText(checklistName);
                    onChecklistItemSelected(checklistName);
                    break;
            }
        }

        // Sums the gallery size and every item's image size. Example: 2 MiB of gallery images plus
        // items of 1 MiB and 3 MiB give 6 MiB, which is over the limit, so without Wi-Fi the long
        // toast appears.
        if (requestCode == INTENT_ACTION_ADD_DESCRIPTION || requestCode == INTENT_ACTION_IMAGE_GALLERY) {
            long attachmentSize = mMainAttachmentsApproxSize;
            if (mChecklist != null) {
                for (ChecklistItem item : mChecklist.getChecklistItems())
                    attachmentSize += item.getApproxImageSize();
            }

            ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // 5242880 bytes is 5 × 1024 × 1024, matching the five megabyte toast.
            @SuppressWarnings("ConstantConditions") boolean warnAboutImageSize = !mWifi.isConnected() && attachmentSize > 5242880L;
            if (warnAboutImageSize)
                Toast.makeText(this, getString(R.string.toast_attachments_is_larger_than_5_megs), Toast.LENGTH_LONG).show();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void handleActivityResultFromLocationPicker(Intent data) {
        // Moves the map only when the picker returned a position.
        LatLng latLng = data.getParcelableExtra(AFAIntents.INSTANCE.getIntent_location());
        if (latLng != null) {
            FlurryAgent.logEvent("NEW_CHECKLIST_SET_POSITION");
            updateStateForLocation(latLng);
        }
    }

    /**
     * Replaces the checklist attachments with the returned list and replaces, not adds to, the
     * gallery size before redrawing.
     */
    private void handleActivityResultImageGallery(Intent data) {
        if (data == null) {
            Timber.d("returned data was null for ACTION_IMAGE_GALLERY");
            return;
        }

        ArrayList<Uri> array = data.getParcelableArrayListExtra("EXTRA_ARRAYLIST_OF_URIS");
        if (mChecklist != null) mChecklist.setAttachments(array);

        mMainAttachmentsApproxSize = data.hasExtra("EXTRA_APPROX_DATA_SIZE") ? data.getLongExtra("EXTRA_APPROX_DATA_SIZE", 0) : 0;
        updateViewsAccordingToModel();
    }

    /**
     * Shows the checklist attachments in the gallery; nothing changes when no checklist is
     * selected.
     */
    protected void updateViewsAccordingToModel() {
        if (mChecklist != null)
            binding.gallery.setImageURIs(mChecklist.getAttachments());
    }
    //endregion

    //region EVENT-HANDLERS FOR DATA-FETCHING
    @Override
    public void onCompanySelected(@NotNull UserModel user) {
        clearImages();
        clearUnits();
        clearChecklist();

        shouldDisplayMapOverlay();
        shouldDisplayCameraButton();

        if (UserManager.isMapEnabledForCompany(getUserModel())) {
            activateMyLocation();
        }
        loadDataByUserModel(user);
    }

    @CallSuper
    protected void loadDataByUserModel(UserModel user) {
        loadDataByUserModelWithUnit(user, null);
    }

    @CallSuper
    protected void loadDataByUserModelWithUnit(UserModel user, @Nullable Unit unit) {
        checklistLoadCounter++;

        if (checklistForUserFetch != null) checklistForUserFetch.dispose();

        checklistShowProgressDialog();
        checklistForUserFetch = getAllChecklistsForUser(user, unit)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    checklistLoadCounter = Math.max(--checklistLoadCounter, 0);
                    if (checklistLoadCounter == 0) checklistHideProgressDialog();
                })
                .subscribe(unitsAndChecklists -> {
                    onChecklists(unitsAndChecklists.getValue1());
                    onUnitsForCompanyFetched(unitsAndChecklists.getValue0());
                }, Timber::e);
    }

    /**
     * Builds units, checklists and a status on the calling scheduler. Without a network or an HTTP
     * 200, it uses stored checklists, narrowed to the unit's linked ids when such links exist,
     * plus stored units, with the offline text as status. Otherwise it parses the checklists,
     * persists the occurrence units and the unit links, and merges the stored employment units. A
     * JSON error is logged and returns whatever was parsed so far.
     */
    private Single<Triplet<ArrayList<Unit>, List<Checklist>, String>> getAllChecklistsForUser(UserModel user, @Nullable Unit currentUnit) {
        return Single.fromCallable(() -> {
            List<Checklist> checklists = new ArrayList<>();
            ArrayList<Unit> unitDetailsFromServer = new ArrayList<>();
            NetworkResult result = null;
            BackendResponse backendResponse = null;

            if (NetworkUtils.isNetworkAvailable(this)) {
                backendResponse = Backend.fetchAllChecklistsForUserAndUnit(this, user, currentUnit);
                result = new NetworkResult(backendResponse);
            }

            String status = null;

            if (result == null || result.getHttpStatusCode() != HttpURLConnection.HTTP_OK) {
                // just use stored lists only if we haven't fetched checklists from server
                if (checklists.isEmpty()) {
                    checklists = StorageHelper.getStoredCheckLists(this, user.getUserId());
                    if (currentUnit != null) {
                        List<Integer> ids = StorageHelper.getChecklistIdsForUnit(this, currentUnit.getInternalId());
                        if (ids != null)
                            checklists = CollectionUtils.filter(checklists, candidate -> ids.contains(candidate.getFtgChecklistId()));
                    }
                    ArrayList<Unit> occupations = StorageHelper.getUnits(this, user.getUserId(), Unit.Type.OCCURRENCE);
                    ArrayList<Unit> assignments = StorageHelper.getUnits(this, user.getUserId(), Unit.Type.EMPLOYMENT);
                    // Merging through a set drops units that appear in both lists.
                    unitDetailsFromServer = new ArrayList<>(CollectionUtils.getSetFromLists(occupations, assignments));
                    status = getString(R.string.checklist_offline_info);
                }
            } else {
                try {
                    JSONObject body = backendResponse.getJsonData();
                    JSONArray checklistArray = body.getJSONArray("Checklists");
                    List<Integer> checklistToUnitLinks = new ArrayList<>();
                    for (int i = 0; i < checklistArray.length(); i++) {
                        Checklist checklist = new Checklist();
                        checklist.initWithJSON(checklistArray.getJSONObject(i));
                        checklists.add(checklist);
                        checklistToUnitLinks.add(checklist.getFtgChecklistId());
                    }

                    ArrayList<Unit> occupations = JsonUtils.getUnitsFromJSONObject(body);
                    StorageHelper.persistUnits(this, user.getUserId(), occupations, Unit.Type.OCCURRENCE);

                    if (currentUnit != null)
                        StorageHelper.persistChecklistUnitLinks(this, currentUnit.getInternalId(), checklistToUnitLinks);

                    ArrayList<Unit> assignments = StorageHelper.getUnits(this, user.getUserId(), Unit.Type.EMPLOYMENT);
                    unitDetailsFromServer = new ArrayList<>(CollectionUtils.getSetFromLists(occupations, assignments));
                } catch (JSONException e) {
                    Timber.e(e, "Error");
                }
            }

            return new Triplet<>(unitDetailsFromServer, checklists, status);
        });
    }

    /**
     * Empties the gallery view only; the checklist's attachments stay unchanged.
     */
    private void clearImages() {
        binding.gallery.setImageURIs(new ArrayList<>());
    }

    /**
     * The preference must be removed before updateUnitField so the button returns to the prompt
     * and the unit id to 0.
     */
    private void clearUnits() {
        SharedPreferencesWrapper.removeLastOccurrenceUnit(this);
        units = new ArrayList<>();
        updateUnitField(true);
    }

    /**
     * Unlike clearPickedChecklist, this also drops the loaded list, so the checklist picker shows
     * the choose-unit-first dialog.
     */
    protected void clearChecklist() {
        mAllChecklists = new ArrayList<>();
        mChecklist = null;
        checklistItemsAdapter.setData(new ArrayList<>());
        binding.checklistButton.setText(R.string.choose_prompt);
    }

    @SuppressWarnings("WeakerAccess")
    public void clearPickedChecklist() {
        mChecklist = null;
        checklistItemsAdapter.setData(new ArrayList<>());
        binding.checklistButton.setText(R.string.choose_prompt);
    }
    //endregion

    //region MAP
    @Override
    public void onMapLoadedSuccessfully(GoogleMap map) {
        if (UserManager.isMapEnabledForCompany(getUserModel())) {
            activateMyLocation();
        }

        map.setOnInfoWindowClickListener(marker -> startSetLocationActivity());
        map.setOnInfoWindowLongClickListener(marker -> startSetLocationActivity());
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.setOnMapClickListener(latLng -> startSetLocationActivity());

        if (mLocation != null) updateStateForLocation(mLocation);

        map.setOnMyLocationChangeListener(location -> {
            if (mLocation == null && location != null) {
                updateStateForLocation(new LatLng(location.getLatitude(), location.getLongitude()));
            }
        });
    }

    /**
     * Stores the position and moves both the marker and the camera, at zoom 14, to it.
     */
    protected void updateStateForLocation(LatLng location) {
        mLocation = location;
        setMarkerLocation(mLocation);
        setCameraLocation(mLocation, ZOOM_LEVEL);
    }
    //endregion

    //region LOCATION PICKER
    private void startSetLocationActivity() {
        // Passes the current position, if any, so the picker starts there.
        Intent intent = new Intent(this, LocationPlacerActivity.class);
        if (mLocation != null)
            intent.putExtra(AFAIntents.INSTANCE.getIntent_location(), mLocation);
        startActivityForResult(intent, INTENT_LOCATION_PICKER);
    }
    //endregion

    //region CHECKLIST - UI and MISC VIEW-LIFE-CYCLE EVENTS
    private void onSelectChecklistClicked(View v) {
        if (mAllChecklists.isEmpty()) {
            AlertDialog dialog = AfaDialogs.getChooseUnitFirstDialog(this);
            dialog.show();
        } else {
            List<String> checklists = Observable.fromIterable(mAllChecklists).map(Checklist::getChecklistName).toList().blockingGet();
            Intent intent = RecyclingPickerActivity.getIntentWithStringData(this, getString(R.string.checklist), new ArrayList<>(checklists));
            startActivityForResult(intent, INTENT_ACTION_CHOOSE_CHECKLIST);
        }
    }

    /**
     * An empty unit list shows the missing-alternatives dialog instead of the picker.
     */
    private void onUnitButtonClicked(View v) {
        if (units.isEmpty()) {
            AlertDialog dialog = AfaDialogs.getMissingAlternativesDialog(this);
            dialog.show();
        } else {
            Intent intent = RecyclingPickerActivity.getIntentWithUnitData(this, getString(R.string.unit), units);
            startActivityForResult(intent, OCCURRENCE_UNIT_SELECTOR);
        }
    }

    /**
     * A valid but empty checklist gets its own dialog; otherwise it is posted as complete. When
     * validation fails, the dialog's OK scrolls to the missing answer 300 ms later, after the
     * dialog has closed.
     */
    private void onDoneClick(View v) {
        if (isSubmitPossible()) {
            if (mChecklist != null) {
                if (mChecklist.isEmpty()) {
                    AlertDialog dialog = AfaDialogs.getNoChecklistDialog(this).create();
                    dialog.show();
                } else {
                    postChecklist(false, getUserModel().getUserId(), mChecklist);
                }
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.prompt_fill_all_fields_checklist).setPositiveButton(getString(R.string.dialog_confirmation_neutral_ok), (dialog, id) -> {
                binding.checkListRecyclerContainer.postDelayed(ChecklistActivity.this::scrollToMissingAnswer, 300);
                dialog.dismiss();
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    private void afterJobNumberTextChanged(Editable text) {
        // Ignored until a checklist is selected; onChecklistContentFetched then copies the field
        // text in.
        if (mChecklist != null) mChecklist.setChecklistObject(text.toString());
    }

    /**
     * Returns false so the long press is not consumed.
     */
    private boolean onDoneLongClick(View v) {
        return false;
    }
    //endregion

    @Override
    public void onCompanyClicked() {}
}

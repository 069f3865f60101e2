/*
 * Lists the locally stored events for the users returned by UserManager.getUsers(), using a
 * CursorLoader on AfaContentProvider, and drives resend, delete, edit and cross-company quick copy
 * from that list. onCreate builds the adapter and starts loader 0, starts a status refresh, and
 * schedules a background cleanup that waits one second first. onResume reverifies every user's
 * credentials when the network is up, restarts the loader and restarts checklist caching. The
 * first load result tries once to resend every failed or partially sent row. Quick copy stores the
 * chosen event in selectedEvent before the unit picker is launched, and onActivityResult reads it
 * back, so these steps must happen in that order.
 */
package se.selvabex.ia;

import android.Manifest;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.flurry.android.FlurryAgent;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.firebase.messaging.FirebaseMessaging;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import se.selvabex.ia.checklists.CopyChecklistActivity;
import se.selvabex.ia.checklists.CreateChecklistActivity;
import se.selvabex.ia.constants.AFAIntents;
import se.selvabex.ia.constants.OccurrenceType;
import se.selvabex.ia.databinding.ActivityMainBinding;
import se.selvabex.ia.eventitems.EventItemUtility;
import se.selvabex.ia.firebase.FirebaseMessagingService;
import se.selvabex.ia.home.MainActivityModel;
import se.selvabex.ia.home.MainActivityPresenter;
import se.selvabex.ia.home.MainActivityView;
import se.selvabex.ia.models.Checklist;
import se.selvabex.ia.models.Occurrence;
import se.selvabex.ia.models.OccurrenceStatus;
import se.selvabex.ia.models.Unit;
import se.selvabex.ia.network.Backend;
import se.selvabex.ia.network.BackendResponse;
import se.selvabex.ia.network.ChecklistPersistence;
import se.selvabex.ia.network.NetworkResult;
import se.selvabex.ia.network.NetworkResultReceiver;
import se.selvabex.ia.network.NewsManager;
import se.selvabex.ia.news.NewsActivity;
import se.selvabex.ia.occurrence.OccurrenceActivity;
import se.selvabex.ia.occurrence.OccurrenceTypeModel;
import se.selvabex.ia.storage.AfaContentProvider;
import se.selvabex.ia.storage.EventLog;
import se.selvabex.ia.storage.EventLogStrings;
import se.selvabex.ia.storage.StorageHelper;
import se.selvabex.ia.tasks.EventIds;
import se.selvabex.ia.tasks.EventRepository;
import se.selvabex.ia.user.Permissions;
import se.selvabex.ia.user.UserManager;
import se.selvabex.ia.user.UserModel;
import se.selvabex.ia.utils.ALog;
import se.selvabex.ia.utils.AfaDialogs;
import se.selvabex.ia.utils.CheckPermissionResult;
import se.selvabex.ia.utils.FlurryPackage;
import se.selvabex.ia.utils.FlurryUtils;
import se.selvabex.ia.utils.JsonUtils;
import se.selvabex.ia.utils.OSVersionUtil;
import se.selvabex.ia.utils.PermissionHandler;
import se.selvabex.ia.utils.UiUtils;
import se.selvabex.ia.utils.Utils;
import se.selvabex.ia.views.EventStateView;

import timber.log.Timber;

/**
 * Serves as the loader callback for the event list and as the view that MainActivityPresenter
 * calls back into during a checklist copy.
 */
public class MainActivity extends AfaActivity implements LoaderManager.LoaderCallbacks<Cursor>, MainActivityView {
    public static final String TAG = "MainActivity";
    /**
     * Bundle key under which onSaveInstanceState stores whether the floating add menu was
     * expanded; onCreate reads it back to restore the overlay.
     */
    private static final String ADD_MENU_EXPANDED = "add_menu_expanded";
    /**
     * Request codes for startActivityForResult. onActivityResult branches on them, and the
     * long-click copy flow picks one as actionId when it opens the unit picker.
     */
    private static final int INTENT_ACTION_FAST_COPY_OCCURRENCE = 1;
    private static final int INTENT_ACTION_FAST_COPY_SECURITY_OBSERVATION = 2;
    private static final int INTENT_ACTION_FAST_COPY_CHECKLIST = 3;
    /**
     * Unread news count from NewsManager. onCreateOptionsMenu draws it into the badge, so every
     * update to it has to be followed by invalidateOptionsMenu.
     */
    private int mUnreadMsgCount = 0;
    private ListView mListView;
    /**
     * Cursor-backed adapter for the event list. It holds no cursor until onLoadFinished swaps one
     * in, and resendAllFailedEvents checks whether it is empty before running its own query.
     */
    private CursorAdapter mEventHistoryAdapter;
    /**
     * Starts true and is cleared on the first onLoadFinished, so resendAllFailedEvents runs once
     * per activity instance and not on later reloads.
     */
    private boolean shouldResendAllFailedEvents = true;
    /**
     * Event chosen in the long-click copy menu. onActivityResult builds the copy from it when the
     * picker returns, so it must be set before any picker is launched.
     */
    public EventLog selectedEvent;
    /**
     * Receives taps on list rows, identified by row id.
     */
    private final EventItemUtility eventItems = new EventItemUtility(this);
    private MainActivityPresenter presenter;
    /**
     * Subscription for background checklist caching. startCachingChecklistsInBackground replaces
     * it on each resume, and onDestroy disposes it.
     */
    private Disposable checklistPersistenceCompletable;

    private ActivityMainBinding binding;

    /**
     * Activity result launchers must be registered before the activity is started, so this one is
     * created as a field. It receives the answer to the POST_NOTIFICATIONS request from
     * askNotificationPermission. A refusal only shows an informational dialog and the request is
     * not repeated.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
        if (isGranted) {
            Timber.i("Notification permissions have been granted");
        } else {
            Timber.i("Notification permissions have been rejected, showing dialog");
            new AlertDialog.Builder(this)
                  .setTitle(R.string.notification_permission_rejected_dialog_title)
                  .setMessage(R.string.notification_permission_rejected_dialog_message)
                  .setNeutralButton(R.string.dialog_confirmation_neutral_ok, (dialog, which) -> {
                  })
                  .show();
        }
    });

    /**
     * Shared receiver for results of background resends. It reacts only to the OLD_APP code,
     * showing a dialog whose button finishes this activity. resendChecklist forwards every code
     * except its own archive code to it. new Handler() binds to the looper of the constructing
     * thread, which is the main thread because activities are constructed there.
     */
    private NetworkResultReceiver mSilentReceiver = new NetworkResultReceiver(new Handler()) {

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            if (resultCode == NetworkResultReceiver.OLD_APP) {
                AfaDialogs.getOldAppDialog(MainActivity.this, (dialog, which) -> {
                      dialog.dismiss();
                      finish();
                }).show();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // View binding inflates the layout once. The add menu, the overlay and the swipe refresh
        // are reached through binding, while the list is looked up by id.
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.newChecklist.setOnClickListener(view -> onNewChecklistClick(view));
        binding.newSecurityObservation.setOnClickListener(view -> onNewSecurityObservationClick(view));
        binding.newOccurrence.setOnClickListener(view -> onNewOccurrenceClick(view));

        // The presenter gets this activity as its view, so calls such as
        // openUnitPickerViewWithCopyIntent and mainShowProgressDialog come back here.
        presenter = new MainActivityPresenter(this, new MainActivityModel(this));

        getSupportActionBar().show();

        mListView = findViewById(R.id.occurrenceList);

        // When the add menu opens, the overlay fades in over 100 ms and becomes clickable so that
        // it catches touches behind the expanded menu. When the menu closes, both changes are
        // undone.
        binding.add.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
              @Override
              public void onMenuExpanded() {
                    binding.overlay.animate().alpha(1.0f).setDuration(100).start();
                    binding.overlay.setClickable(true);
              }

              @Override
              public void onMenuCollapsed() {
                    binding.overlay.animate().alpha(0.0f).setDuration(100).start();
                    binding.overlay.setClickable(false);
              }
        });

        // After recreation, the expand listener has not fired. The overlay's alpha and
        // clickability are therefore set directly from the flag saved in onSaveInstanceState, with
        // no animation. On a fresh start the overlay keeps its layout defaults.
        if (savedInstanceState != null) {
            final boolean isExpanded = savedInstanceState.getBoolean(ADD_MENU_EXPANDED, false);
            if (isExpanded) {
                binding.overlay.setAlpha(1.0f);
                binding.overlay.setClickable(true);
            } else {
                binding.overlay.setAlpha(0.0f);
                binding.overlay.setClickable(false);
            }
        }

        // Creates the list adapter and starts loader 0, whose results arrive in onLoadFinished.
        fillData();

        // The cleanup runs on a background executor after a one-second pause, so it does not hold
        // up creation.
        cleanDatabase();

        // Pull-to-refresh and the first call both go through load, which shows the refresh spinner
        // until the status fetch ends.
        binding.swipeRefresh.setOnRefreshListener(this::load);
        binding.swipeRefresh.setColorSchemeResources(R.color.accent);
        load();

        // The current messaging token is sent to the server on every creation. Only the success
        // case is handled; a failed token fetch is silently ignored.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> FirebaseMessagingService.Companion.registerDeviceTokenOnServer(getApplicationContext(), token));

        // May prompt for notification permission, only on Android 13 and later.
        askNotificationPermission();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onCreate can restore the overlay after a configuration change or process
        // recreation.
        outState.putBoolean(ADD_MENU_EXPANDED, binding.add.isExpanded());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The screen-shown event is logged, and the unread news count is refreshed every time the
        // activity becomes visible.
        FlurryAgent.logEvent("MAIN_VIEW_SHOWN");
        updateMessageCount();
    }

    @Override
    protected void onResume() {
        Timber.d("MainActivity onResume");
        super.onResume();

        // Credential revalidation needs the backend, so it only runs when the application reports
        // a network.
        boolean isNetworkAvailable = ((AFAApplication) getApplication()).isNetworkAvailable(true);
        if (isNetworkAvailable) {
            requestPermissions();
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Opening the main screen removes every notification this app currently shows.
        notificationManager.cancelAll();

        // restartLoader rebuilds the query instead of reusing the old one, because onCreateLoader
        // builds its filter from the current user list, and that list may have changed while
        // another screen was shown.
        getSupportLoaderManager().restartLoader(0, null, this);
        // Button visibility is recomputed on each resume because the user permission flags may
        // have changed in the meantime.
        toggleActionsBasedOnPermission();
        startCachingChecklistsInBackground();
    }

    @Override
    protected void onDestroy() {
        // Stops checklist caching that is still running so its callbacks do not outlive the
        // activity.
        checklistPersistenceCompletable.dispose();
        super.onDestroy();
    }

    private void askNotificationPermission() {
        // Only the ask-first-time and show-rationale results lead to a request. Even then the
        // request is made only on API 33 and later, where POST_NOTIFICATIONS is a runtime
        // permission. Any other result does nothing.
        CheckPermissionResult result = PermissionHandler.Companion.checkRuntimeNotificationPermission(this);
        switch (result) {
            case PermissionAskFirstTime:
            case PermissionPreviouslyDeniedShowRationale:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    Timber.i("Notification permissions have not been granted, asking");
                    requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                }
                break;
        }
    }

    private void toggleActionsBasedOnPermission() {
        // Each add action is shown or hidden according to the matching UserManager permission
        // flag.
        UiUtils.setVisibility(binding.newOccurrence, UserManager.hasOccurrence());
        UiUtils.setVisibility(binding.newChecklist, UserManager.hasRiskAnalysis());
        UiUtils.setVisibility(binding.newSecurityObservation, UserManager.hasSafetyObservation());
    }

    /**
     * The subscription is kept in getMSubscriptions(), which is inherited from AfaActivity. The
     * result is observed on the main thread because both callbacks touch the SwipeRefreshLayout.
     */
    private void load() {
        binding.swipeRefresh.setRefreshing(true);
        // The refresh indicator stops once the statuses have been fetched, or the fetch failed.
        getMSubscriptions().add(Backend.fetchOccurrenceStatusesCompletable(this)
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(() -> binding.swipeRefresh.setRefreshing(false), throwable -> binding.swipeRefresh.setRefreshing(false)));
    }

    private void updateMessageCount() {
        // When NewsManager delivers the count, invalidateOptionsMenu makes onCreateOptionsMenu
        // redraw the badge with it. Errors are ignored and the previous count stays.
        getMSubscriptions().add(NewsManager.getUnreadMessageCount(this, false).subscribe(integer -> {
            mUnreadMsgCount = integer;
            invalidateOptionsMenu();
        }, error -> {
        }));
    }

    /**
     * Try to revalidate the current "credentials/permission level".
     */
    private void requestPermissions() {
        // Starts one AsyncTask per user. Backend.verifyUser runs in the background, and
        // onPostExecute handles the result on the main thread by passing the response to a
        // NetworkResult, whose overrides react to each server status.
        for (final UserModel userModel : UserManager.getUsers()) {
            AsyncTask<Void, Void, BackendResponse> verifyTask = new AsyncTask<Void, Void, BackendResponse>() {

                @Override
                protected BackendResponse doInBackground(Void... params) {
                    return Backend.verifyUser(getBaseContext(), userModel);
                }

                @Override
                protected void onPostExecute(BackendResponse result) {

                    // A cancelled verification counts as a failure, and the user's stored
                    // credentials are cleared.
                    if (isCancelled()) {
                        userModel.clearAllCredentials(getBaseContext());
                        return;
                    }

                    new NetworkResult(result) {
                        @Override
                        protected void onException(Exception e) {
                            Toast.makeText(getBaseContext(), R.string.unknown_error_msg, Toast.LENGTH_LONG).show();
                            Timber.e(e);
                        }

                        @Override
                        protected void onServerStatusOK(final JSONObject json) {
                            boolean permissionOk = userModel.setUserPermissionsUsingValues(getBaseContext(), json);
                            if (!permissionOk) {
                                userModel.clearAllCredentials(getBaseContext());
                                Toast.makeText(getBaseContext(), R.string.no_permission_to_use_app, Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        protected void onServerStatusInternalServerError() {
                            userModel.clearAllCredentials(getBaseContext());
                            Toast.makeText(getBaseContext(), R.string.toast_server_error_user_explination, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        protected void onServerStatusUnauthorized() {
                            Toast.makeText(getBaseContext(), R.string.toast_wrong_credentials, Toast.LENGTH_LONG).show();
                            userModel.clearAllCredentials(getBaseContext());
                            Intent intent = new Intent(getBaseContext(), StartActivity.class);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        protected void onServerStatusNoAppPermission() {
                            userModel.clearAllCredentials(MainActivity.this);
                            Intent intent = new Intent(MainActivity.this, StartActivity.class);
                            intent.putExtra(StartActivity.INTENT_NOT_SUFFICIENT_PERMISSIONS, true);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        protected void onServerStatusWrongAppVersion(final JSONObject payload) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setMessage(getString(R.string.new_app_version_message))
                                        .setPositiveButton(getString(R.string.dialog_confirmation_neutral_ok), new DialogInterface.OnClickListener() {
                                              public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                    userModel.clearUserPermissions(getBaseContext());
                                              }
                                        });
                            builder.create().show();
                        }
                    };
                }
            };
            // AsyncTask.execute uses the shared serial executor, so the users are verified one
            // after another, not at the same time.
            verifyTask.execute();
        }
    }

    @Override
    public void mainShowProgressDialog() {
        showProgressDialog();
    }

    @Override
    public void openUnitPickerViewWithCopyIntent(final List<Unit> units, final String sendToId) {
        hideProgressDialog();
        if (units.isEmpty()) {
            new AlertDialog.Builder(MainActivity.this).setMessage(R.string.unknown_error_msg).setPositiveButton(getString(R.string.dialog_confirmation_neutral_ok), new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                  }
            }).create().show();
        } else {
            // The list is copied into an ArrayList for
            // RecyclingPickerActivity.getIntentWithUnitData.
            final ArrayList<Unit> list = new ArrayList<>(units);
            Intent intentWithUnitData = RecyclingPickerActivity.getIntentWithUnitData(MainActivity.this, list);
            intentWithUnitData.putExtra("se.selvabex.ia.user_id", sendToId);
            startActivityForResult(intentWithUnitData, INTENT_ACTION_FAST_COPY_CHECKLIST);
        }
    }

    /**
     * Creates the adapter, attaches it and the empty view to the list, and wires the tap and
     * long-press handlers. The loader started here fills the adapter later through onLoadFinished.
     */
    private void fillData() {
        getSupportLoaderManager().initLoader(0, null, this);

        // With a null cursor and flags 0, the adapter shows nothing until onLoadFinished swaps in
        // the loader's cursor, and it registers no content observer of its own; the loader handles
        // requerying.
        mEventHistoryAdapter = new CursorAdapter(this, null, 0) {

            @Override
            public View newView(Context c, Cursor cursor, ViewGroup vg) {
                LayoutInflater inflater = LayoutInflater.from(c);
                View view = inflater.inflate(R.layout.simple_list_item, vg, false);
                fillView(cursor, view);
                Animation animation = AnimationUtils.loadAnimation(MainActivity.this, android.R.anim.fade_in);
                animation.setStartOffset(200);
                animation.setDuration(1000);
                view.startAnimation(animation);
                return view;
            }

            // Reads the columns projected in onCreateLoader and derives the row's text, serial
            // number, copy label, buttons and status badge from the send state in the success
            // column. The listeners capture this row's values as finals, so they stay correct
            // after the cursor moves to another position.
            private void fillView(Cursor cursor, View item) {
                final EventLog eventLog = new EventLog(cursor.getInt(cursor.getColumnIndex("_id")), cursor.getInt(cursor.getColumnIndex("state")), cursor.getString(cursor.getColumnIndex("eventLog")), cursor.getString(cursor.getColumnIndex("userID")), EventLogStrings.Companion.create(getApplicationContext()));
                final String eventId = cursor.getString(cursor.getColumnIndex("externalId"));
                final int internalId = cursor.getInt(cursor.getColumnIndex("internalId"));
                // Content URI of this row, built from _id; delete and resend both act on it.
                final Uri uri = ContentUris.withAppendedId(AfaContentProvider.EVENT_CONTENT_URI, cursor.getLong(cursor.getColumnIndex("_id")));
                final int sendState = cursor.getInt(cursor.getColumnIndex("success"));
                final String eventJson = cursor.getString(cursor.getColumnIndex("eventJson"));
                final int statusId = cursor.getInt(cursor.getColumnIndex("statusId"));
                final boolean statusIsOverdue = cursor.getInt(cursor.getColumnIndex("statusIsOverdue")) == 1;
                final String statusText = cursor.getString(cursor.getColumnIndex("statusText"));
                final int eventState = cursor.getInt(cursor.getColumnIndex("state"));
                // Failed events (2 and 3) show no server status
                final int validatedStatusId = sendState == StorageHelper.FAILURE || sendState == StorageHelper.PARTIAL_SUCCESS ? OccurrenceStatus.AFAOccurrenceStatusFailed : statusId;
                // For a failed or partially sent row, only the status id changes to
                // AFAOccurrenceStatusFailed; the overdue flag and text from the cursor are kept.
                OccurrenceStatus occurrenceStatus = new OccurrenceStatus(statusIsOverdue, statusText, validatedStatusId);
                // A successfully sent checklist always shows a not-overdue Done status with a
                // local label, whatever the status columns hold.
                if (eventLog.getEventType() == EventLog.TYPE_CHECKLIST && sendState == StorageHelper.SUCCESS) {
                    occurrenceStatus = new OccurrenceStatus(false, getString(R.string.noti_checklist_new_created), OccurrenceStatus.AFAOccurrenceStatusDone);
                }

                final TextView textView = item.findViewById(R.id.text);
                // The sub-header combines the send state with the status text chosen above, so a
                // sent checklist shows the local created label.
                textView.setText(eventLog.getSubHeader(sendState, occurrenceStatus.getStatusText()));
                ((TextView) item.findViewById(R.id.date)).setText(eventLog.getHeader());

                final TextView serialNumber = item.findViewById(R.id.id);

                // Only sent rows show a serial number: the short label, a space and externalId.
                // For example, externalId 1234 gives "<label> 1234". A sent checklist also has its
                // status hidden by toggleViewDisabled. Every other row keeps the status visible.
                if (sendState == StorageHelper.SUCCESS) {
                    String id_str = getString(R.string.history_list_serial_number_short);
                    serialNumber.setText(id_str + " " + eventId);
                    serialNumber.setVisibility(View.VISIBLE);
                    toggleViewDisabled(item, eventLog.getEventType() == EventLog.TYPE_CHECKLIST);
                } else {
                    toggleViewDisabled(item, false);
                    serialNumber.setVisibility(View.GONE);
                }

                //Add copied status
                final TextView copyStateView = item.findViewById(R.id.copy_state);
                // STATE_COPY and STATE_COPIED get labels. Any other state clears the text, so a
                // recycled row does not keep the previous row's label.
                if (eventState == EventLog.STATE_COPY) {
                    copyStateView.setText(R.string.copy);
                } else if (eventState == EventLog.STATE_COPIED) {
                    copyStateView.setText(R.string.copied);
                } else {
                    copyStateView.setText(null);
                }

                final Button resendButton = item.findViewById(R.id.resend_button);
                final Button deleteButton = item.findViewById(R.id.delete_button);
                final Button editButton = item.findViewById(R.id.edit_button);

                // The state is checked again inside the listener. A partially sent event passes
                // its stored internalId and externalId as EventIds, while a fully failed one
                // passes null.
                resendButton.setOnClickListener(v -> {
                    if (sendState == StorageHelper.FAILURE || sendState == StorageHelper.PARTIAL_SUCCESS) {
                        final EventIds eventIds = sendState == StorageHelper.PARTIAL_SUCCESS ? new EventIds(internalId, eventId) : null;
                        resendEvent(eventLog, eventJson, uri, eventIds);
                    }
                });

                // Delete is offered for failed, partially sent and editable rows. Confirmation and
                // removal happen in Utils.showDeleteConfirmation.
                deleteButton.setOnClickListener(v -> {
                    if (sendState == StorageHelper.FAILURE || sendState == StorageHelper.PARTIAL_SUCCESS || sendState == StorageHelper.EDITABLE) {
                        Utils.showDeleteConfirmation(MainActivity.this, uri);
                    }
                });

                // All three buttons are hidden first and then shown according to the state, so a
                // recycled row never keeps buttons from its earlier contents. The edit button gets
                // no listener and is made non-clickable here.
                editButton.setClickable(false);
                resendButton.setVisibility(View.GONE);
                editButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                if (sendState == StorageHelper.FAILURE || sendState == StorageHelper.PARTIAL_SUCCESS) {
                    resendButton.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.VISIBLE);
                } else if (sendState == StorageHelper.EDITABLE) {
                    editButton.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.VISIBLE);
                }

                // The company line appears only when
                // UserManager.isLoggedInUsingMultitpleAccounts() is true and the row's user has
                // loaded permissions. Otherwise it is hidden, including for a row whose user is no
                // longer known.
                final TextView companyNameView = item.findViewById(R.id.company_name);
                final UserModel userModel = UserManager.getUserModelWithId(eventLog.getUserId());
                if (userModel != null && userModel.getPermissions() != null && UserManager.isLoggedInUsingMultitpleAccounts()) {
                    companyNameView.setVisibility(View.VISIBLE);
                    companyNameView.setText(userModel.getPermissions().getCompanyName());
                } else {
                    companyNameView.setVisibility(View.GONE);
                }

                // The state view shows this event together with the status derived above.
                final EventStateView state = item.findViewById(R.id.state);
                state.update(eventLog);
                state.setStatus(occurrenceStatus);

            }

            @Override
            public void bindView(View item, Context c, Cursor cursor) {
                fillView(cursor, item);
            }


            // true hides the status in the row's EventStateView; false shows it.
            private void toggleViewDisabled(View view, boolean toggle) {
                final EventStateView stateView = view.findViewById(R.id.state);
                if (toggle) {
                    stateView.setStatusVisible(false);
                } else {
                    stateView.setStatusVisible(true);
                }
            }
        };

        mListView.setAdapter(mEventHistoryAdapter);
        // The empty text is shown while the adapter has no rows, including before the first load.
        mListView.setEmptyView(findViewById(R.id.empty_text));

        // A long press reads the row again by id instead of using the adapter's cursor. It always
        // returns true, which consumes the press so the normal item click does not also fire. Only
        // successfully sent rows with stored JSON get a menu: Delete for checklists, and Delete
        // plus Send copy for every other type.
        mListView.setOnItemLongClickListener((parent, view, position, id) -> {
            Uri uri = ContentUris.withAppendedId(AfaContentProvider.EVENT_CONTENT_URI, id);
            String[] PROJECTION = {"_id", "eventJson", "eventLog", "success", "state", "userID"};
            Cursor cursor = getContentResolver().query(uri, PROJECTION, null, null, null);
            try {
                if (cursor == null || !cursor.moveToFirst()) {
                    return true;
                }
                final int sendState = cursor.getInt(cursor.getColumnIndex("success"));
                final String eventJson = cursor.getString(cursor.getColumnIndex("eventJson"));
                final int eventId = cursor.getInt(cursor.getColumnIndex("_id"));
                // Unlike fillView, this passes eventJson to EventLog, because the copy path later
                // reads it back through getEventJson.
                final EventLog eventLog = new EventLog(eventId, cursor.getInt(cursor.getColumnIndex("state")), cursor.getString(cursor.getColumnIndex("eventLog")), eventJson, cursor.getString(cursor.getColumnIndex("userID")), EventLogStrings.Companion.create(getApplicationContext()));
                if (sendState != StorageHelper.SUCCESS || TextUtils.isEmpty(eventJson)) {
                    return true;
                }
                final String[] array = eventLog.isChecklist() ? new String[]{getString(R.string.delete)} : new String[]{getString(R.string.delete), getString(R.string.send_copy)};
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                // selected is an index into array. 0 is Delete in both menus, and 1 exists only
                // when Send copy is listed.
                builder.setItems(array, (dialog, selected) -> {
                    switch (selected) {
                        case 0:
                            // The start of a quick delete is logged here, and the confirmation
                            // listener logs whether it was completed or cancelled.
                            FlurryUtils.logQuickDeleteStart(eventLog.getEventType());

                            Utils.showDeleteConfirmation(MainActivity.this, eventLog.getUri(), new Utils.ConfirmDialogListener() {
                                @Override
                                public void onDialogConfirm() {
                                    FlurryUtils.logQuickDeleteComplete(eventLog.getEventType());
                                }

                                @Override
                                public void onDialogCancel() {
                                    FlurryUtils.logQuickDeleteCancel(eventLog.getEventType());
                                }
                            });
                            break;
                        case 1:
                            FlurryAgent.logEvent(eventLog.isOccurrence() ? "OCCURRENCE_QUICK_COPY_BUTTON_PRESSED" : "SAFETYOBSERVATION_QUICK_COPY_BUTTON_PRESSED");
                            // Stored before any dialog opens, so onActivityResult can build the
                            // copy once the unit picker returns.
                            selectedEvent = eventLog;
                            // Target companies come from the other users that have loaded
                            // permissions and hold the permission the event type requires. The
                            // event's own user is left out.
                            final List<String> companyNames = new ArrayList<>();
                            for (UserModel userModel : UserManager.getUsers()) {
                                if (userModel.getPermissions() != null && UserManager.hasPermission(eventLog.getPermissionRequired(), userModel)) {
                                    if (!userModel.getUserId().equals(eventLog.getUserId())) {
                                        companyNames.add(userModel.getPermissions().getCompanyName());
                                    }
                                }
                            }
                            final String[] companyNameArray = companyNames.toArray(new String[companyNames.size()]);
                            AlertDialog.Builder companyBuilder = new AlertDialog.Builder(MainActivity.this);
                            // companyPosition indexes companyNames. The chosen user is then found
                            // again by matching that company name against all users with
                            // permissions, and the first match is taken.
                            companyBuilder.setTitle(R.string.send_to).setItems(companyNameArray, (companyDialog, companyPosition) -> {
                                UserModel selectedUser = null;
                                for (UserModel userModel : UserManager.getUsers()) {
                                    if (userModel.getPermissions() != null && userModel.getPermissions().getCompanyName().equals(companyNames.get(companyPosition))) {
                                        selectedUser = userModel;
                                        break;
                                    }
                                }
                                if (selectedUser != null) {
                                    showProgressDialog();
                                    final String userId = selectedUser.getUserId();
                                    final UserModel currentUser = selectedUser;
                                    // The target user's fields come from the network or the cache
                                    // on an io thread. They are observed on the main thread
                                    // because the result opens dialogs and activities. An empty
                                    // fields object leaves validTypeAndReason false, so the flow
                                    // falls through to the full copy screen.
                                    Backend.fetchOccurrenceFieldsFromNetworkOrCache(MainActivity.this, currentUser).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(fieldsObject -> {
                                        boolean validTypeAndReason = false;
                                        int actionId = INTENT_ACTION_FAST_COPY_OCCURRENCE;
                                        if (fieldsObject.length() > 0) {
                                            if (eventLog.isChecklist()) {
                                                // For a checklist the presenter takes over and this
                                                // callback returns without hiding the progress
                                                // dialog. openUnitPickerViewWithCopyIntent hides it.
                                                presenter.checkIfPossibleCopyWorks(eventLog, currentUser);
                                                return;
                                            } else {
                                                final Occurrence occurrence = new Occurrence(eventLog);
                                                if (eventLog.isOccurrence()) {
                                                    actionId = INTENT_ACTION_FAST_COPY_OCCURRENCE;
                                                    final ArrayList<OccurrenceTypeModel> types = JsonUtils.getOccurrenceTypesFromJSONObject(fieldsObject);
                                                    // reasons maps each type id to the list of reasons
                                                    // the target allows for that type. Example: an
                                                    // occurrence with type 5 and a reason keeps the
                                                    // reason only if key 5 exists and its list contains
                                                    // that reason. Otherwise the reason is cleared and
                                                    // the JSON is rewritten. A reason with id -1 skips
                                                    // this check. Because eventLog is also
                                                    // selectedEvent, the rewritten JSON is what
                                                    // onActivityResult copies.
                                                    final Map reasons = JsonUtils.getOccurrenceReasonTypesFromJSONObject(fieldsObject);
                                                    // A selected reason that the target does not offer for this type is dropped
                                                    if (occurrence.getReason().getId() != -1 && (!reasons.containsKey(occurrence.getTypeId()) || !((ArrayList) reasons.get(occurrence.getTypeId())).contains(occurrence.getReason()))) {
                                                        occurrence.clearReason();
                                                        eventLog.setEventJson(occurrence.toJSON().toString());
                                                    }
                                                    // An occurrence copy is valid only if its type id is
                                                    // among the target's occurrence types.
                                                    for (OccurrenceTypeModel type : types) {
                                                        if (type.getOccurrenceTypeId() == occurrence.getTypeId()) {
                                                            validTypeAndReason = true;
                                                            break;
                                                        }
                                                    }
                                                } else {
                                                    // For a safety observation, only its reason is
                                                    // checked, against the target's observation types.
                                                    actionId = INTENT_ACTION_FAST_COPY_SECURITY_OBSERVATION;
                                                    validTypeAndReason = JsonUtils.getSecurityObservationTypesFromJSONObject(fieldsObject).contains(occurrence.getReason());
                                                }
                                            }
                                        }
                                        // If the type or reason is valid and the target has at
                                        // least one unit, the units are stored for the target user
                                        // and the unit picker opens with actionId as its request
                                        // code. Otherwise the full copy screen opens for the
                                        // event's own user id, with the chosen position as
                                        // EXTRA_COMPANY_INDEX.
                                        final ArrayList<Unit> units = JsonUtils.getUnitsFromJSONObject(fieldsObject);
                                        if (validTypeAndReason && !units.isEmpty()) {
                                            StorageHelper.persistUnits(MainActivity.this, userId, units, Unit.Type.OCCURRENCE);
                                            Intent intentWithUnitData = RecyclingPickerActivity.getIntentWithUnitData(MainActivity.this, units);
                                            intentWithUnitData.putExtra("se.selvabex.ia.user_id", userId);
                                            FlurryAgent.logEvent(eventLog.isOccurrence() ? "OCCURRENCE_QUICK_COPY_START" : "SAFETYOBSERVATION_QUICK_COPY_START");
                                            hideProgressDialog();
                                            startActivityForResult(intentWithUnitData, actionId);
                                        } else {
                                            // Selects the copy screen variant: occurrence,
                                            // checklist, or safety observation for anything else.
                                            OccurrenceType type;
                                            if (eventLog.isOccurrence()) {
                                                type = OccurrenceType.OCCURRENCE;
                                            } else if (eventLog.isChecklist()) {
                                                type = OccurrenceType.CHECKLIST;
                                            } else {
                                                type = OccurrenceType.SECURITY_OBSERVATION;
                                            }
                                            Intent intentCopy = AFAIntents.INSTANCE.getCopyIntent(MainActivity.this, eventLog, eventLog.getUserId(), type);
                                            intentCopy.putExtra(EXTRA_COMPANY_INDEX, companyPosition);
                                            hideProgressDialog();
                                            startActivity(intentCopy);
                                        }
                                    }, throwable -> {
                                        // A failed field fetch logs the error, hides the progress
                                        // dialog and shows a generic error toast.
                                        Timber.d(throwable, throwable.getMessage());
                                        hideProgressDialog();
                                        Toast.makeText(MainActivity.this, R.string.unknown_error_msg, Toast.LENGTH_LONG).show();
                                    });
                                }
                            }).setOnDismissListener(dismissedDialog -> {
                                // Closing the company list logs a cancel event for occurrences;
                                // every other type is logged as a safety observation.
                                if (eventLog.isOccurrence()) {
                                    FlurryAgent.logEvent("OCCURRENCE_QUICK_COPY_BUTTON_CANCELLED");
                                } else {
                                    FlurryAgent.logEvent("SAFETYOBSERVATION_QUICK_COPY_BUTTON_CANCELLED");
                                }
                            });
                            companyBuilder.create().show();
                            break;
                    }
                });
                builder.create().show();
            } finally {
                // The cursor is closed in finally, which also covers the early returns. The
                // dialogs use only values already copied out of it.
                if (cursor != null) {
                    cursor.close();
                }
            }
            return true;
        });
        // A tap passes the row's _id to EventItemUtility.
        mListView.setOnItemClickListener((parent, view, position, id) -> eventItems.clickedOnItemWithId(id));

    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == INTENT_ACTION_FAST_COPY_OCCURRENCE || requestCode == INTENT_ACTION_FAST_COPY_SECURITY_OBSERVATION) {
                // The picker returns the chosen Unit as a parcelable and the target user id as a
                // string extra. The copy proceeds only if both are present and the user has loaded
                // permissions.
                final Unit unit = data.getParcelableExtra("se.selvabex.ia.extra_result_parcelable");
                final UserModel sendToUser = UserManager.getUserModelWithId(data.getStringExtra("se.selvabex.ia.user_id"));
                if (unit != null && sendToUser != null && sendToUser.getPermissions() != null) {
                    // The copy is built from selectedEvent's JSON, moved to the picked unit's
                    // internal id and given the target user's contact and employment data. A
                    // confirm dialog then shows "<company>, <unit>".
                    final Occurrence occurrence = new Occurrence(selectedEvent.getEventJson());
                    occurrence.setUnitId(unit.getInternalId());
                    updateOccurrenceForUserModel(occurrence, sendToUser);
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    // Only Send stores the copy through StorageHelper for the target user and then
                    // marks selectedEvent as copied. Cancel leaves both unchanged.
                    builder.setMessage(sendToUser.getPermissions().getCompanyName() + ", " + unit.getName()).setPositiveButton(R.string.send, (dialog, which) -> {
                                if (requestCode == INTENT_ACTION_FAST_COPY_OCCURRENCE) {
                                    StorageHelper.storeOccurrence(MainActivity.this, occurrence, true, sendToUser, false);
                                    FlurryAgent.logEvent("OCCURRENCE_QUICK_COPY_COMPLETE");
                                } else {
                                    StorageHelper.storeSecurityObservation(MainActivity.this, occurrence, true, sendToUser);
                                    FlurryAgent.logEvent("SAFETYOBSERVATION_QUICK_COPY_COMPLETE");
                                }
                                StorageHelper.markEventAsCopied(MainActivity.this, selectedEvent);
                            }).setNegativeButton(R.string.cancel, null);
                    if (requestCode == INTENT_ACTION_FAST_COPY_OCCURRENCE) {
                        builder.setTitle(getString(R.string.report_copy, getString(R.string.occurrence)));
                    } else {
                        builder.setTitle(getString(R.string.report_copy, getString(R.string.security_observation)));
                    }
                    builder.create().show();
                }
            } else if (requestCode == INTENT_ACTION_FAST_COPY_CHECKLIST) {
                final Unit unit = data.getParcelableExtra("se.selvabex.ia.extra_result_parcelable");
                final UserModel sendToUser = UserManager.getUserModelWithId(data.getStringExtra("se.selvabex.ia.user_id"));
                // copyChecklist reads the company name and the unit name, so it needs both a unit
                // and a user with loaded permissions.
                copyChecklist(selectedEvent, sendToUser, unit);
            }
        } else if (resultCode == RESULT_CANCELED) {
            if (requestCode == INTENT_ACTION_FAST_COPY_OCCURRENCE) {
                FlurryAgent.logEvent("OCCURRENCE_QUICK_COPY_CANCEL");
            } else if (requestCode == INTENT_ACTION_FAST_COPY_SECURITY_OBSERVATION) {
                FlurryAgent.logEvent("SAFETYOBSERVATION_QUICK_COPY_CANCEL");
            }
        } else {
            ALog.w("Unhandled resultCode: " + resultCode);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Replaces the submitter details with the target user's. Email and both employment ids are
     * always overwritten. The user's name goes into ContactPerson when the occurrence already has
     * a non-empty one, and into Name otherwise.
     */
    private void updateOccurrenceForUserModel(Occurrence occurrence, UserModel userModel) {
        occurrence.setEmail(userModel.getEmail());
        if (!TextUtils.isEmpty(occurrence.getContactPerson())) {
            occurrence.setContactPerson(userModel.getName());
        } else {
            occurrence.setName(userModel.getName());
        }
        occurrence.setEmploymentUnitId(userModel.getEmploymentUnitId());
        occurrence.setEmploymentTypeId(userModel.getEmploymentTypeId());
    }

    /**
     * Runs only when the list has rows and a network is reported. It then scans every stored
     * event, with no user filter, and resends each row in FAILURE or PARTIAL_SUCCESS. Partially
     * sent rows carry their externalId and internalId as EventIds; failed ones pass null.
     */
    private void resendAllFailedEvents() {
        if (!mEventHistoryAdapter.isEmpty() && ((AFAApplication) getApplication()).isNetworkAvailable(false)) {
            String[] PROJECTION = new String[]{"_id", "eventJson", "eventLog", "success", "state", "userID",
                  "externalId", "internalId"};

            Cursor cursor = getContentResolver().query(AfaContentProvider.EVENT_CONTENT_URI, PROJECTION, null, null, null);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        final int sendState = cursor.getInt(cursor.getColumnIndex("success"));
                        final String eventJson = cursor.getString(cursor.getColumnIndex("eventJson"));
                        if (sendState == StorageHelper.FAILURE || sendState == StorageHelper.PARTIAL_SUCCESS) {
                            int eventId = cursor.getInt(cursor.getColumnIndex("_id"));
                            // This EventLog is built without eventJson, because resendEvent
                            // receives the JSON as a separate argument.
                            final EventLog eventLog = new EventLog(eventId, cursor.getInt(cursor.getColumnIndex("state")),
                                  cursor.getString(cursor.getColumnIndex("eventLog")), cursor.getString(cursor.getColumnIndex("userID")), EventLogStrings.Companion.create(getApplicationContext()));
                            final Uri uri = ContentUris.withAppendedId(AfaContentProvider.EVENT_CONTENT_URI, eventId);
                            EventIds eventIds = null;
                            if (sendState == StorageHelper.PARTIAL_SUCCESS) {
                                final String id = cursor.getString(cursor.getColumnIndex("externalId"));
                                final int internalId = cursor.getInt(cursor.getColumnIndex("internalId"));
                                eventIds = new EventIds(internalId, id);
                            }

                            resendEvent(eventLog, eventJson, uri, eventIds);
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Empty JSON is skipped. Occurrences and safety observations always go on. Any other type goes
     * on only if its JSON has FtgChecklistId. Example: a checklist row with JSON {} returns at
     * this check, while the same JSON on an occurrence row reaches resendOccurrence. A parse error
     * is logged and nothing is sent.
     */
    private void resendEvent(final EventLog eventLog, final String jsonString, Uri eventUri, EventIds eventIds) {
        if (TextUtils.isEmpty(jsonString)) {
            return;
        }

        try {
            final JSONObject checkJsonObject = new JSONObject(jsonString);
            if (!eventLog.isOccurrence() && !eventLog.isSecurityObservation() && !checkJsonObject.has("FtgChecklistId")) {
                return;
            }

            // A fresh object is parsed for the resend, because the resend methods change the
            // object they receive, for example by setting Name or Email.
            final JSONObject resendJson = new JSONObject(jsonString);
            switch (eventLog.getEventType()) {
                case EventLog.TYPE_OCCURRENCE:
                    resendOccurrence(eventUri, resendJson, eventLog.getUserId(), eventIds);
                    break;
                case EventLog.TYPE_CHECKLIST:
                    resendChecklist(eventUri, resendJson, eventLog.getUserId(), eventIds);
                    break;
                case EventLog.TYPE_SECURITY_OBSERVATION:
                    resendSecurityObservation(eventUri, resendJson, eventLog.getUserId(), eventIds);
                    break;
            }
        } catch (JSONException e) {
            Log.e(AFAApplication.LOG_TAG, "Error", e);
        }
    }

    /**
     * Runs a background pass over the event table that resets stuck occurrence rows. It is started
     * from onCreate.
     */
    public void cleanDatabase() {
        AsyncTask<Void, Void, Void> cleanDatabaseTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // The one-second pause runs on the background thread, so it delays the cleanup
                    // without blocking the UI.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Log.e(AFAApplication.LOG_TAG, "Error", e);
                }

                final ContentResolver contentResolver = MainActivity.this.getContentResolver();
                String[] PROJECTION = new String[]{"_id", "userID", "eventLog", "success", "state"};
                Cursor query = null;
                try {
                    // Occurrences still marked as in progress are marked as failed
                    query = contentResolver.query(AfaContentProvider.EVENT_CONTENT_URI, PROJECTION, "success LIKE ?", new String[]{"0"}, null);
                    while (query != null && query.moveToNext()) {
                        final String logString = query.getString(query.getColumnIndex("eventLog"));
                        // Rows with an empty eventLog are skipped. Only rows whose log marks them
                        // as occurrences are changed. Checklists and safety observations in the
                        // same state stay as they are.
                        if (!logString.isEmpty()) {
                            int eventId = query.getInt(query.getColumnIndex("_id"));
                            final EventLog eventLog = new EventLog(eventId, query.getInt(query.getColumnIndex("state")), logString, query.getString(query.getColumnIndex("userID")), EventLogStrings.Companion.create(getApplicationContext()));
                            if (eventLog.isOccurrence()) {
                                forceFail(query, contentResolver);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any error is logged and ends the scan; rows already updated keep their new
                    // state.
                    Log.e(AFAApplication.LOG_TAG, "Error", e);
                } finally {
                    if (query != null) {
                        query.close();
                    }
                }
                return null;
            }

            // Sets the current cursor row, found by its _id, to FAILURE. That state then shows
            // resend and delete in the list and makes the row eligible for resendAllFailedEvents.
            private void forceFail(Cursor query, ContentResolver contentResolver) {
                int localEventId = query.getInt(query.getColumnIndex("_id"));
                final Uri uri = ContentUris.withAppendedId(AfaContentProvider.EVENT_CONTENT_URI, localEventId);
                ContentValues values = new ContentValues();
                values.put("success", StorageHelper.FAILURE);
                contentResolver.update(uri, values, null, null);
            }
        };

        // Runs in parallel so the cleanup does not wait behind other AsyncTasks on the serial
        // executor, such as the user verifications.
        OSVersionUtil.executeInParallel(cleanDatabaseTask);
    }

    /**
     * On an io thread this looks up the user, marks the row PENDING and assigns it to that user.
     * It then overwrites the submitter fields inside the JSON's Occurrence object with that user's
     * data and posts the JSON through EventRepository. An unknown user id fails the Single before
     * the row is touched, and the error is only logged. The FlurryPackage carries mSilentReceiver
     * and the success and failure event names.
     */
    private void resendOccurrence(final Uri insertUri, final JSONObject jsonPost, String userId, EventIds eventIds) {
        FlurryPackage fl = new FlurryPackage("NEW_OCCURRENCE_SENT_RETRIED_SUCCESS", "NEW_OCCURRENCE_SENT_RETRIED_FAIL", mSilentReceiver);
        FlurryAgent.logEvent("NEW_OCCURRENCE_SEND_RETRY");

        Single.fromCallable(() -> {
                UserModel user = UserManager.getUserModelWithId(userId);
                if (user == null) {
                    throw new IllegalArgumentException(String.format("No user found with user id: %s", userId));
                }

                ContentValues values = new ContentValues();
                values.put("success", StorageHelper.PENDING);
                values.put("userID", user.getUserId());
                getContentResolver().update(insertUri, values, null, null);

                try {
                    // A missing Occurrence key or any other JSON error is logged, and the JSON is
                    // then posted unchanged.
                    final JSONObject occurrence = (JSONObject) jsonPost.get("Occurrence");
                    occurrence.put("Email", user.getEmail());
                    if (occurrence.opt("ContactPerson") != null) {
                        occurrence.put("ContactPerson", user.getName());
                    } else {
                        occurrence.put("Name", user.getName());
                    }
                    occurrence.put("EmploymentUnitId", user.getEmploymentUnitId());
                    occurrence.put("EmploymentTypeId", user.getEmploymentTypeId());
                    jsonPost.put("Occurrence", occurrence);
                } catch (JSONException e) {
                    Timber.e(e);
                }
                return user;
            }
        ).subscribeOn(Schedulers.io())
              .observeOn(Schedulers.io())
              .subscribe(user -> {
                    // The post gets its own subscription, and errors from it are only logged.
                    EventRepository.postOccurrenceMultipart(jsonPost, getBaseContext(), user, insertUri, eventIds, EventRepository.NotificationType.OCCURRENCE, fl)
                          .subscribe(() -> {
                          }, Timber::e);

              }, e -> Timber.e(e));
    }

    /**
     * Same flow as resendOccurrence, except the row is set to PENDING before the user lookup, so
     * an unknown user ends the chain with the row still PENDING. Name and email are applied by
     * JsonUtils.updateNameAndEmail before the post.
     */
    private void resendSecurityObservation(final Uri insert, final JSONObject jsonPost, String userId, EventIds eventIds) {
        final FlurryPackage fl = new FlurryPackage("NEW_SAFETYOBSERVATION_SENT_RETRIED_SUCCESS", "NEW_SAFETYOBSERVATION_SENT_RETRIED_FAIL", mSilentReceiver);
        FlurryAgent.logEvent("NEW_SAFETYOBSERVATION_SEND_RETRY");

        Single.fromCallable(() -> {
                    ContentValues values = new ContentValues();
                    values.put("success", StorageHelper.PENDING);
                    getContentResolver().update(insert, values, null, null);
                    final UserModel user = UserManager.getUserModelWithId(userId);
                    if (user == null) {
                        throw new IllegalArgumentException("User id " + userId + " does not match any user.");
                    }
                    return user;
                }
        ).flatMapCompletable(user -> {
            JsonUtils.updateNameAndEmail(jsonPost, user);
            return EventRepository.postOccurrenceMultipart(jsonPost, getBaseContext(), user, insert, eventIds, EventRepository.NotificationType.SAFETY_OBSERVATION, fl);

        }).subscribeOn(Schedulers.io())
              .subscribe(() -> {
              }, Timber::e);
    }

    /**
     * Shows a confirm dialog titled as a checklist copy. Send marks the source event as copied
     * first, then opens CopyChecklistActivity with the target user id, the event log and the unit.
     * Cancel does nothing.
     */
    private void copyChecklist(final EventLog eventLog, final UserModel toUserModel, final Unit unit) {
        hideProgressDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setMessage(toUserModel.getPermissions().getCompanyName() + ", " + unit.getName()).setPositiveButton(R.string.send, (dialog, which) -> {
                    StorageHelper.markEventAsCopied(MainActivity.this, eventLog);
                    Intent intent = new Intent(MainActivity.this, CopyChecklistActivity.class);
                    intent.putExtra(EXTRA_USER_ID, toUserModel.getUserId());
                    intent.putExtra(EXTRA_EVENT_LOG, eventLog);
                    intent.putExtra("unit", unit);
                    startActivity(intent);
                }).setNegativeButton(R.string.cancel, null);
        builder.setTitle(getString(R.string.report_copy, getString(R.string.checklist)));
        builder.create().show();
    }

    /**
     * Wraps mSilentReceiver in a per-call receiver that also handles ARCHIVE_CHECK_LIST by
     * offering to delete this row; every other code is forwarded. The row is marked PENDING, the
     * user's Name is written into the JSON, a Checklist is built from the JSON, and it is posted
     * with the JSON's OccurrenceUnitId, or 0 when that key is absent.
     */
    private void resendChecklist(final Uri eventUri, final JSONObject jsonPost, String userId, EventIds eventIds) {
        NetworkResultReceiver silentReceiver = new NetworkResultReceiver(new Handler()) {

            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                super.onReceiveResult(resultCode, resultData);
                if (resultCode == NetworkResultReceiver.ARCHIVE_CHECK_LIST) {
                    AfaDialogs.getArchiveCheckListDeleteDialog(MainActivity.this, (dialog, which) -> {
                          getContentResolver().delete(eventUri, null, null);
                          dialog.dismiss();
                    }).show();
                } else {
                    mSilentReceiver.onReceiveResult(resultCode, resultData);
                }
            }
        };

        final FlurryPackage fl = new FlurryPackage("NEW_CHECKLIST_SENT_RETRIED_SUCCESS", "NEW_CHECKLIST_SENT_RETRIED_FAIL", silentReceiver);
        FlurryAgent.logEvent("NEW_CHECKLIST_SEND_RETRY");

        Single.fromCallable(() -> {
                    ContentValues values = new ContentValues();
                    values.put("success", StorageHelper.PENDING);
                    getContentResolver().update(eventUri, values, null, null);

                    final UserModel user = UserManager.getUserModelWithId(userId);
                    if (user == null) {
                        throw new IllegalArgumentException("User id not found in database: " + userId);
                    }
                    return user;
                }
        ).flatMapCompletable(user -> {
            // A JSONException thrown here, or an unknown user, ends the chain in the error handler
            // and is only logged.
            jsonPost.put("Name", user.getName());
            final Checklist checklist = new Checklist();
            checklist.initWithJSON(jsonPost);
            int unitId = jsonPost.optInt("OccurrenceUnitId", 0);
            return EventRepository.postChecklistMultipart(this, checklist, unitId, user, eventUri, eventIds, fl);
        })
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())

              .subscribe(() -> {
              }, Timber::e);
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem item = menu.findItem(R.id.menu_news);
        if (item != null) {
            item.getActionView().setOnClickListener(v -> onOptionsItemSelected(item));
            TextView tv = item.getActionView().findViewById(R.id.news_badge);
            tv.setText("" + mUnreadMsgCount);
            tv.setVisibility(mUnreadMsgCount > 0 ? View.VISIBLE : View.GONE);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_news:
                startActivity(new Intent(this, NewsActivity.class));
                return true;
            case R.id.menu_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Opens the occurrence form with isOccurrenceEditable set to true and logs the action.
     */
    private void startNewOccurrence() {
        FlurryAgent.logEvent("NEW_OCCURRENCE");
        Intent intent = new Intent(this, OccurrenceActivity.class);
        intent.putExtra("isOccurrenceEditable", true);
        startActivity(intent);
    }

    /**
     * Opens checklist creation with isChecklistEditable set to true and logs the action.
     */
    private void startNewChecklist() {
        FlurryAgent.logEvent("NEW_CHECKLIST");
        Intent intent = new Intent(this, CreateChecklistActivity.class);
        intent.putExtra("isChecklistEditable", true);
        startActivity(intent);

    }

    /**
     * Opens the safety observation form with no extras and logs the action.
     */
    private void startNewSecurityObservation() {
        FlurryAgent.logEvent("NEW_SAFETYOBSERVATION");
        Intent intent = new Intent(this, SecurityObservationActivity.class);
        startActivity(intent);
    }

    /**
     * Checks all is user has correct settings, if not actions are forced upon the user.
     *
     * @return True returned if settings need to be changed, statement can be used to take action based on state, action only needs to be taken if true is returned.
     */
    private boolean showSettingsIfNeeded() {
        // Stops at the first user that needs a change, so at most one settings screen opens per
        // call.
        for (UserModel userModel : UserManager.getUsers()) {
            boolean needsToChangeSetting = showSettingsIfNeeded(userModel);
            if (needsToChangeSetting) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if user has correct settings, if not actions are forced upon the user.
     *
     * @return True returned if settings need to be changed, statement can be used to take action based on state.
     */
    private boolean showSettingsIfNeeded(UserModel userModel) {
        //CHECK SETTINGS
        Permissions permissions = userModel.getPermissions();
        // Users without loaded permissions are never forced. If the employment unit is not OK,
        // that case wins and only the wrong-unit extra is set; the wrong-type extra is set only
        // when the unit is OK. The user's permissions are cleared before SettingsActivity opens.
        if (permissions != null) {
            if (!permissions.isEmploymentUnitOk() || !permissions.isEmploymentTypeOk()) {
                userModel.clearUserPermissions(getBaseContext());
                Intent intent = new Intent(getBaseContext(), SettingsActivity.class);
                if (!permissions.isEmploymentUnitOk()) {
                    FlurryAgent.logEvent("FORCED_TO_CHANGE_EMPLOYMENT_UNIT");
                    intent.putExtra(AFAIntents.INSTANCE.getIntent_display_wrong_unit(), true);
                } else if (!permissions.isEmploymentTypeOk()) {
                    FlurryAgent.logEvent("FORCED_TO_CHANGE_EMPLOYMENT_TYPE");
                    intent.putExtra(AFAIntents.INSTANCE.getIntent_display_wrong_type(), true);
                }
                startActivity(intent);
                return true;
            }
        }
        return false;
    }

    /**
     * A caching job that is still running is disposed before a new one starts, so repeated resumes
     * never run two at once. Errors are only logged.
     */
    private void startCachingChecklistsInBackground() {
        if (checklistPersistenceCompletable != null && !checklistPersistenceCompletable.isDisposed()) {
            checklistPersistenceCompletable.dispose();
        }

        checklistPersistenceCompletable = ChecklistPersistence.Companion
              .fetchDataForAllUsers(this, UserManager.getUsers())
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(() -> { }, throwable -> Timber.d(throwable, throwable.getMessage()));
    }

    /**
     * Builds one placeholder per user so each id is bound as an argument. For example, two users
     * give "userID IN (?,?)" with their ids in that order. Rows are sorted by eventLog in
     * descending order. The projection must contain every column that fillView reads.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Timber.d("MainActivity onCreateLoader");
        String[] PROJECTION = new String[]{"_id", "userID", "eventLog", "success", "eventJson",
              "externalId", "internalId", "statusId", "statusText", "statusIsOverdue", "state"};

        ArrayList<UserModel> users = UserManager.getUsers();
        String[] selectionArgs = new String[users.size()];
        String selectionFilter = "userID IN (";
        for (int i = 0; i < users.size(); i++) {
            UserModel userModel = users.get(i);
            if (i > 0) {
                selectionFilter += ",";
            }
            selectionFilter += "?";
            selectionArgs[i] = userModel.getUserId();
        }
        selectionFilter += ")";
        return new CursorLoader(this, AfaContentProvider.EVENT_CONTENT_URI, PROJECTION, selectionFilter, selectionArgs, "eventLog DESC");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(StartActivity.MAYBE_QUIT_APP);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mEventHistoryAdapter.swapCursor(data);

        if (shouldResendAllFailedEvents) {
            shouldResendAllFailedEvents = false;
            resendAllFailedEvents();
        }

        if (getApplication() instanceof AFAApplication) {
            if (shouldScheduleEventsSync()) {
                ((AFAApplication) getApplication()).scheduleSync();
            } else {
                ((AFAApplication) getApplication()).cancelScheduledSync();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mEventHistoryAdapter.swapCursor(null);
    }

    /**
     * Counts rows whose success column matches "2", compared as text through LIKE. Only the count
     * is used: any match returns true, and a query error is logged and treated as no sync needed.
     */
    private boolean shouldScheduleEventsSync() {
        Cursor query = null;
        try {
            String[] PROJECTION = new String[]{"_id", "userID", "eventLog", "success", "state"};
            query = getContentResolver().query(AfaContentProvider.EVENT_CONTENT_URI, PROJECTION, "success LIKE ?", new String[]{"2"}, null);
            return query != null && query.getCount() != 0;
        } catch (Exception e) {
            Log.e(AFAApplication.LOG_TAG, "Error", e);
        } finally {
            if (query != null) {
                query.close();
            }
        }
        return false;
    }

    /**
     * Each add action first checks every user's settings. If one needs fixing, settings open
     * instead of the form. The add menu collapses in both cases.
     */
    public void onNewChecklistClick(View view) {
        if (!showSettingsIfNeeded()) {
            startNewChecklist();
        }
        binding.add.collapse();
    }

    /**
     * Same settings check as onNewChecklistClick, followed by the safety observation form.
     */
    public void onNewSecurityObservationClick(View view) {
        if (!showSettingsIfNeeded()) {
            startNewSecurityObservation();
        }
        binding.add.collapse();
    }

    /**
     * Same settings check as onNewChecklistClick, followed by the occurrence form.
     */
    public void onNewOccurrenceClick(View view) {
        if (!showSettingsIfNeeded()) {
            startNewOccurrence();
        }
        binding.add.collapse();
    }
}

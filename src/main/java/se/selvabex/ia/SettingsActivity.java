/*
 * Settings screen that shows one UserSettingsView for each stored user and saves the edits once
 * they pass validation. setupUserViews adds the views to settingsWrapper, then runs two background
 * fetches merged into one Completable while a progress dialog is shown. The fetches load each
 * user's employment types and units from the backend, or from stored copies when the response is
 * not HTTP 200. onResume rebuilds the views when the stored users no longer match the shown ones.
 * Menu items cover logout, clearing event history, adding an account, the privacy policy and
 * attributions. The back key and a MAYBE_QUIT_APP result are both returned to the caller as
 * MAYBE_QUIT_APP.
 */
package se.selvabex.ia;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.melsanor.apputils.common.network.NetworkUtils;
import com.melsanor.apputils.common.ui.Contexts;
import com.flurry.android.FlurryAgent;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import se.selvabex.ia.constants.AFAIntents;
import se.selvabex.ia.databinding.ActivitySettingsBinding;
import se.selvabex.ia.models.NameIDPair;
import se.selvabex.ia.models.Unit;
import se.selvabex.ia.network.Backend;
import se.selvabex.ia.network.BackendResponse;
import se.selvabex.ia.network.NetworkResult;
import se.selvabex.ia.storage.AfaContentProvider;
import se.selvabex.ia.storage.StorageHelper;
import se.selvabex.ia.user.UserManager;
import se.selvabex.ia.user.UserModel;
import se.selvabex.ia.utils.AfaDialogs;
import se.selvabex.ia.utils.FlurryUtils;
import se.selvabex.ia.utils.JsonUtils;
import se.selvabex.ia.views.UserSettingsView;

import timber.log.Timber;

public class SettingsActivity extends AfaActivity {

    private ActivitySettingsBinding binding;
    /**
     * Filled in step with the views that setupUserViews adds; getUserView and
     * shouldReloadUserViews read this list, while the menu, pause and result handlers scan the
     * layout through getUserSettingsViews.
     */
    protected List<UserSettingsView> userSettingsViews = new ArrayList<>();

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated before setupUserViews, which adds its views into binding.settingsWrapper.
        binding = ActivitySettingsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupUserViews();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Keeps the unknown-version label when the package lookup fails, so the version text is
        // always set.
        String version = getString(R.string.app_version_unknown);
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException exception) {
            Log.e(AFAApplication.LOG_TAG, "Error", exception);
        }
        binding.appversion.setText(getString(R.string.app_version_label) + " " + version);
        Intent intent = getIntent();
        if (intent != null) {
            // The wrong-unit flag is checked first, so at most one of the two notice dialogs is
            // shown even when both extras are true.
            if (intent.getBooleanExtra(AFAIntents.INSTANCE.getIntent_display_wrong_unit(), false)) {
                tellUserToSelectNewUnit();
            } else if (intent.getBooleanExtra(AFAIntents.INSTANCE.getIntent_display_wrong_type(), false)) {
                tellUserToSelectNewType();
            }
        }
    }

    /**
     * Builds the per-user views in the order getUserModels returns them, then starts the types and
     * units fetches, which find these views again by user id.
     */
    protected void setupUserViews() {
        ArrayList<UserModel> userModels = getUserModels();
        // User names are shown only when more than one account exists.
        boolean showUserNamesInView = userModels.size() > 1;
        for (int i = 0; i < userModels.size(); i++) {
            UserModel userModel = userModels.get(i);
            UserSettingsView userSettingsView = new UserSettingsView(this);
            userSettingsView.setUserModel(userModel, showUserNamesInView);
            // Every view after the first gets a 1 px wide, 40 dp tall divider placed before it and
            // its name hidden; for three users the wrapper holds view, divider, view, divider,
            // view.
            if (i > 0) {
                userSettingsView.hideName();
                View divider = new View(this);
                divider.setLayoutParams(new ViewGroup.LayoutParams(1, (int) Contexts.dp2px(this, 40f)));
                binding.settingsWrapper.addView(divider);
            }
            binding.settingsWrapper.addView(userSettingsView);
            userSettingsViews.add(userSettingsView);
        }
        // The dialog is hidden in doFinally, on success or error alike; errors are logged through
        // Timber and then swallowed by the empty error consumer, so a failed fetch does not crash
        // the screen.
        showProgressDialog();
        getMSubscriptions().add(Completable.mergeArray(
                getEmploymentUserTypesFetcherSingle(),
                getEmploymentUnitFetcherSingle())
                .doFinally(this::hideProgressDialog)
                .doOnError(throwable -> Timber.d(throwable, throwable.getMessage()))
                .subscribe(() -> { }, throwable -> { })
        );
    }

    /**
     * Linear search by user id; returns null when no view holds that user.
     */
    protected UserSettingsView getUserView(String userId) {
        for (UserSettingsView userSettingsView : userSettingsViews) {
            if (userSettingsView.getUserModel().getUserId().equals(userId)) {
                return userSettingsView;
            }
        }
        return null;
    }

    /**
     * Both the layout and the list are cleared before rebuilding; without this, setupUserViews
     * would append a second set of views and dividers.
     */
    private void reloadUserViews() {
        if(shouldReloadUserViews()) {
            binding.settingsWrapper.removeAllViews();
            userSettingsViews.clear();

            setupUserViews();
        }
    }

    /**
     * A reload is needed when the counts differ or any shown model is not in the stored list (by
     * UserModel equality). For example, shown A and B against stored A and C have the same size,
     * but B is missing, so this returns true.
     */
    private boolean shouldReloadUserViews() {
        ArrayList<UserModel> userModels = getUserModels();
        if (userSettingsViews.size() != userModels.size()) {
            return true;
        } else {
            // blockingGet returns at once here because fromIterable emits synchronously on the
            // calling thread.
            return Observable.fromIterable(userSettingsViews).map(UserSettingsView::getUserModel).any(userModel -> !userModels.contains(userModel)).blockingGet();
        }
    }

    /**
     * Protected so that subclasses can supply a different set of users.
     */
    protected ArrayList<UserModel> getUserModels() {
        return UserManager.getUsers();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPause() {
        super.onPause();

        List<UserSettingsView> views = getUserSettingsViews();
        if (!views.isEmpty()) {
            // Only the first view writes back its name, and not in UserInfoActivity; every view
            // writes back its email.
            UserSettingsView view = views.get(0);
            if (!(this instanceof UserInfoActivity)) {
                view.updateName();
            }
            for (UserSettingsView v : views) {
                v.updateEmail();
            }
        }

    }

    /**
     * {@inheritDoc}
     */

    @Override
    protected void onResume() {
        super.onResume();
        // Reruns onPrepareOptionsMenu so that the clear-history item reflects the current history.
        supportInvalidateOptionsMenu();
        // UserInfoActivity skips the rebuild and keeps the views it was created with.
        if (!(this instanceof UserInfoActivity)) {
            reloadUserViews();
        }
    }

    /**
     * {@inheritDoc}
     */

    @Override
    protected void onStart() {
        super.onStart();
        FlurryUtils.logEvent("SETTINGS_VIEW_SHOWN", "ACCOUNT_COUNT", String.valueOf(getUserModels().size()));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.settings, menu);
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up navigation finishes without setting a result, unlike the back key, which returns
            // MAYBE_QUIT_APP.
            case android.R.id.home: {
                finish();
                return true;
            }
            case R.id.eula: {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.privacy_policy_url)));
                startActivity(intent);
                return true;
            }
            case R.id.attributions: {
                startActivity(new Intent(getBaseContext(), AttributionsActivity.class));
                return true;
            }
            case R.id.logout: {
                final List<UserModel> users = getUserModels();

                String[] userLabels = new String[users.size()];
                for (int i = 0; i < users.size(); i++) {
                    UserModel userModel = users.get(i);

                    // The label uses the company name together with the user id when the
                    // permissions carry a non-empty company name; otherwise it is the user id
                    // alone.
                    if (userModel.getPermissions() != null && !TextUtils.isEmpty(userModel.getPermissions().getCompanyName())) {
                        userLabels[i] = getString(R.string.select_company_label, userModel.getPermissions().getCompanyName(), userModel.getUserId());
                    } else {
                        userLabels[i] = userModel.getUserId();
                    }
                }

                // With several accounts, a list dialog offers logging out one account or all of
                // them; with one account or none, logoutAll runs directly.
                if (users.size() > 1) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.logout_dialog_title)
                            .setItems(userLabels, (dialog, which) -> {
                                // which is a position in userLabels, which was built in the same
                                // order as users, so it selects the matching account.
                                UserModel user = users.get(which);

                                FlurryUtils.logEvent("LOGOUT_ACCOUNT", "ACCOUNT_NAME", user.getUserId());
                                UserManager.deleteUser(this, user);

                                // After a deletion the stored count is one lower than the view
                                // count, so reloadUserViews rebuilds the views.
                                reloadUserViews();
                            })
                            .setPositiveButton(R.string.logout_dialog_all_accounts, (dialogInterface, i) -> {
                                FlurryAgent.logEvent("LOGOUT_ALL");
                                logoutAll();
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .show();
                } else {
                    logoutAll();
                }

                return true;
            }
            case R.id.clear_history: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.clean_history);
                builder.setMessage(R.string.clear_history_long_text);
                builder.setPositiveButton(this.getString(R.string.dialog_confirmation_positive_yes),
                        (dialog, id) -> {
                            FlurryAgent.logEvent("CLEAR_HISTORY");
                            // A null selection deletes every row under EVENT_CONTENT_URI; the menu
                            // is then rebuilt so the clear item's visibility is checked again.
                            getContentResolver().delete(AfaContentProvider.EVENT_CONTENT_URI, null, null);
                            supportInvalidateOptionsMenu();
                        }
                );
                builder.setNegativeButton(getText(R.string.dialog_confirmation_negative_no),
                        (dialog, id) -> dialog.dismiss()
                );

                AlertDialog alert = builder.create();
                alert.show();
                return true;
            }
            case R.id.done: {
                // All views must validate before any is saved; the first failing code decides the
                // message.
                int res = checkIfSubmitPossible();
                if (res == UserSettingsView.VALIDATION_OK) {
                    for (UserSettingsView userSettingsView : getUserSettingsViews()) {
                        userSettingsView.save();
                    }
                    finish();
                } else {
                    AlertDialog.Builder builderResult = new AlertDialog.Builder(this);
                    // Only an invalid email gets its own message; every other failure code shows
                    // the generic fill-all-fields prompt.
                    if (res == UserSettingsView.VALIDATION_ERROR_INVALID_EMAIL) {
                        builderResult.setMessage(R.string.input_valid_email);
                    } else {
                        builderResult.setMessage(R.string.prompt_fill_all_fields);
                    }
                    builderResult.setPositiveButton(this.getString(R.string.dialog_confirmation_neutral_ok),
                            (dialog, id) -> dialog.dismiss()
                    );
                    AlertDialog alert = builderResult.create();
                    alert.show();
                }
                return true;
            }
            case R.id.add_account: {
                // The login dialog opens only when a network is available; otherwise a toast asks
                // the user to connect.
                if (NetworkUtils.isNetworkAvailable(this)) {
                    LoginDialogFragment loginDialogFragment = LoginDialogFragment.newInstance(true);
                    loginDialogFragment.show(getSupportFragmentManager(), LoginDialogFragment.TAG);
                } else {
                    Toast.makeText(getBaseContext(), R.string.toast_prompt_connect_internet, Toast.LENGTH_LONG).show();
                }
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Checks views in layout order and returns the first non-OK code, or VALIDATION_OK when all
     * pass or when there are no views.
     */
    private int checkIfSubmitPossible() {
        for (UserSettingsView userSettingsView : getUserSettingsViews()) {
            int res = userSettingsView.checkIfSubmitPossible();
            if (res != UserSettingsView.VALIDATION_OK) {
                return res;
            }
        }
        return UserSettingsView.VALIDATION_OK;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The done item is always hidden here, and clear history is shown only when at least one
        // view asks for it.
        menu.findItem(R.id.clear_history).setVisible(shouldDisplayClear());
        menu.findItem(R.id.logout).setVisible(true);
        menu.findItem(R.id.add_account).setVisible(true);
        menu.findItem(R.id.eula).setVisible(true);
        menu.findItem(R.id.attributions).setVisible(true);
        menu.findItem(R.id.done).setVisible(false);

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * True as soon as any view reports history to clear; false when there are no views.
     */
    private boolean shouldDisplayClear() {
        for (UserSettingsView userSettingsView : getUserSettingsViews()) {
            if (userSettingsView.shouldDisplayClear()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Informational only: the dialog just closes on OK and leaves the user on this screen to
     * choose a unit.
     */
    private void tellUserToSelectNewUnit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("OK", (dialog, id) -> dialog.dismiss());
        builder.setTitle(R.string.wrong_employment_unit_header);
        builder.setMessage(R.string.toast_old_employment_unit);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void tellUserToSelectNewType() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("OK", (dialog, id) -> dialog.dismiss());
        builder.setTitle(R.string.wrong_employment_type_header);
        builder.setMessage(R.string.toast_old_employment_type);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key reports MAYBE_QUIT_APP to the caller and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(StartActivity.MAYBE_QUIT_APP);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful result goes only to the view whose user id matches the user_id extra; with
        // no such extra, no view gets it.
        if (resultCode == Activity.RESULT_OK) {

            final String userId = data.getStringExtra("se.selvabex.ia.user_id");

            for (final UserSettingsView userSettingsView : getUserSettingsViews()) {
                if (userId != null && userId.equals(userSettingsView.getUserModel().getUserId())) {
                    userSettingsView.onActivityResult(this, requestCode, resultCode, data);
                }
            }
        } else if (resultCode == StartActivity.MAYBE_QUIT_APP) {
            setResult(StartActivity.MAYBE_QUIT_APP);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Scans the layout's children and skips the plain divider views, returning a new list on each
     * call.
     */
    private List<UserSettingsView> getUserSettingsViews() {
        List<UserSettingsView> views = new ArrayList<>();
        for (int i = 0; i < binding.settingsWrapper.getChildCount(); i++) {
            View view = binding.settingsWrapper.getChildAt(i);
            if (view instanceof UserSettingsView) {
                views.add((UserSettingsView) view);
            }
        }
        return views;
    }

    /**
     * Runs on the io scheduler, so the backend calls can block; observeOn moves completion, and
     * with it hideProgressDialog, to the main thread. On HTTP 200, onServerStatusOK parses, stores
     * and shows the types. Any other status code shows the copy stored for that user.
     */
    private Completable getEmploymentUserTypesFetcherSingle() {
        return Completable.fromAction(() -> {
            for (final UserModel userModel : getUserModels()) {
                BackendResponse backendResponse = Backend.fetchEmploymentTypesByUser(this.getBaseContext(), userModel).toBackendResponse();
                final UserSettingsView userView = getUserView(userModel.getUserId());
                if(new ServiceResult(backendResponse, userModel) {
                    @Override
                    protected void onServerStatusOK(JSONObject jsonObject) {
                        ArrayList<NameIDPair> nameIDPairs = JsonUtils.getEmploymentTypesFromJSONObject(jsonObject);
                        StorageHelper.persistEmploymentTypes(SettingsActivity.this, userModel.getUserId(), nameIDPairs);
                        userView.setEmploymentTypes(nameIDPairs);
                    }
                }.getHttpStatusCode() != HttpURLConnection.HTTP_OK) {
                    userView.setEmploymentTypes(StorageHelper.getEmploymentTypes(this, userModel.getUserId()));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same flow as the types fetcher, for units stored and read under Unit.Type.EMPLOYMENT.
     */
    private Completable getEmploymentUnitFetcherSingle() {
        return Completable.fromAction(() -> {
            for (final UserModel userModel : getUserModels()) {
                BackendResponse backendResponse = Backend.fetchUnitsByUser(this.getBaseContext(), userModel).toBackendResponse();
                final UserSettingsView userView = getUserView(userModel.getUserId());
                if(new ServiceResult(backendResponse, userModel) {
                    @Override
                    protected void onServerStatusOK(JSONObject jsonObject) {
                        ArrayList<Unit> units = JsonUtils.getUnitsFromJSONObject(jsonObject);
                        StorageHelper.persistUnits(SettingsActivity.this, userModel.getUserId(), units, Unit.Type.EMPLOYMENT);
                        userView.setEmploymentUnits(units);
                    }
                }.getHttpStatusCode() != HttpURLConnection.HTTP_OK) {
                    userView.setEmploymentUnits(StorageHelper.getUnits(this, userModel.getUserId(), Unit.Type.EMPLOYMENT));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Shared handlers for the non-OK server statuses met by both fetchers, tied to the user whose
     * request failed.
     */
    private abstract class ServiceResult extends NetworkResult {

        public ServiceResult(BackendResponse backendResponse, UserModel userModel) {
            super(backendResponse, userModel);
        }

        /**
         * Clears that user's credentials, returns to StartActivity and closes this screen.
         */
        @Override
        protected void onServerStatusUnauthorized() {

            getUserModel().clearAllCredentials(SettingsActivity.this);

            Intent intent = new Intent(SettingsActivity.this.getBaseContext(), StartActivity.class);
            startActivity(intent);
            finish();
        }

        @Override
        protected void onServerStatusNoAppPermission() {
            getUserModel().clearAllCredentials(SettingsActivity.this);

            Intent intent = new Intent(SettingsActivity.this, StartActivity.class);
            intent.putExtra(StartActivity.INTENT_NOT_SUFFICIENT_PERMISSIONS, true);
            startActivity(intent);
            finish();
        }

        @Override
        protected void onServerStatusInternalServerError() {
            // Posted through runOnUiThread so the toast is shown on the main thread, whichever
            // thread this handler runs on.
            runOnUiThread(() -> Toast.makeText(SettingsActivity.this.getBaseContext(), R.string.toast_server_error_user_explination, Toast.LENGTH_LONG).show());
        }

        @Override
        protected void onServerStatusWrongAppVersion(JSONObject json) {
            // Dismissing the old-app dialog also closes this screen.
            runOnUiThread(() -> AfaDialogs.getOldAppDialog(SettingsActivity.this, (dialog, which) -> {
                dialog.dismiss();
                finish();
            }).show());
        }
    }
}

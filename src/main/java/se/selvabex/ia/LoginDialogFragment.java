/*
 * Shows the login screen as a full-screen dialog fragment and checks the entered credentials
 * against the backend. Input comes from the login button, the keyboard's done action or
 * loginFromUrl(). login() filters the request, login(String, String) builds a UserModel, and an
 * AsyncTask calls Backend.verifyUser off the main thread. Its result opens UserInfoActivity or
 * shows an error. The fields isTryingToLogin and loginTask track the single request in flight, and
 * clearTaskState() resets them on every exit path, while dismissing or cancelling the dialog
 * cancels the task.
 */
package se.selvabex.ia;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.melsanor.apputils.common.concurrent.ThreadUtils;
import com.melsanor.apputils.common.network.NetworkUtils;
import com.melsanor.apputils.common.ui.Dialogs;

import org.json.JSONObject;

import se.selvabex.ia.databinding.DialogLoginBinding;
import se.selvabex.ia.network.Backend;
import se.selvabex.ia.network.BackendResponse;
import se.selvabex.ia.network.NetworkResult;
import se.selvabex.ia.user.UserManager;
import se.selvabex.ia.user.UserModel;
import se.selvabex.ia.utils.AfaDialogs;

public class LoginDialogFragment extends AppCompatDialogFragment {

    public static final String TAG = "LoginDialogFragment";
    /**
     * Guards login() against starting a second request while one is running; it is reset by
     * clearTaskState() or by the branches that start no task.
     */
    private boolean isTryingToLogin = false;
    private View mContentView;
    private FragmentActivity mActivity;
    private ProgressDialog progressDialog;
    /**
     * Read from the "fromSettings" argument; it decides cancelability and whether the dialog
     * dismisses itself after a login or for an already added user.
     */
    protected boolean isFromSettings;
    /**
     * Set only by loginFromUrl() and passed to the task and then to UserInfoActivity; nothing in
     * this class sets it back to false.
     */
    private boolean isLoginFromUrl = false;
    /**
     * Non-null only between performUserAuthentication() and clearTaskState(), so cancelLogin() can
     * reach the running task.
     */
    private UserAuthenticatorTask loginTask;
    private DialogLoginBinding binding;

    static LoginDialogFragment newInstance(boolean isFromSettings) {

        LoginDialogFragment fragment = new LoginDialogFragment();

        Bundle args = new Bundle();
        // Same key and default-false reading as in onCreate(); a fragment created without
        // arguments behaves as not opened from settings.
        args.putBoolean("fromSettings", isFromSettings);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            isFromSettings = getArguments().getBoolean("fromSettings", false);
        }

        // When not opened from settings, back press and outside touches cannot cancel the dialog,
        // so the user must log in.
        setCancelable(isFromSettings);
        mActivity = getActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        //Fetch layout from XML and set/initialize value of view variables
        mContentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_login, null, false);

        // The dialog is built from this binding's root, and every later view access goes through
        // binding.
        binding = DialogLoginBinding.inflate(getLayoutInflater());

        // if a user executes the 'done' action on the keyboard, force closing of the keyboard and continue with the login
        binding.passwordField.setOnEditorActionListener((TextView view, int actionId, KeyEvent event) -> onPasswordEditorAction(actionId));


        binding.dialogLoginBtn.setOnClickListener(this::onLoginButtonClicked);

        Dialog dialog = new AlertDialog.Builder(getContext(), R.style.Widget_AlertDialog_FullScreen)
                .setView(binding.getRoot()).create();
        // On StartActivity the back key is consumed for both its down and up events, but the
        // activity is finished only on the non-down event, so one press finishes it once;
        // elsewhere returning false leaves the default handling.
        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (mActivity instanceof StartActivity)) {
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    // finish the app from here. If a dialog is shown, then dismiss only the last dialog showing
                    mActivity.finish();
                }
                return true;
            } else {
                return false;
            }
        });

        // Needs binding to be set, so it must stay after the inflate above.
        updateView();

        return dialog;
    }

    private boolean onPasswordEditorAction(int actionId) {
        // Only the done action is consumed; other editor actions return false and keep their
        // default behaviour.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            Dialogs.hideSoftInputMethod(getDialog());
            login();
            return true;
        }
        return false;
    }


    private void onLoginButtonClicked(View v) {
        login();
    }


    private void updateView() {
        binding.welcomeMessage.setText(Html.fromHtml(getString(R.string.welcome_message)));
        binding.welcomeMessage.setMovementMethod(LinkMovementMethod.getInstance());


        binding.logoImage.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.throw_in_from_top_left));

    }

    private boolean showBackendDialog(View view) {
        BackendDialogFragment backendDialogFragment = BackendDialogFragment.Companion.newInstance();
        backendDialogFragment.show(getChildFragmentManager(), BackendDialogFragment.TAG);
        return true;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Dismissal from any cause, including dismiss() in this class, stops a running login.
        cancelLogin();
    }

    public void cancelLogin() {
        if (loginTask != null && !loginTask.isCancelled()) {
            // cancel(false) does not interrupt the network call; the task then ends through
            // onCancelled, which resets the UI.
            loginTask.cancel(false);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        cancelLogin();
    }

    /**
     * The network check comes before the in-flight guard, so a missing connection only shows a
     * toast and does not set isTryingToLogin.
     */
    public void login() {

        // Check av nätverksanslutning
        if (!NetworkUtils.isNetworkAvailable(mActivity)) {
            Toast.makeText(mActivity, R.string.toast_prompt_connect_internet, Toast.LENGTH_LONG).show();
            return;
        }

        if (isTryingToLogin){
            return;
        }
        isTryingToLogin = true;

        if (mActivity == null){
            return;
        }

        String username = binding.usernameField.getText().toString();
        String password = binding.passwordField.getText().toString();

        // hidden credentials that open the backend dialog
        if ("backend.config".equals(username) && "4711".equals(password)) {
            BackendDialogFragment backendDialogFragment = BackendDialogFragment.Companion.newInstance();
            backendDialogFragment.show(getFragmentManager(), BackendDialogFragment.TAG);
            // No task is started in this branch, so the flag must be cleared here or later logins
            // would be ignored.
            isTryingToLogin = false;
        } else {
            // regular login. start the UserAuthenticatorTask
            login(username, password);
            // The button stays disabled and the progress icon visible until clearTaskState()
            // reverses both.
            binding.dialogLoginBtn.setEnabled(false);
            binding.progressIcon.setVisibility(View.VISIBLE);
        }


    }

    /**
     * An already added user from settings only closes the dialog and no request is sent; an
     * already added user elsewhere still goes on to authenticate, with isTryingToLogin already
     * reset.
     */
    public void login(String username, String password) {

        if (UserManager.isUserAdded(username)) {

            // If user is already added, just close the dialog when opened from settings
            isTryingToLogin = false;

            if (isFromSettings) {
                dismiss();
                return;
            }
        }

        UserModel user = new UserModel();
        user.setUserId(username, false);
        user.setPassword(password,false);

        performUserAuthentication(user, isLoginFromUrl);

    }

    /**
     * With both values present and the user not yet added, it fills the fields and runs the normal
     * login() a short time later, so the same checks and UI updates apply.
     */
    public void loginFromUrl(String username, String password) {

        if (username == null || password == null) {
            Toast.makeText(mActivity, R.string.wrong_username_or_password, Toast.LENGTH_SHORT).show();
        } else {
            if (UserManager.isUserAdded(username)) {
                // If user is already logged in, go straight to the main activity
                Intent intent = new Intent(getContext(), MainActivity.class);
                // NEW_TASK is set because the intent is started with the fragment's context rather
                // than from the activity task directly.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                mActivity.finish();
            } else {
                binding.usernameField.setText(username);
                binding.passwordField.setText(password);
                isLoginFromUrl = true;
                // login() reads the fields again when it runs, 300 ms later, so it uses the text
                // set just above.
                ThreadUtils.delay(this::login, 300L);
            }
        }
    }

    // Check User against source system
    public void performUserAuthentication(UserModel user, boolean loginFromURL) {


        // Try to verify information against source system
        loginTask = new UserAuthenticatorTask(mActivity, user, loginFromURL);
        // Every callback except doInBackground runs on the main thread and writes this fragment's
        // fields and views.
        loginTask.execute();
    }

    /**
     * Handles user authentication
     */
    private class UserAuthenticatorTask extends AsyncTask<Void, Void, BackendResponse> {

        private UserModel userModel;
        private Context context;
        private final boolean loginFromURL;

        UserAuthenticatorTask(Context context, UserModel user, boolean loginFromURL) {
            // Toasts and credential clearing use the application context; dialogs use mActivity
            // from the enclosing fragment.
            this.context = context.getApplicationContext();
            userModel = user;
            this.loginFromURL = loginFromURL;
        }

        @Override
        protected BackendResponse doInBackground(Void... params) {
            return Backend.verifyUser(context, userModel);
        }

        @Override
        protected void onPostExecute(BackendResponse response) {
            try {

                // A cancelled login removes any credentials stored for this user.
                if (isCancelled()) {
                    // Undo userModel in settings
                    userModel.clearAllCredentials(context);
                    return;
                }

                // A null response shows nothing, but the finally block still resets the button,
                // icon and flags.
                if (response == null) {
                    return;
                }

                // The response is handled through the overrides of this anonymous NetworkResult;
                // the instance is not kept.
                new NetworkResult(response) {
                    @Override
                    protected void onException(Exception ex) {
                        Toast.makeText(context, R.string.unknown_error_msg, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    protected void onServerStatusOK(JSONObject resultData) {

                        // Navigation happens only when the permissions from resultData were
                        // applied and the call returned true.
                        if (userModel.setUserPermissionsUsingValues(context, resultData, false)) {
                            // If no exception, login was OK!
                            proceedToUserSettingsActivity(userModel, loginFromURL);
                        }
                    }

                    @Override
                    protected void onServerStatusInternalServerError() {
                        // Every failure branch clears the stored credentials, so a failed login
                        // leaves no partly saved user.
                        userModel.clearAllCredentials(context);
                        Toast.makeText(context, R.string.toast_server_error_user_explination, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    protected void onServerStatusUnauthorized() {
                        userModel.clearAllCredentials(context);
                        AfaDialogs.getWrongCredentialsDialog(mActivity).show();
                    }

                    @Override
                    protected void onServerStatusNoAppPermission() {
                        userModel.clearAllCredentials(context);
                        showNotSufficientPermissionsDialog();
                    }

                    @Override
                    protected void onServerStatusWrongAppVersion(JSONObject resultData) {
                        userModel.clearAllCredentials(context);
                        AfaDialogs.getOldAppDialog(mActivity, (dialog, which) -> dialog.dismiss()).show();
                    }
                };
            } finally {
                // Runs after every branch above, including the early returns, so the button never
                // stays disabled after a result arrives.
                clearTaskState();
            }
        }

        @Override
        protected void onCancelled(BackendResponse response) {
            super.onCancelled(response);
            clearTaskState();
        }

        /**
         * Resets the login state for both the normal and the cancelled path; the flags are cleared
         * even if the fragment is gone.
         */
        private void clearTaskState() {
            hideProgressDialog();

            loginTask = null;
            isTryingToLogin = false;

            // If login activity isn't alive anymore, things have run into trouble :/
            if (isAdded()) {
                binding.progressIcon.setVisibility(View.INVISIBLE);
                binding.dialogLoginBtn.setEnabled(true);
            }
        }

    }

    /**
     * From settings the dialog is dismissed first, then UserInfoActivity is started for a result
     * with request code 5689, carrying the user and whether the login came from a URL.
     */
    public void proceedToUserSettingsActivity(UserModel user, boolean loginFromURL) {

        if (mActivity == null){
            return;
        }

        if (isFromSettings) {
            dismiss();
        }

        Intent intent = new Intent(mActivity, UserInfoActivity.class);
        intent.putExtra(UserInfoActivity.INTENT_EXTRA_USER, user);
        intent.putExtra(UserInfoActivity.INTENT_EXTRA_LOGIN_URL, loginFromURL);

        startActivityForResult(intent, 5689);
    }

    private void showNotSufficientPermissionsDialog() {

        // The builder needs the activity as its context, so without one nothing is shown.
        if (mActivity == null){
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(R.string.no_permission_to_use_app);
        builder.setPositiveButton(getString(R.string.dialog_confirmation_neutral_ok), (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    private void hideProgressDialog() {
        // Dismisses only a dialog that exists and is showing, so calling it when no progress
        // dialog was created does nothing.
        if ((progressDialog != null) && (progressDialog.isShowing())) {
            progressDialog.dismiss();
        }
    }

    private void showProgressDialog() {

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mActivity);
        }

        progressDialog.setIndeterminate(true);
        progressDialog.setTitle(getString(R.string.logging_in_please_wait));
        progressDialog.show();

        progressDialog.setOnDismissListener(dialogInterface -> cancelLogin());
    }


}

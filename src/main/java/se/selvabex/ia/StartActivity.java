/*
 * Routes the user at launch and on every resume. onCreate sets the layout, builds one login dialog
 * fragment and may show a permission error. onResume then reads the launching intent: credentials
 * in a URL start a URL login, an add-account flag stops the flow, and otherwise the stored users
 * are checked. Paths that find a known or authenticated user open MainActivity and finish this
 * activity; the others show the login dialog.
 */
package se.selvabex.ia;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

import se.selvabex.ia.constants.FlurryFields;
import se.selvabex.ia.databinding.ActivityStartBinding;
import se.selvabex.ia.user.SharedPreferencesWrapper;
import se.selvabex.ia.user.UserManager;
import se.selvabex.ia.user.UserModel;

public class StartActivity extends AppCompatActivity {

    /**
     * Result code; receiving it in onActivityResult finishes this activity, whatever the request
     * was.
     */
    public static final int MAYBE_QUIT_APP = 5689;
    /**
     * Boolean extra read in onCreate; when true, the permission error dialog is shown.
     */
    public final static String INTENT_NOT_SUFFICIENT_PERMISSIONS = "INTENT_NOT_SUFFICIENT_PERMISSIONS";
    /**
     * Query parameter names read by loginUsingCredentialsFromURL; an absent parameter yields null,
     * which is passed on unchanged.
     */
    public final static String LOGIN_BY_URL_PARAM_USER_ID = "userid";
    public final static String LOGIN_BY_URL_PARAM_USER_PW = "userpwd";

    /**
     * Boolean extra; when true, onResume skips both the login dialog and the stored-user checks.
     */
    public static final String INTENT_ADD_ACCOUNT = "INTENT_ADD_ACCOUNT";

    /**
     * One instance per activity, reused on every resume, so isAdded tells whether it is already
     * showing.
     */
    private LoginDialogFragment loginDialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityStartBinding binding = ActivityStartBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setContentView(view);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        loginDialogFragment = LoginDialogFragment.newInstance(false);

        if (getIntent() != null) {
            boolean createErrorDialog = getIntent().getBooleanExtra(INTENT_NOT_SUFFICIENT_PERMISSIONS, false);
            if (createErrorDialog) {
                showNotSufficientPermissionsDialog();
            }
        }
    }

    private void showNotSufficientPermissionsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.no_permission_to_use_app);
        builder.setPositiveButton(getString(R.string.dialog_confirmation_neutral_ok),
                (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    public boolean isNetworkAvailable() {
        // Any non-null active network counts; its connected state is not checked.
        return ((ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        FlurryAgent.logEvent(FlurryFields.flurry_event_start_view_shown);

        boolean showLoginDialog = true;
        if (isActivityStartedByURLIntent()) {
            showLoginDialog = false;
            loginUsingCredentialsFromURL(getIntent().getData());
        }

        if (isActivityStartedByAddAccount()) {
            showLoginDialog = false;
        }


        if (showLoginDialog) {
            // Two ways to let the user initially log in to the app:
            // 1. User is prompted to fill in their username and password when user has not
            // previously been authenticated (when this activity is started).
            // 2. The app is opened from a URL carrying a userId and a password, and then
            // tries to log in using the provided credentials.
            if (SharedPreferencesWrapper.hasOldUser(this)) {
                SharedPreferencesWrapper.migrateOldUser(this);
            }

            boolean needsLogin = true;
            if (UserManager.isUserAuthenticated()) {
                Intent i = new Intent(getBaseContext(), MainActivity.class);
                // finish() removes this screen, so going back from MainActivity does not return
                // here.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                finish();
                needsLogin = false;
            }
            else {
                ArrayList<UserModel> users = UserManager.getUsers();
                // Users are stored but none is authenticated: credentials are wiped and needsLogin
                // stays true, which leads to the dialog.
                if (users.size() > 0) {
                    // Something is wrong here, we have a list of users but there is no authenticated user
                    // Clear out all of our stored credentials,,
                    UserManager.clearAllCredentials(this);
                    // then let user authenticate (needsLogin == true)
                }
            }


            if (needsLogin) {
                // Handle option 1 (login credentials).
                showLoginDialog();
            }
        }
    }

    private boolean isActivityStartedByURLIntent() {
        boolean result = false;
        Intent launchIntent = getIntent();
        Uri uri = launchIntent.getData();
        if (uri != null) {
            String scheme = uri.getScheme();
            String host = uri.getHost();
            // || binds looser than &&, so the custom scheme matches with any host, while http or
            // https must also have the listed host; https with another host gives false.
            if (scheme.equals("afa-ia")
                    || (scheme.equals("http") || scheme.equals("https")) && host.equals("insurance-app.example")) {
                result = true;
            }
        }
        return result;
    }

    private boolean isActivityStartedByAddAccount() {
        Intent launchIntent = getIntent();
        return launchIntent.getBooleanExtra(INTENT_ADD_ACCOUNT, false);
    }

    private void loginUsingCredentialsFromURL(Uri data) {

        // Without a network only a toast appears; onResume has already skipped the dialog, so no
        // login prompt shows on this resume.
        if (!isNetworkAvailable()) {
            Toast.makeText(getBaseContext(), R.string.toast_prompt_connect_internet, Toast.LENGTH_LONG).show();
        } else {
            String userID = data.getQueryParameter(LOGIN_BY_URL_PARAM_USER_ID);
            String userPW = data.getQueryParameter(LOGIN_BY_URL_PARAM_USER_PW);
            // An already added account opens MainActivity directly, and the URL password goes
            // unused.
            if (UserManager.isUserAdded(userID)) {
                Intent i = new Intent(getBaseContext(), MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                finish();
            } else {
                // showLoginDialog runs the show transaction synchronously, so the fragment is
                // attached before it gets the credentials.
                showLoginDialog();
                loginDialogFragment.loginFromUrl(userID, userPW);
            }
        }
    }

    private void showLoginDialog() {
        // Prevents adding the same fragment twice across resumes; executePendingTransactions makes
        // isAdded true at once for the next call.
        if (!loginDialogFragment.isAdded()) {
            loginDialogFragment.show(getSupportFragmentManager(), LoginDialogFragment.TAG);
            getSupportFragmentManager().executePendingTransactions();
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is ignored; super still runs after finish.
        if (resultCode == MAYBE_QUIT_APP) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}

package se.selvabex.ia;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;

import se.selvabex.ia.constants.FlurryFields;
import se.selvabex.ia.user.SharedPreferencesWrapper;
import se.selvabex.ia.user.UserManager;
import se.selvabex.ia.user.UserModel;
import se.selvabex.ia.utils.FlurryUtils;

public class UserInfoActivity extends SettingsActivity {

    public static final String INTENT_EXTRA_USER = "INTENT_EXTRA_USER";
    public static final String INTENT_EXTRA_LOGIN_URL = "INTENT_EXTRA_LOGIN_URL";

    private UserModel userModel;
    boolean hasPreviousUsers = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        userModel = getIntent().getParcelableExtra(INTENT_EXTRA_USER);
        boolean isLoginWithURL = getIntent().getBooleanExtra(INTENT_EXTRA_LOGIN_URL, false);

        ArrayList<UserModel> users = UserManager.getUsers();
        if (users.size() == 0) {
            // This means we're in the middle of adding a first user. In this case, let's try and fill
            // name and email fields with data that should be in storage already.
            FlurryUtils.logEvent(isLoginWithURL ? FlurryFields.LOGIN_URL : FlurryFields.LOGIN_CREDENTIALS,
                    FlurryFields.flurry_parameter_account_name, userModel.getUserId());
            String existingName = SharedPreferencesWrapper.getLastNameForUserId(this, userModel.getUserId());
            String existingEmail = SharedPreferencesWrapper.getLastEmailForUserId(this, userModel.getUserId());
            if (!TextUtils.isEmpty(existingName) && !TextUtils.isEmpty(existingEmail)) {
                userModel.setName(existingName, false);
                userModel.setEmail(existingEmail, false);
            }
        }
        else if (users.size() >= 1) {
            FlurryUtils.logEvent(isLoginWithURL ? FlurryFields.ADD_ACCOUNT_URL : FlurryFields.ADD_ACCOUNT_CREDENTIALS,
                    FlurryFields.flurry_parameter_account_name, userModel.getUserId());
            // This means we're in the middle of adding another user. In this case, probably all
            // the other users have the same name and email. Thus, we can pick the first from our
            // list of users and use it to pre-populate the name and email fields.
            hasPreviousUsers = true;
            UserModel previousUser = users.get(0);
            userModel.setName(previousUser.getName(), false);
            userModel.setEmail(previousUser.getEmail(), false);
        }
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.clear_history).setVisible(false);
        menu.findItem(R.id.logout).setVisible(false);
        menu.findItem(R.id.add_account).setVisible(false);
        menu.findItem(R.id.eula).setVisible(false);
        menu.findItem(R.id.attributions).setVisible(false);
        menu.findItem(R.id.done).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.done) {
            if (userModel.isUserAuthenticated()) {
                userModel.save();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    protected UserModel getUserModel() {
        return userModel;
    }

    @Override
    protected ArrayList<UserModel> getUserModels() {
        ArrayList<UserModel> userModels = new ArrayList<>();
        userModels.add(getUserModel());
        return userModels;
    }

    @Override
    protected void setupUserViews() {
        super.setupUserViews();

        if (hasPreviousUsers) {
            // When user is adding another account, let's not let them change their name after automatically populating it for them.
            getUserView(getUserModel().getUserId()).setNameEnabled(false);
        }
    }

}

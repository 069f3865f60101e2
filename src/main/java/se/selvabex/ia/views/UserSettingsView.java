/*
 * A settings form view that shows one user's name, e-mail, company and employment unit and type,
 * and writes edits back to the user model and shared preferences. setUserModel must run before any
 * method that reads the model, since each update, save and click path dereferences it. Employment
 * unit and type are picked in a separate activity started for result from the hosting Activity.
 * That host must pass results to onActivityResult, which matches the request codes and refreshes
 * the labels. checkIfSubmitPossible treats a label still showing the choose prompt as not yet
 * selected.
 */
package se.selvabex.ia.views;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.regex.Pattern;

import se.selvabex.ia.AFAApplication;
import se.selvabex.ia.R;
import se.selvabex.ia.RecyclingPickerActivity;
import se.selvabex.ia.SettingsActivity;
import se.selvabex.ia.UserInfoActivity;
import se.selvabex.ia.databinding.ViewUserSettingsBinding;
import se.selvabex.ia.models.NameIDPair;
import se.selvabex.ia.models.Unit;
import se.selvabex.ia.storage.AfaContentProvider;
import se.selvabex.ia.user.Permissions;
import se.selvabex.ia.user.SharedPreferencesWrapper;
import se.selvabex.ia.user.UserManager;
import se.selvabex.ia.user.UserModel;

public class UserSettingsView extends LinearLayout {
    public static final String TAG = "SettingsActivity";

    private static final int INVALID_EMPLOYMENT_ID = -1;

    /**
     * Result codes from checkIfSubmitPossible; an invalid e-mail is reported before missing
     * fields.
     */
    public static final int VALIDATION_OK = 1;
    public static final int VALIDATION_ERROR_INVALID_EMAIL = 2;
    public static final int VALIDATION_ERROR_MISSING_FIELDS = 3;


    /**
     * Null until setUserModel is called.
     */
    private UserModel userModel;

    private ArrayList<Unit> employmentUnits;

    private ArrayList<NameIDPair> employmentTypes;


    /**
     * Request codes sent with startActivityForResult and matched again in onActivityResult, so the
     * two values must stay distinct.
     */
    protected static final int EMPLOYMENT_UNIT_SELECTOR = 1234;
    protected static final int EMPLOYMENT_TYPE_SELECTOR = 1235;

    private ViewUserSettingsBinding binding;

    /**
     * Every constructor ends in init, so the binding and click listeners exist however the view is
     * created.
     */
    public UserSettingsView(Context context) {
        super(context);
        init();
    }

    public UserSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UserSettingsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public UserSettingsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        final LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The two-argument inflate attaches the inflated children directly to this layout, which
        // becomes their parent.
        binding = ViewUserSettingsBinding.inflate(inflater, this);

        binding.empUnit.setOnClickListener(this::onEmpUnitButtonClicked);

        binding.empType.setOnClickListener(this::onEmpTypeButtonClicked);
        this.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * The context must be an Activity, because the click casts it to start the picker for result.
     * The chosen unit comes back through the host's onActivityResult under
     * EMPLOYMENT_UNIT_SELECTOR.
     */
    private void onEmpUnitButtonClicked(View v) {
        String title = getString(R.string.employment_unit);
        // The picker lists whatever setEmploymentUnits last stored, and receives the current user
        // id as an extra.
        Intent i = RecyclingPickerActivity.getIntentWithUnitData(getContext(), title, this.employmentUnits);
        i.putExtra("se.selvabex.ia.user_id", userModel.getUserId());
        ((Activity) getContext()).startActivityForResult(i, EMPLOYMENT_UNIT_SELECTOR);
    }

    /**
     * Same flow as the unit picker, using the list from setEmploymentTypes and
     * EMPLOYMENT_TYPE_SELECTOR.
     */
    private void onEmpTypeButtonClicked(View v) {
        String title = getString(R.string.employment_type);
        Intent i = RecyclingPickerActivity.getIntentWithArrayData(getContext(), title, this.employmentTypes);
        i.putExtra("se.selvabex.ia.user_id", userModel.getUserId());
        ((Activity) getContext()).startActivityForResult(i, EMPLOYMENT_TYPE_SELECTOR);

    }

    /**
     * Each update is passed null, so it falls back to the values stored in the new model.
     * displayUserId only changes how the company label is formatted.
     */
    public void setUserModel(UserModel model, boolean displayUserId) {
        this.userModel = model;
        updateStateForEmploymentUnit(null);
        updateStateForEmploymentType(null);
        updateStateForUserEmail(null);
        updateStateForUserName(null);
        updateStateForUserCompany(displayUserId);
    }


    /**
     * The unit and type labels are compared with the choose prompt ignoring case. For example,
     * with an empty e-mail and an empty name the result is VALIDATION_ERROR_INVALID_EMAIL, because
     * the e-mail check returns first.
     */
    public int checkIfSubmitPossible() {
        String choosePrompt = getString(R.string.choose_prompt);
        boolean validEmplUnit = !choosePrompt.equalsIgnoreCase(binding.empUnit.getText().toString());
        boolean validEmplType = !choosePrompt.equalsIgnoreCase(binding.empType.getText().toString());
        boolean emailOk = isEmailValid(binding.emailField.getText());
        if (!emailOk) {
            return UserSettingsView.VALIDATION_ERROR_INVALID_EMAIL;
        }
        if (!validEmplUnit || !validEmplType || TextUtils.isEmpty(binding.nameField.getText())) {
            return UserSettingsView.VALIDATION_ERROR_MISSING_FIELDS;
        }

        return UserSettingsView.VALIDATION_OK;
    }

    /**
     * TextUtils.isEmpty covers both null and "", so the pattern only runs on non-empty text.
     */
    boolean isEmailValid(CharSequence email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(email).matches();
        }
    }

    /**
     * The argument is not read. The stored e-mail must be non-null, since isEmpty is called on it.
     * If no device account name matches, the field stays empty.
     */
    private void updateStateForUserEmail(String value) {
        String storedEmail = getUserModel().getEmail();
        binding.emailField.setText(storedEmail);
        if (storedEmail.isEmpty()) {
            // Fall back to the first device account whose name is an e-mail address
            final Pattern p = Patterns.EMAIL_ADDRESS;
            final Account[] accounts = AccountManager.get(getContext()).getAccounts();

            for (final Account account : accounts) {
                if (p.matcher(account.name).matches()) {
                    binding.emailField.setText(account.name);
                    return;
                }
            }
        }
    }


    /**
     * An empty display name clears any label left from an earlier model.
     */
    private void updateStateForUserCompany(boolean displayUserId) {
        String companyName = getCompanyDisplayName(userModel, displayUserId);
        if (companyName.isEmpty()) {
            binding.companyName.setText("");
        } else {
            binding.companyName.setText(companyName);
        }
    }

    /**
     * The company is shown only when permissions exist and carry a non-empty name. With
     * displayUserId, the name and user id are combined through the select_company_label format
     * string. Otherwise the bare name is returned, or "" when none is present.
     */
    private String getCompanyDisplayName(UserModel userModel, boolean displayUserId) {
        String company = "";
        boolean hasPermissions = userModel.getPermissions() != null;
        if (hasPermissions && !TextUtils.isEmpty(userModel.getPermissions().getCompanyName())) {
            company = userModel.getPermissions().getCompanyName();
            if (displayUserId) {
                company = getContext().getString(R.string.select_company_label, company, userModel.getUserId());
            }
        }
        return company;
    }

    public UserModel getUserModel() {
        return userModel;
    }


    /**
     * A non-empty argument wins over the model's name, and an empty result blanks the field.
     */
    private void updateStateForUserName(String value) {
        String name = value;
        if (TextUtils.isEmpty(name)) {
            name = getUserModel().getName();
        }

        if (TextUtils.isEmpty(name)) {
            binding.nameField.setText("");
        } else {
            binding.nameField.setText(name);
        }
    }


    /**
     * A non-empty argument wins; otherwise the model's unit is used. If that is also empty, the
     * choose prompt is shown, which checkIfSubmitPossible reads as no unit selected.
     */
    private void updateStateForEmploymentUnit(String value) {
        String employmentUnit = value;
        if (TextUtils.isEmpty(employmentUnit)) {
            employmentUnit = getUserModel().getEmploymentUnit();
        }

        if (TextUtils.isEmpty(employmentUnit)) {
            binding.empUnit.setText(getString(R.string.choose_prompt));
        } else {
            binding.empUnit.setText(employmentUnit);
        }
    }

    /**
     * Resolves a string resource through this view's context.
     */
    private String getString(int resourceId) {
        return getContext().getString(resourceId);
    }

    /**
     * Same fallback as the unit label: argument, then model value, then the choose prompt.
     */
    private void updateStateForEmploymentType(String value) {
        String employmentType = value;

        if (TextUtils.isEmpty(employmentType)) {
            employmentType = getUserModel().getEmploymentType();
        }

        if (TextUtils.isEmpty(employmentType)) {
            binding.empType.setText(getString(R.string.choose_prompt));
        } else {
            binding.empType.setText(employmentType);
        }
    }

    /**
     * Marks both employment flags as accepted on the model's permissions, and does nothing when
     * the model has no permissions.
     */
    private void storeUserPermissions() {

        Permissions permissions = getUserModel().getPermissions();
        if (permissions != null) {
            permissions.setEmploymentUnitOk(true);
            permissions.setEmploymentTypeOk(true);
        }
    }

    // Clear is offered when the user has stored events
    public boolean shouldDisplayClear() {
        boolean displayClear = false;

        // Only the row count is used, so the listed columns are never read.
        String[] columns = {"_id", "userID", "eventLog", "success", "externalId"};
        String[] selectionArgs = {getUserModel().getUserId()};
        Cursor activities = getContext().getContentResolver().query(AfaContentProvider.EVENT_CONTENT_URI,
                columns, "userID LIKE ?", selectionArgs, null);
        try {
            // A null cursor or zero matching rows leaves the button hidden.
            if (activities != null && activities.getCount() != 0) {
                displayClear = true;
            }

        } catch (Exception e) {
            // Any failure while counting still offers Clear.
            Log.e(AFAApplication.LOG_TAG, "Error", e);
            displayClear = true;
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (activities != null) {
                activities.close();
            }
        }
        return displayClear;
    }

    /**
     * Runs no validation, so callers check checkIfSubmitPossible first if they need it. Steps run
     * in order: set the permission flags, copy the field texts into the model, then persist the
     * name and e-mail under the user's id.
     */
    public void save() {
        storeUserPermissions();

        getUserModel().setName(binding.nameField.getText().toString());
        getUserModel().setEmail(binding.emailField.getText().toString());
        SharedPreferencesWrapper.setLastNameForUserId(getContext(), getUserModel().getUserId(),
                getUserModel().getName());
        SharedPreferencesWrapper.setLastEmailForUserId(getContext(), getUserModel().getUserId(),
                getUserModel().getEmail());
    }

    public void onActivityResult(SettingsActivity a, int requestCode, int resultCode, Intent data) {
        // Picks made from UserInfoActivity are stored without being set as the default user's
        // values.
        boolean setAsDefaultUser = !(a instanceof UserInfoActivity);

        // Cancelled or failed results are ignored. For an OK result with either code, data must be
        // non-null, because its extra is read directly.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case EMPLOYMENT_UNIT_SELECTOR: {
                    // Name and internal id are stored together, and the label is then refreshed
                    // with the name passed in, not read back from the model.
                    Unit found = data.getParcelableExtra("se.selvabex.ia.extra_result_parcelable");
                    if (found != null) {
                        getUserModel().setEmploymentUnit(found.getName(), setAsDefaultUser);
                        getUserModel().setEmploymentUnitId(found.getInternalId(), setAsDefaultUser);

                        updateStateForEmploymentUnit(found.getName());
                    }
                    break;
                }
                case EMPLOYMENT_TYPE_SELECTOR: {
                    // Same as the unit case, but the id comes from getId.
                    NameIDPair found = data.getParcelableExtra("se.selvabex.ia.extra_result_parcelable");
                    if (found != null) {
                        getUserModel().setEmploymentType(found.getName(), setAsDefaultUser);
                        getUserModel().setEmploymentTypeId(found.getId(), setAsDefaultUser);
                        updateStateForEmploymentType(found.getName());
                    }
                    break;
                }
            }

        }
    }


    /**
     * Applies the typed name to every user known to UserManager. A user's name is changed only
     * when it differs, but its preference is written either way. Each user's existing name must be
     * non-null for the equals call. Empty text changes nothing.
     */
    public void updateName() {
        String userName = binding.nameField.getText().toString();
        if (!userName.isEmpty()) {
            for (UserModel user : UserManager.getUsers()) {
                if (!user.getName().equals(userName)) {
                    user.setName(userName);
                }
                SharedPreferencesWrapper.setLastNameForUserId(getContext(), user.getUserId(), user.getName());
            }
        }
    }

    /**
     * Unlike updateName, this updates only the current model, and only when the text passes
     * isEmailValid.
     */
    public void updateEmail() {
        CharSequence email = binding.emailField.getText();
        if (isEmailValid(email)) {
            userModel.setEmail(email.toString());
            SharedPreferencesWrapper.setLastEmailForUserId(getContext(), userModel.getUserId(), userModel.getEmail());
        }
    }

    /**
     * GONE also removes the wrapper's space from the layout.
     */
    public void hideName() {
        binding.nameFieldWrapper.setVisibility(GONE);
    }

    public void setNameEnabled(boolean enabled) {
        binding.nameField.setEnabled(enabled);
    }

    /**
     * The stored list reference is what the type picker is given on the next click.
     */
    public void setEmploymentTypes(ArrayList<NameIDPair> employmentTypes) {
        this.employmentTypes = employmentTypes;
    }

    /**
     * The stored list reference is what the unit picker is given on the next click.
     */
    public void setEmploymentUnits(ArrayList<Unit> employmentUnits) {
        this.employmentUnits = employmentUnits;
    }
}

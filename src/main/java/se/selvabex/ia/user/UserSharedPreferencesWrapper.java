/*
 * Reads a user's profile, credentials and permission flags from preference keys through the
 * inherited helpers, and builds them into one UserModel. migrateIfNeeded first checks the
 * migration flag. If migration has not run, it builds the model with getUserModel, hands it to
 * UserManager.addUser, stores the flag and then removes the user keys with clear. The flag key is
 * not among the keys that clear removes, so it stays stored and keeps later calls from migrating
 * again.
 */
package se.selvabex.ia.user;

import android.content.Context;

@Deprecated
public class UserSharedPreferencesWrapper extends BaseSharedPreferencesWrapper
{
    private static final String pref_user_email = "user_email";
    private static final String pref_user_id = "user_id";
    private static final String pref_user_password = "user_password";
    private static final String pref_employment_unit = "employment_unit";
    private static final String pref_employment_unit_id = "employment_unit_id";
    private static final String pref_employment_type = "employment_type";
    private static final String pref_employment_type_id = "employment_type_id";
    private static final String pref_has_occurrence = "has_occurrence";
    private static final String pref_has_riskanalysis = "has_riskanalysis";
    private static final String pref_has_safety_observation = "has_safety_observation";
    private static final String pref_employment_unit_ok = "employment_unit_ok";
    private static final String pref_employment_type_ok = "employment_type_ok";
    private static final String pref_user_name = "user_name";
    private static final String pref_company_name = "company_name";
    private static final String pref_has_action_ok = "has_action_ok";
    private static final String pref_has_investigation_ok = "has_investigation_ok";

    /**
     * Kept out of clear on purpose, so this flag outlives the wiped user data and marks the
     * migration as done.
     */
    private static final String pref_migration_done = "migration_done";

    /**
     * Writes the id and the password under separate keys; nothing here checks that both are
     * non-empty.
     */
    private static void setAuthenticationInfo(Context c, String userId, String userPassword)
    {
        setString(c, pref_user_id, userId);
        setString(c, pref_user_password, userPassword);
    }

    /**
     * Removes the id, the password and the employment keys but leaves the name, the email and the
     * permission flags in place.
     */
    private static void clearAllCredentials(Context c)
    {
        removeKey(c, pref_user_id);
        removeKey(c, pref_user_password);
        removeKey(c, pref_employment_unit);
        removeKey(c, pref_employment_unit_id);
        removeKey(c, pref_employment_type);
        removeKey(c, pref_employment_type_id);
        // Also drops the last occurrence unit, which SharedPreferencesWrapper keeps outside this
        // class's keys.
        SharedPreferencesWrapper.removeLastOccurrenceUnit(c);
    }

    /**
     * Each argument overwrites its own key, so a later call replaces the earlier values one by one
     * and keeps none of them.
     */
    private static void saveUserPermissions(Context c, boolean hasOccurrence, boolean hasRiskAnalysis, boolean hasSafetyObservation,
                                                        boolean employmentUnitOk, boolean employmentTypeOk, String companyName)
    {
        setBoolean(c, pref_has_occurrence, hasOccurrence);
        setBoolean(c, pref_has_riskanalysis, hasRiskAnalysis);
        setBoolean(c, pref_has_safety_observation, hasSafetyObservation);
        setBoolean(c, pref_employment_unit_ok, employmentUnitOk);
        setBoolean(c, pref_employment_type_ok, employmentTypeOk);
        setString(c, pref_company_name, companyName);
    }

    /**
     * Any flag that is absent reads as false, and an absent company name reads as null. The last
     * two Permissions arguments are always passed as true and are never read from storage.
     */
    private static Permissions getUserPermissions(Context c)
    {
        return new Permissions(getBoolean(c, pref_has_occurrence, false),
                getBoolean(c, pref_has_riskanalysis, false),
                getBoolean(c, pref_has_safety_observation, false),
                getBoolean(c, pref_employment_unit_ok, false),
                getBoolean(c, pref_employment_type_ok, false),
                getString(c, pref_company_name, null),
                getBoolean(c, pref_has_action_ok, false),
                getBoolean(c, pref_has_investigation_ok, false),
                true,
                true);
    }

    /**
     * Removes the same six keys that saveUserPermissions writes.
     */
    private static void clearUserPermissions(Context c)
    {
        removeKey(c, pref_has_occurrence);
        removeKey(c, pref_has_riskanalysis);
        removeKey(c, pref_has_safety_observation);
        removeKey(c, pref_employment_unit_ok);
        removeKey(c, pref_employment_type_ok);
        removeKey(c, pref_company_name);
    }

    private static String getUserName(Context context)
    {
        return getString(context, pref_user_name, "");
    }
    private static String getUserEmail(Context context)
    {
        return getString(context, pref_user_email, "");
    }
    private static String getUserEmploymentUnit(Context context)
    {
        return getString(context, pref_employment_unit, "");
    }
    /**
     * A missing id comes back as the base class's INT_VALUE_NOT_SET instead of 0, so callers must
     * compare with that constant.
     */
    private static int getUserEmploymentUnitID(Context context)
    {
        return getInt(context, pref_employment_unit_id, INT_VALUE_NOT_SET);
    }

    private static String getUserEmploymentType(Context context)
    {
        return getString(context, pref_employment_type, "");
    }
    private static int getUserEmploymentTypeID(Context context)
    {
        return getInt(context, pref_employment_type_id, INT_VALUE_NOT_SET);
    }

    private static String getUserId(Context context)
    {
        return getString(context, pref_user_id, "");
    }
    private static String getUserPassword(Context context)
    {
        return getString(context, pref_user_password, "");
    }

    /**
     * Never returns null. On a device with nothing stored, the text fields are empty strings, both
     * ids are INT_VALUE_NOT_SET and every permission flag is false.
     */
    public static UserModel getUserModel(Context context)
    {
        UserModel user = new UserModel();
        user.setName(getUserName(context));
        user.setEmail(getUserEmail(context));
        user.setEmploymentUnit(getUserEmploymentUnit(context));
        user.setEmploymentUnitId(getUserEmploymentUnitID(context));
        user.setEmploymentType(getUserEmploymentType(context));
        user.setEmploymentTypeId(getUserEmploymentTypeID(context));
        user.setUserId(getUserId(context));
        user.setPassword(getUserPassword(context));
        user.setPermissions(getUserPermissions(context));
        return user;
    }

    /**
     * Removes every user and permission key this class defines except pref_migration_done.
     */
    public static void clear(Context context){
        removeKey(context, pref_user_name);
        removeKey(context, pref_user_email);
        removeKey(context, pref_user_id);
        removeKey(context, pref_user_password);
        removeKey(context, pref_employment_unit);
        removeKey(context, pref_employment_unit_id);
        removeKey(context, pref_employment_type);
        removeKey(context, pref_employment_type_id);
        removeKey(context, pref_has_occurrence);
        removeKey(context, pref_has_riskanalysis);
        removeKey(context, pref_has_safety_observation);
        removeKey(context, pref_employment_unit_ok);
        removeKey(context, pref_employment_type_ok);
        removeKey(context, pref_company_name);
        removeKey(context, pref_has_action_ok);
        removeKey(context, pref_has_investigation_ok);
    }

    /**
     * These are instance methods, even though all of their state lives in preferences, so callers
     * need an instance of the wrapper.
     */
    public boolean isMigrationDone(Context context){
        return getBoolean(context, pref_migration_done, false);
    }

    public void setMigrationDone(Context context, boolean migrationDone){
        setBoolean(context, pref_migration_done, migrationDone);
    }

    /**
     * The flag is set before clear runs, and only after addUser returns. If addUser throws, the
     * flag stays false and the keys remain, so the next call tries the migration again.
     */
    public void migrateIfNeeded(Context context){
        if(!isMigrationDone(context)){
            UserModel user = getUserModel(context);
            UserManager.addUser(user);
            setMigrationDone(context, true);
            clear(context);
        }
    }
}

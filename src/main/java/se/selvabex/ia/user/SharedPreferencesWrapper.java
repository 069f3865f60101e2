/*
 * Stores per-app settings in shared preferences through the static getters and setters of
 * BaseSharedPreferencesWrapper: the backend base URL, the last occurrence unit, map type,
 * checklist id, per-user name and email, read news ids and the notification-dialog flag. It also
 * reads user data kept under the older flat keys. hasOldUser reports whether every required old
 * key is present, and migrateOldUser turns those values into a UserModel and then resets the keys.
 * Migration saves through UserModel setters into UserManager, so UserManager.init must have run
 * before it.
 */
package se.selvabex.ia.user;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;

import java.util.Set;

import se.selvabex.ia.models.Unit;

public class SharedPreferencesWrapper extends BaseSharedPreferencesWrapper {

    private static final String PREF_SHOWN_NOTIFICATION_DIALOG = "show_notification_dialog";

    //Read news ids
    private static final String PREF_READ_NEWS_IDS = "PREF_READ_NEWS_IDS";
    private static final String PREF_LAST_CHECKLIST_ID = "last_checklist_id";

    private static final String PREF_LAST_USER_NAME = "last_user_name";
    private static final String PREF_LAST_USER_EMAIL = "last_user_email";

    private static final String PREF_MAP_TYPE_ACTIVE = "map_type_active";

    //try migrate old userdata
    private static final String pref_user_id = "user_id";
    private static final String pref_user_password = "user_password";
    private static final String pref_user_name = "user_name";
    private static final String pref_user_email = "user_email";
    private static final String pref_employment_unit = "employment_unit";
    private static final String pref_employment_type = "employment_type";
    private static final String pref_user_employment_type_id = "employment_type_id";
    private static final String pref_user_employment_unit_id = "employment_unit_id";
    /**
     * These old permission flags are only read by migrateOldUser; hasOldUser does not require
     * them, and a missing flag becomes false.
     */
    private static final String pref_has_occurrence = "has_occurrence";
    private static final String pref_has_riskanalysis = "has_riskanalysis";
    private static final String pref_has_safety_observation = "has_safety_observation";
    private static final String pref_employment_unit_ok = "employment_unit_ok";
    private static final String pref_employment_type_ok = "employment_type_ok";
    private static final String pref_has_action_ok = "has_action_ok";
    private static final String pref_has_investigation_ok = "has_investigation_ok";

    private static final String PREF_LAST_OCCURRENCE_COMPANY_USER_ID = "last_occurrence_company_user_id";


    private static final String PREF_LAST_OCCURRENCE_UNIT_NAME = "last_occurrence_unit_name";
    private static final String PREF_LAST_OCCURRENCE_UNIT_INTERNAL_ID = "last_occurrence_unit_internal_id";
    private static final String PREF_LAST_OCCURRENCE_UNIT_PARENT_ID = "last_occurrence_unit_parent_id";
    private static final String PREF_LAST_OCCURRENCE_UNIT_RECORDABLE = "last_occurrence_unit_recordable";

    /**
     * Returns the stored base URL, or the built-in default when setBackend has never stored one.
     */
    public static String getBackend(Context context) {
        return getString(context, "backend_base_url", "https://app.backend.example/PreventionIA/IA/api/8/");
    }

    public static void setBackend(Context context, String url) {
        setString(context, "backend_base_url", url);
    }

    /**
     * Rebuilds a Unit only when name, internal id and parent id were all stored; otherwise returns
     * null. Recordable is not checked and falls back to false.
     */
    public static Unit getLastOccurrenceUnit(Context context) {
        String name = SharedPreferencesWrapper.getString(context, PREF_LAST_OCCURRENCE_UNIT_NAME, null);
        int internalId = SharedPreferencesWrapper.getInt(context, PREF_LAST_OCCURRENCE_UNIT_INTERNAL_ID, INT_VALUE_NOT_SET);
        // The parent id uses Integer.MIN_VALUE as its unset marker rather than INT_VALUE_NOT_SET,
        // so only a stored MIN_VALUE makes it count as missing.
        int parentId = SharedPreferencesWrapper.getInt(context, PREF_LAST_OCCURRENCE_UNIT_PARENT_ID, Integer.MIN_VALUE);
        boolean recordable = SharedPreferencesWrapper.getBoolean(context, PREF_LAST_OCCURRENCE_UNIT_RECORDABLE, false);

        return (name != null && internalId != INT_VALUE_NOT_SET && parentId != Integer.MIN_VALUE) ? new Unit(internalId, parentId , name, recordable) : null;
    }

    /**
     * Writes all four unit keys together so getLastOccurrenceUnit sees a consistent unit; a null
     * unit removes the keys instead of storing partial values.
     */
    public static void setLastOccurrenceUnit(Context context, Unit unit) {
        if (unit != null) {
            SharedPreferencesWrapper.setString(context, PREF_LAST_OCCURRENCE_UNIT_NAME, unit.getName());
            SharedPreferencesWrapper.setInt(context, PREF_LAST_OCCURRENCE_UNIT_INTERNAL_ID, unit.getInternalId());
            SharedPreferencesWrapper.setInt(context, PREF_LAST_OCCURRENCE_UNIT_PARENT_ID, unit.getParentId());
            SharedPreferencesWrapper.setBoolean(context, PREF_LAST_OCCURRENCE_UNIT_RECORDABLE, unit.isRecordable());
        } else {
            removeLastOccurrenceUnit(context);
        }
    }

    public static void removeLastOccurrenceUnit(Context context) {
        removeKey(context, PREF_LAST_OCCURRENCE_UNIT_NAME);
        removeKey(context, PREF_LAST_OCCURRENCE_UNIT_INTERNAL_ID);
        removeKey(context, PREF_LAST_OCCURRENCE_UNIT_PARENT_ID);
        removeKey(context, PREF_LAST_OCCURRENCE_UNIT_RECORDABLE);
    }

    public static void setLastOccurrenceCompanyUserId(Context context, String userId) {
        setString(context, PREF_LAST_OCCURRENCE_COMPANY_USER_ID, userId);
    }

    public static String getLastOccurrenceCompanyUserId(Context context) {
        return getString(context, PREF_LAST_OCCURRENCE_COMPANY_USER_ID, null);
    }

    /**
     * Holds an int map type as used by GoogleMap; getSelectedMapType falls back to MAP_TYPE_NORMAL
     * when none is saved.
     */
    public static void setSelectedMapType(Context context, int mapType) {
        setInt(context, PREF_MAP_TYPE_ACTIVE, mapType);
    }

    public static int getSelectedMapType(Context context) {
        return getInt(context, PREF_MAP_TYPE_ACTIVE, GoogleMap.MAP_TYPE_NORMAL);
    }

    public static void setLastChecklistId(Context context, int checklistId) {
        setInt(context,PREF_LAST_CHECKLIST_ID, checklistId);
    }


    /**
     * The key is the user id, an underscore, then the suffix, so user id "42" uses
     * "42_last_user_name". Each account keeps its own value, and a null id formats as
     * "null_last_user_name".
     */
    public static void setLastNameForUserId(Context context, String userId, String employerCheckListLastUserName) {
        setString(context, String.format("%s_%s", userId, PREF_LAST_USER_NAME), employerCheckListLastUserName);
    }

    public static String getLastNameForUserId(Context context, String userId) {
        return getString(context, String.format("%s_%s", userId, PREF_LAST_USER_NAME), null);
    }


    public static void setLastEmailForUserId(Context context, String userId, String employerCheckListLastUserEmail) {
        setString(context, String.format("%s_%s", userId, PREF_LAST_USER_EMAIL), employerCheckListLastUserEmail);
    }

    public static String getLastEmailForUserId(Context context, String userId) {
        return getString(context, String.format("%s_%s", userId, PREF_LAST_USER_EMAIL), null);
    }

    /**
     * Returns null, not an empty set, when no ids were ever saved, so callers must handle null.
     */
    public static Set<String> getReadNewsIds(Context context) {
        return getStringSet(context, PREF_READ_NEWS_IDS, null);
    }

    public static void setReadNewsIds(Context context, Set<String> readNewsIds) {
        setStringSet(context, PREF_READ_NEWS_IDS, readNewsIds);
    }

    /**
     * Whether there is old user data to migrate
     */
    public static boolean hasOldUser(Context base) {
        // Migration is offered only when all six old strings and both old ints are set. Any single
        // missing value returns false here.
        if (getString(base, pref_user_id, null) == null)
            return false;

        if (getString(base, pref_user_password, null) == null)
            return false;

        if (getString(base, pref_user_name, null) == null)
            return false;

        if (getString(base, pref_user_email, null) == null)
            return false;

        if (getString(base, pref_employment_unit, null) == null)
            return false;

        if (getString(base, pref_employment_type, null) == null)
            return false;

        if (getInt(base, pref_user_employment_type_id, INT_VALUE_NOT_SET) == INT_VALUE_NOT_SET)
            return false;

        if (getInt(base, pref_user_employment_unit_id, INT_VALUE_NOT_SET) == INT_VALUE_NOT_SET)
            return false;

        return true;
    }

    /**
     * Builds the migrated user through the one-argument setters. Each setter saves through
     * UserManager.update, so the model enters the user list as soon as it stops counting as
     * cleared.
     */
    public static void migrateOldUser(Context base) {
        UserModel model = new UserModel();
        // The user id is set first because UserModel.equals compares ids. Once it is set, later
        // saves find this model in the list instead of adding another copy.
        model.setUserId(getString(base, pref_user_id, null));
        model.setPassword(getString(base, pref_user_password, null));
        model.setName(getString(base, pref_user_name, null));
        model.setEmail(getString(base, pref_user_email, null));
        model.setEmploymentType(getString(base, pref_employment_type, null));
        model.setEmploymentUnit(getString(base, pref_employment_unit, null));
        model.setEmploymentTypeId(getInt(base, pref_user_employment_type_id, INT_VALUE_NOT_SET));
        model.setEmploymentUnitId(getInt(base, pref_user_employment_unit_id, INT_VALUE_NOT_SET));

        // The company name is stored empty, and map and camera are enabled, the same values
        // setUserPermissionsUsingValues uses when those keys are absent.
        model.setPermissions(new Permissions(
                getBoolean(base, pref_has_occurrence, false),
                getBoolean(base, pref_has_riskanalysis, false),
                getBoolean(base, pref_has_safety_observation, false),
                getBoolean(base, pref_employment_unit_ok, false),
                getBoolean(base, pref_employment_type_ok, false),
                "",
                getBoolean(base, pref_has_action_ok, false),
                getBoolean(base, pref_has_investigation_ok, false),
                true,
                true));

        // Resets the keys that hasOldUser checks, so a later call returns false and the migration
        // does not run twice. The old boolean flags are left as they were.
        setString(base, pref_user_id, null);
        setString(base, pref_user_password, null);
        setString(base, pref_user_name, null);
        setString(base, pref_user_email, null);
        setString(base, pref_employment_type, null);
        setString(base, pref_employment_unit, null);
        setInt(base, pref_user_employment_type_id, INT_VALUE_NOT_SET);
        setInt(base, pref_user_employment_unit_id, INT_VALUE_NOT_SET);
    }


    public static void setHasShownNotificationPermissionDialog(Context context, boolean hasShown) {
        setBoolean(context, PREF_SHOWN_NOTIFICATION_DIALOG, hasShown);
    }

    /**
     * Defaults to false, so the dialog counts as not yet shown until
     * setHasShownNotificationPermissionDialog records it.
     */
    public static boolean getHasShownNotificationDialog(Context context) {
        return getBoolean(context, PREF_SHOWN_NOTIFICATION_DIALOG, false);
    }
}

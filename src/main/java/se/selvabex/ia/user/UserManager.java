/*
 * Keeps the list of signed-in users in memory and mirrors it as a JSON array in a private
 * preferences file. init loads that list once into a static instance, and every static method
 * reads or changes instance.userModels, so init must run first. UserModel setters call save, which
 * reaches update here; update adds, refreshes or removes the model and then rewrites the whole
 * list. The permission helpers turn the PERMISSION_* codes into Permissions flags to answer
 * questions across all users, such as whether another account or company exists.
 */
package se.selvabex.ia.user;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.selvabex.ia.network.Backend;
import se.selvabex.ia.storage.EventLog;
import se.selvabex.ia.utils.GsonSingleton;

import timber.log.Timber;

/**
 * Handles the login state and users
 */
public class UserManager {

    /**
     * Key inside the "user_manager" preferences file under which the JSON array of users is kept.
     */
    private static final String USERS_KEY = "users_key";
    private static final String PREFERENCES_USER_MANAGER = "user_manager";


    /**
     * Codes taken by hasPermission. Checklist maps to the risk analysis flag.
     */
    public static final int PERMISSION_OCCURRENCE = 0;
    public static final int PERMISSION_CHECKLIST = 1;
    public static final int PERMISSION_SAFETY_OBSERVATION = 2;

    private Context context;
    /**
     * The in-memory copy of the stored users. Every change is followed by save, so storage matches
     * this list.
     */
    private ArrayList<UserModel> userModels;

    private static UserManager instance;

    public UserManager(Context context) {
        this.context = context;
        userModels = readUserModelsFromStorage();
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFERENCES_USER_MANAGER, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferencesEditor() {
        return getPreferences().edit();
    }

    /**
     * Replaces the static instance and reloads users from storage. Only an Application context is
     * accepted, so the instance cannot hold on to an activity.
     */
    public static void init(Context context) {
        if (!(context instanceof Application)) {
            throw new IllegalArgumentException("Supplied context must be a application context");
        }
        instance = new UserManager(context);
    }


    /**
     * Gson returns null when no JSON has been stored yet, so a first run yields an empty list
     * rather than null.
     */
    private ArrayList<UserModel> readUserModelsFromStorage() {
        SharedPreferences sharedPreferences = getPreferences();
        String json = sharedPreferences.getString(USERS_KEY, null);

        ArrayList<UserModel> storedUserModels = GsonSingleton.getInstance().fromJson(json, new TypeToken<ArrayList<UserModel>>() {}.getType());

        if (storedUserModels == null){
            storedUserModels = new ArrayList<>();
        }

        return storedUserModels;
    }

    /**
     * Returns the live list, not a copy, so changes made by callers affect the manager's state
     * directly.
     */
    public static ArrayList<UserModel> getUsers() {
        return instance.userModels;
    }

    public static List<UserModel> getUsersWithPermission(int permission) {
        List<UserModel> users = new ArrayList<>();

        for (UserModel model : instance.userModels) {
            if (hasPermission(permission, model)) {
                users.add(model);
            }
        }

        return users;
    }

    /**
     * Same filter as getUsersWithPermission, but any user whose id equals userId is left out.
     */
    public static List<UserModel> getOtherUsersWithPermission(int permission, String userId) {
        List<UserModel> users = new ArrayList<>();

        for (UserModel model : instance.userModels) {
            if (hasPermission(permission, model) && !model.getUserId().equals(userId)) {
                users.add(model);
            }
        }

        return users;
    }

    /**
     * commit writes synchronously, so the JSON is on disk when save returns.
     */
    private void save() {
        Timber.d("Calling save() in UserManager on userModels with size %s.", userModels.size());
        String json = GsonSingleton.getInstance().toJson(userModels);
        getPreferencesEditor().putString(USERS_KEY, json).commit();
    }

    /**
     * True if at least one stored user passes UserModel.isUserAuthenticated.
     */
    public static boolean isUserAuthenticated() {
        for (UserModel model : UserManager.getUsers()) {
            if (model.isUserAuthenticated()) {
                return true;
            }
        }
        return false;
    }


    public static boolean hasOccurrence() {
        for (UserModel model : UserManager.getUsers()) {
            if (model.getPermissions() != null && model.getPermissions().hasOccurrence()) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasRiskAnalysis() {
        for (UserModel model : UserManager.getUsers()) {
            if (model.getPermissions() != null && model.getPermissions().hasRiskAnalysis()) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasSafetyObservation() {
        for (UserModel model : UserManager.getUsers()) {
            if (model.getPermissions() != null && model.getPermissions().hasSafetyObservation()) {
                return true;
            }
        }
        return false;
    }



    public static UserModel getUserModelWithId(String userIdToCompareTo) {
        for (UserModel userModel : UserManager.getUsers()) {
            if (userModel.getUserId().equals(userIdToCompareTo)) {
                return userModel;
            }
        }
        return null;
    }

    public static ArrayList<String> getUserIds() {
        ArrayList<String> userIds = new ArrayList<>();
        for (UserModel model : UserManager.getUsers()) {
            userIds.add(model.getUserId());
        }
        return userIds;
    }

    /**
     * Builds a comma-separated list of quoted ids. The ids abc and o'k give " 'abc' , 'o''k' ",
     * and no users give an empty string.
     */
    public static String getUsersSelection() {
        ArrayList<String> quotedUserIds = new ArrayList<>();
        for (UserModel model : UserManager.getUsers()) {
            // Quotes in the id are doubled so the SQL literal stays intact
            quotedUserIds.add(" '" + String.valueOf(model.getUserId()).replace("'", "''") + "' ");
        }
        return TextUtils.join(",", quotedUserIds);
    }

    public static boolean isLoggedInUsingMultitpleAccounts() {
        return getUsers().size() > 1;
    }

    /**
     * The loop runs over a copy because each cleared model saves through update, which removes it
     * from instance.userModels. Iterating the live list would change it mid-loop. Device-token
     * unregistering runs asynchronously, and its errors are only logged.
     */
    public static synchronized void clearAllCredentials(Context context) {
        // Unsubscribe device token
        ArrayList<UserModel> users = new ArrayList<>(getUsers());
        Backend.unregisterDeviceToken(context, users)
                .subscribe(response -> {
                }, Timber::e);

        for (UserModel userModel : users) {
            userModel.clearAllCredentials(context);
        }

        // Starts from a fresh empty list and persists it, dropping any entries left after the
        // per-user clears.
        instance.userModels = new ArrayList<>();
        instance.save();
    }

    /**
     * After the async unregister, clearing the model's credentials makes it count as cleared, so
     * its own save removes it from the list through update.
     */
    public static synchronized void deleteUser(Context context, UserModel userModel) {
        Backend.unregisterDeviceToken(context, Collections.singletonList(userModel))
                .subscribe(response -> {
                }, Timber::e);

        userModel.clearAllCredentials(context);
    }

    /**
     * contains uses UserModel.equals, which compares user ids. A second model with an existing id
     * is not added, and the call returns false.
     */
    public static boolean addUser(UserModel user) {
        if(!instance.userModels.contains(user)) {
            instance.userModels.add(user);
            instance.save();
            return true;
        }

        return false;
    }

    /**
     * Three cases: a cleared model is removed; a new id is added, and addUser saves it; a known id
     * copies its fields into the stored entry. The stored entry may be this same object, and the
     * list is saved afterwards.
     */
    public static void update(UserModel userModel) {
        if (userModel.isCleared()) {
            instance.userModels.remove(userModel);
            instance.save();

        } else if (!UserManager.addUser(userModel)) {
            // indexOf also matches on user id, so the stored entry is found even when a different
            // object with the same id is passed.
            int index = UserManager.getUsers().indexOf(userModel);
            UserManager.getUsers().get(index).update(userModel);
            instance.save();
        }
    }

    public static boolean hasUserWithPermission(int permission) {
        for (UserModel userModel : UserManager.getUsers()) {
            if (UserManager.hasPermission(permission, userModel)) {
                return true;
            }
        }

        return false;
    }

    public static boolean hasOtherUserWithPermission(int permission, @NonNull UserModel userModel) {
        return hasOtherUserWithPermission(permission, userModel.getUserId());
    }

    public static boolean hasOtherUserWithPermission(int permission, String userId) {
        for (UserModel userModel : UserManager.getUsers()) {
            if (!userModel.getUserId().equals(userId) && UserManager.hasPermission(permission, userModel)) {
                return true;
            }
        }

        return false;
    }

    /**
     * True when some other user that has permissions names a different company than this user.
     * Users without permissions are skipped, and a null user or null permissions gives false.
     */
    public static boolean hasOtherUserCompany(@Nullable UserModel userModel) {
        if (userModel == null) {
            return false;
        }

        Permissions permissions = userModel.getPermissions();

        if(permissions != null) {

            String userModelCompany = permissions.getCompanyName();

            for (UserModel tempUserModel : UserManager.getUsers()) {

                if(tempUserModel.equals(userModel) || tempUserModel.getPermissions() == null) {
                    continue;
                }

                String tempUserModelCompanyName = tempUserModel.getPermissions().getCompanyName();
                if (!userModelCompany.equals(tempUserModelCompanyName)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Occurrence logs are checked against the occurrence permission and all other logs against
     * safety observation. An unknown user id gives false.
     */
    public static boolean shouldShowCopy(EventLog eventLog) {
        int permission = eventLog.isOccurrence() ? PERMISSION_OCCURRENCE : PERMISSION_SAFETY_OBSERVATION;
        UserModel userModel = UserManager.getUserModelWithId(eventLog.getUserId());

        return userModel != null && shouldShowCopy(permission, userModel);
    }

    /**
     * A copy is offered only when another account has the same permission and at least one other
     * account belongs to a different company.
     */
    public static boolean shouldShowCopy(int permission, @NonNull UserModel userModel) {
        return hasOtherUserWithPermission(permission, userModel) && hasOtherUserCompany(userModel);
    }

    /**
     * Null permissions or an unknown permission code give false.
     */
    public static boolean hasPermission(int permission, UserModel model) {
        if (model.getPermissions() != null) {
            if (permission == UserManager.PERMISSION_OCCURRENCE) {
                return model.getPermissions().hasOccurrence();
            } else if (permission == UserManager.PERMISSION_CHECKLIST) {
                return model.getPermissions().hasRiskAnalysis();
            } else if (permission == UserManager.PERMISSION_SAFETY_OBSERVATION) {
                return model.getPermissions().hasSafetyObservation();
            }
        }
        return false;
    }

    public static boolean isUserAdded(UserModel userModel) {
        return getUsers().contains(userModel);
    }

    public static boolean isUserAdded(String userId) {
        for (UserModel userModel : UserManager.getUsers()) {
            if (userModel.getUserId().equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Without a user or permissions the map counts as enabled; isCameraEnabledForCompany below
     * applies the same default.
     */
    public static boolean isMapEnabledForCompany(@Nullable UserModel userModel) {
        if(userModel != null && userModel.getPermissions() != null) {
            return userModel.getPermissions().isMapEnabledForCompany();
        }
        return true;
    }

    public static boolean isCameraEnabledForCompany(@Nullable UserModel userModel) {
        if(userModel != null && userModel.getPermissions() != null) {
            return userModel.getPermissions().isCameraEnabledForCompany();
        }
        return true;
    }
}

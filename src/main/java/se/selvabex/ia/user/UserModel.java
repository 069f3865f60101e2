/*
 * Represents one signed-in account: id, password, profile fields and the Permissions object parsed
 * from the user API response. Each setter, unless passed shouldSave false, calls save, which hands
 * the model to UserManager.update to add it, copy it into the stored entry or remove it once
 * isCleared holds. Equality depends only on the user id, and UserManager's list lookups rely on
 * that. The model can be sent between components as a Parcelable, with field order fixed by
 * writeToParcel and the Parcel constructor.
 */
package se.selvabex.ia.user;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A model class that contains information about users signed in in the app
 */
public class UserModel implements Parcelable {

    private Permissions permissions;

    private String userId;

    private String password;

    /**
     * A new model starts with an empty name and email rather than null. clearAllCredentials later
     * sets both to null.
     */
    private String name = "";

    private String email = "";

    private String employmentUnit;

    /**
     * -1 marks an unset id; clearAllCredentials writes it and isUserAuthenticated rejects it. A
     * new model starts at 0, which that check accepts.
     */
    private int employmentUnitId;

    private String employmentType;

    private int employmentTypeId;


    public static final Parcelable.Creator<UserModel> CREATOR = new Parcelable.Creator<UserModel>() {
        @Override
        public UserModel createFromParcel(Parcel in) {
            return new UserModel(in);
        }

        @Override
        public UserModel[] newArray(int size) {
            return new UserModel[size];
        }
    };

    public UserModel() {}

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or reordering a field
     * needs the same change in both places.
     */
    protected UserModel(Parcel in) {
        this.permissions = in.readParcelable(Permissions.class.getClassLoader());
        this.userId = in.readString();
        this.password = in.readString();
        this.name = in.readString();
        this.email = in.readString();
        this.employmentUnit = in.readString();
        this.employmentUnitId = in.readInt();
        this.employmentType = in.readString();
        this.employmentTypeId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.permissions, flags);
        dest.writeString(this.userId);
        dest.writeString(this.password);
        dest.writeString(this.name);
        dest.writeString(this.email);
        dest.writeString(this.employmentUnit);
        dest.writeInt(this.employmentUnitId);
        dest.writeString(this.employmentType);
        dest.writeInt(this.employmentTypeId);
    }

    /**
     * Set the permissions from the user api call
     */
    public boolean setUserPermissionsUsingValues(Context app, JSONObject root) {
        return setUserPermissionsUsingValues(app, root, true);
    }

    /**
     * Missing boolean keys become false, except the map and camera flags, which become true. For
     * example, {"HasOccurrence":true} gives occurrence only, a null company name, and map and
     * camera enabled. With saveUser false the permissions are set but not persisted until
     * something calls save.
     */
    public boolean setUserPermissionsUsingValues(Context app, JSONObject root, boolean saveUser) {
        boolean hasOccurrence;
        boolean hasRiskAnalysis;
        boolean hasSafetyObservation;
        boolean employmentUnitOK;
        boolean employmentTypeOK;
        String companyName = null;
        boolean actionOk;
        boolean investigationOk;

        boolean mapEnabledForCompany;
        boolean cameraEnabledForCompany;

        // A null response or a value of the wrong type wipes the credentials and returns false. A
        // bad response therefore leaves the user signed out, not half-updated.
        if (root == null) {
            clearAllCredentials(app);
            return false;
        }

        try {
            hasOccurrence = root.has("HasOccurrence") && root.getBoolean("HasOccurrence");
            hasRiskAnalysis = root.has("HasRiskAnalysis") && root.getBoolean("HasRiskAnalysis");
            hasSafetyObservation = root.has("HasSafetyObservation") && root.getBoolean("HasSafetyObservation");
            employmentUnitOK = root.has("EmploymentUnitOK") && root.getBoolean("EmploymentUnitOK");
            employmentTypeOK = root.has("EmploymentTypeOK") && root.getBoolean("EmploymentTypeOK");

            if (root.has("CompanyName")) companyName = root.getString("CompanyName");
            actionOk = root.has("ActionOk") && root.getBoolean("ActionOk");
            investigationOk = root.has("InvestigationOk") && root.getBoolean("InvestigationOk");

            mapEnabledForCompany = !root.has("MapEnabledForCompany") || root.getBoolean("MapEnabledForCompany");
            cameraEnabledForCompany = !root.has("CameraEnabledForCompany") || root.getBoolean("CameraEnabledForCompany");
        } catch (JSONException e) {
            clearAllCredentials(app);
            return false;
        }

        Permissions permissions = new Permissions(
                hasOccurrence,
                hasRiskAnalysis,
                hasSafetyObservation,
                employmentUnitOK,
                employmentTypeOK,
                companyName,
                actionOk,
                investigationOk,
                mapEnabledForCompany,
                cameraEnabledForCompany
        );

        this.permissions = permissions;
        if (saveUser) save();
        return true;
    }

    /**
     * Requires permissions with both employment flags true, plus a non-empty name, email, unit and
     * type, and neither id equal to -1.
     */
    public boolean isUserAuthenticated() {
        if (permissions == null || !permissions.isEmploymentUnitOk() || !permissions.isEmploymentTypeOk()) {
            return false;
        }

        if (TextUtils.isEmpty(getName())) return false;
        if (TextUtils.isEmpty(getEmail())) return false;
        if (TextUtils.isEmpty(getEmploymentUnit())) return false;
        if (getEmploymentUnitId() == -1) return false;
        if (TextUtils.isEmpty(getEmploymentType())) return false;
        return getEmploymentTypeId() != -1;
    }

    public Permissions getPermissions() {
        return permissions;
    }

    public void setPermissions(Permissions permissions) {
        this.permissions = permissions;
        save();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        setUserId(userId, true);
    }

    /**
     * Passing false lets callers set several fields and then call save once, avoiding one full
     * list write per field.
     */
    public void setUserId(String userId, boolean shouldSave) {
        this.userId = userId;
        if (shouldSave) {
            save();
        }
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        setPassword(password, true);
    }

    public void setPassword(String password, boolean shouldSave) {
        this.password = password;
        if (shouldSave) {
            save();
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        setName(name, true);
    }

    public void setName(String name, boolean shouldSave) {
        this.name = name;
        if (shouldSave) {
            save();
        }
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        setEmail(email, true);
    }

    public void setEmail(String email, boolean shouldSave) {
        this.email = email;
        if (shouldSave) {
            save();
        }
    }

    public String getEmploymentUnit() {
        return employmentUnit;
    }

    public void setEmploymentUnit(String employmentUnit) {
        setEmploymentUnit(employmentUnit, true);
    }

    public void setEmploymentUnit(String employmentUnit, boolean shouldSave) {
        this.employmentUnit = employmentUnit;
        if (shouldSave) {
            save();
        }
    }

    public int getEmploymentUnitId() {
        return employmentUnitId;
    }

    public void setEmploymentUnitId(int employmentUnitId) {
        setEmploymentUnitId(employmentUnitId, true);
    }

    public void setEmploymentUnitId(int employmentUnitId, boolean shouldSave) {
        this.employmentUnitId = employmentUnitId;
        if (shouldSave) {
            save();
        }
    }

    public String getEmploymentType() {
        return employmentType;
    }

    public void setEmploymentType(String employmentType) {
        setEmploymentType(employmentType, true);
    }

    public void setEmploymentType(String employmentType, boolean shouldSave) {
        this.employmentType = employmentType;
        if (shouldSave) {
            save();
        }
    }

    public int getEmploymentTypeId() {
        return employmentTypeId;
    }

    public void setEmploymentTypeId(int employmentTypeId) {
        setEmploymentTypeId(employmentTypeId, true);
    }

    public void setEmploymentTypeId(int employmentTypeId, boolean shouldSave) {
        this.employmentTypeId = employmentTypeId;
        if (shouldSave) {
            save();
        }
    }

    /**
     * Compares user ids only. A model without an id equals nothing, not even itself, so
     * UserManager cannot find it in its list until an id is set.
     */
    @Override
    public boolean equals(Object object) {
        if (object instanceof UserModel) {
            if (this.getUserId() != null && ((UserModel) object).getUserId() != null) {
                return this.getUserId().equals(((UserModel) object).getUserId());
            }
            return false;
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The user id is kept so UserManager.update can still find the stored entry. Once password and
     * permissions are both null, the final save makes isCleared true and the entry is removed.
     */
    public void clearAllCredentials(Context context) {
        clearUserPermissions(context);

        password = null;
        name = null;
        email = null;
        employmentUnit = null;
        employmentUnitId = -1;
        employmentType = null;
        employmentTypeId = -1;

        save();
    }

    public void clearUserPermissions(Context context) {
        permissions = null;
        save();
    }

    /**
     * Looks up an existing signed-in user by the "UserId" field. It returns null when the key is
     * missing or no stored user has that id, and never builds a new model from the JSON.
     */
    public static UserModel fromJson(JSONObject jsonPost) {
        try {
            String userId = jsonPost.getString("UserId");
            return UserManager.getUserModelWithId(userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Save model to the shared preference
     */
    public void save() {
        // Requires UserManager.init to have run, since update works on its static instance.
        UserManager.update(this);
    }

    /**
     * Copies every field from the given model. UserManager.update uses this to refresh its stored
     * entry when it holds a different object with the same id.
     */
    public void update(UserModel userModel) {
        permissions = userModel.getPermissions();
        userId = userModel.getUserId();
        employmentUnit = userModel.getEmploymentUnit();
        employmentUnitId = userModel.getEmploymentUnitId();
        employmentType = userModel.getEmploymentType();
        employmentTypeId = userModel.getEmploymentTypeId();
        password = userModel.getPassword();
        name = userModel.getName();
        email = userModel.getEmail();
    }

    /**
     * A model counts as cleared when both permissions and password are null, which is the state
     * clearAllCredentials leaves.
     */
    public boolean isCleared() {
        return this.permissions == null && this.password == null;
    }
}

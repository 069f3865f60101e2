/*
 * Holds one reported occurrence and converts it to and from the JSON object that arrives as raw
 * text or through an EventLog. The string and EventLog constructors feed initWithJSON, which also
 * accepts the same fields wrapped under an "Occurrence" key. toJSON writes them back under the
 * same key names, splitting the single date into separate "Date" and "Time" strings. Setters fill
 * the model between those two steps, and the helpers at the end turn stored ids into Unit and
 * NameIDPair objects, with NOT_SET (-1) marking an id that has not been chosen.
 */
package se.selvabex.ia.models;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.selvabex.ia.interfaces.JSONFormatter;
import se.selvabex.ia.storage.EventLog;
import se.selvabex.ia.storage.StorageHelper;

public class Occurrence implements JSONFormatter {
	public static final int TYPE_FATALITY_ID = 1;
    public static final int TYPE_SECURITY_OBSERVATION_ID = 13;
    /**
     * Marks type, unit and reason ids that are still unset; toJSON drops ReasonId when it equals
     * this value but still writes OccurrenceTypeId and OccurrenceUnitId as -1.
     */
    public static final int NOT_SET = -1;
	private Integer mTypeId = NOT_SET;
    private String mTypeName = "";
    private Date mDate = new Date();
    private LatLng mUserLocation;
    private Integer mUnitId = NOT_SET;
    private Integer mReasonId = NOT_SET;
    private String mReasonName = "";
    /**
     * These plain booleans default to false and are written to the JSON on every call, unlike the
     * nullable Boolean fields below, which are left out while null.
     */
    private boolean isInvestigationOk;
    private boolean isActionOk;
    private String mCourseOfEvents;
    private ArrayList<Uri> mAttachments = new ArrayList<>();
    /**
     * Null here means not answered, so toJSON leaves the key out, and initWithJSON assigns the
     * field only when the key is present.
     */
    private Boolean mIsSafeBehaviour = null;
    private Boolean mIsEmployee = null;
    private String mName = null;
    private String mContactPerson = null;
    private String mCause = null;
    private String mProposedAction = null;
    private String mInvestigation = null;
    private String mAction = null;
    private Integer mEmploymentUnitId = null;
    private Integer mEmploymentTypeId = null;
    private String mEmail = null;
    private Integer mCategoryTypeId = null;

	/**
	 * Each instance has its own pair of formatters; together the date pattern and the 24-hour time
	 * pattern carry one Date as two strings, and the fixed English locale keeps the output
	 * independent of the device locale.
	 */
	SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
	SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

	
	public Occurrence() {
		super();		
	}
	
	/**
	 * Any parse failure, including malformed text, is printed and swallowed, so the object keeps
	 * its defaults plus whatever fields were read before the failure.
	 */
	public Occurrence(String rawJson) {
		super();
		try {
            initWithJSON(new JSONObject(rawJson));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Delegates to the string constructor with the JSON text held by the event log entry.
	 */
	public Occurrence(EventLog eventLog) {
        this(eventLog.getEventJson());
	}

    /**
     * Builds a fresh object on each call and omits nullable fields while they are null, so the
     * output carries only the fields that have been filled in.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject mainDict = new JSONObject();

        if (mTypeId != null) {
            mainDict.put("OccurrenceTypeId", mTypeId);

            if(!TextUtils.isEmpty(mTypeName)) {
                mainDict.put("OccurrenceTypeName", mTypeName);
            }
        }

        // Both keys come from the same mDate; a time of 14:05 gives "Time" "14:05" and the day in
        // yyyy-MM-dd form, and initWithJSON joins the two again.
        if (mDate != null) {
            mainDict.put("Date", formatDate.format(mDate));
        }

        if (mDate != null) {
            mainDict.put("Time", formatTime.format(mDate));
        }

        if (mUserLocation != null) {
            mainDict.put("PositionLat", mUserLocation.latitude);
            mainDict.put("PositionLong", mUserLocation.longitude);
        }
        else {
            // Explicit JSON nulls are written instead of dropping the keys; initWithJSON treats a
            // null coordinate like a missing one and leaves the location unchanged.
            mainDict.put("PositionLat",JSONObject.NULL);
            mainDict.put("PositionLong", JSONObject.NULL);
        }

        if (mUnitId != null) {
            mainDict.put("OccurrenceUnitId", mUnitId);
        }

        // A reason is sent only once one has been chosen, and clearReason resets the id to NOT_SET
        // so it disappears from the output; the name is added only when it is non-empty.
        if (mReasonId != null && mReasonId != NOT_SET) {
            mainDict.put("ReasonId", mReasonId);
            if(!TextUtils.isEmpty(mReasonName)) {
                mainDict.put("ReasonName", mReasonName);
            }
        }

        mainDict.put("InvestigationOk", isInvestigationOk);
        mainDict.put("ActionOk", isActionOk);

        if (mCourseOfEvents != null) {
            mainDict.put("CourseOfEvents", mCourseOfEvents);
        }

        // Each attachment becomes an object whose "Name" is the Uri's string form; an empty list
        // produces no "Attachments" key at all.
        if(mAttachments != null && mAttachments.size()>0) {
            JSONArray attachmentsArray = new JSONArray();
            for (Uri attachment : mAttachments) {
                JSONObject objectUri = new JSONObject();
                objectUri.put("Name", attachment.toString());
                attachmentsArray.put(objectUri);
            }
            mainDict.put("Attachments", attachmentsArray);
        }

        if (mIsSafeBehaviour != null) {
            mainDict.put("IsSafeBehaviour", mIsSafeBehaviour);
        }

        if (mIsEmployee != null) {
            mainDict.put("IsEmployee", mIsEmployee);
        }

        if (mName != null) {
            mainDict.put("Name", mName);
        }

        if (mContactPerson != null) {
            mainDict.put("ContactPerson", mContactPerson);
        }

        if (mCause != null) {
            mainDict.put("InvolvedsOpinionOnTheCause", mCause);
        }

        if (mProposedAction != null) {
            mainDict.put("InvolvedsProposalOrActionPerformed", mProposedAction);
        }

        if (mInvestigation != null) {
            mainDict.put("Investigation", mInvestigation);
        }

        if (mAction != null) {
            mainDict.put("Action", mAction);
        }

        if (mEmail != null) {
            mainDict.put("Email", mEmail);
        }

        if (mEmploymentUnitId != null) {
            mainDict.put("EmploymentUnitId", mEmploymentUnitId);
        }

        if (mEmploymentTypeId != null) {
            mainDict.put("EmploymentTypeId", mEmploymentTypeId);
        }

        if (mCategoryTypeId != null) {
            mainDict.put("CategoryTypeId", mCategoryTypeId);
        }

        return mainDict;
    }

    /**
     * Reads into this instance rather than a new one, so any field whose key is absent keeps its
     * current value and a call on a populated object merges. An outer "Occurrence" wrapper is
     * removed first, so both the bare form that toJSON writes and the wrapped form are accepted.
     */
    public void initWithJSON(JSONObject rootObject) throws JSONException {
        if (rootObject.has("Occurrence")) {
            rootObject = rootObject.getJSONObject("Occurrence");
        }

        if (rootObject.has("OccurrenceTypeId")) {
            mTypeId = rootObject.getInt("OccurrenceTypeId");

            if(rootObject.has("OccurrenceTypeName")) {
                mTypeName = rootObject.getString("OccurrenceTypeName");
            }
        }

        // The day is parsed at midnight and then given the hours and minutes from "Time", so
        // "Time" "14:05" sets 14 and 5. "Time" is read with getString, so a "Date" without a
        // "Time" throws JSONException out of this method. A ParseException on the time leaves
        // mDate at midnight of the parsed day.
        if (rootObject.has("Date")) {
            try {
                mDate = formatDate.parse(rootObject.getString("Date"));
                Date time = formatTime.parse(rootObject.getString("Time"));
                mDate.setHours(time.getHours());
                mDate.setMinutes(time.getMinutes());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Both coordinates must be present and non-null, which matches the explicit nulls toJSON
        // writes when no location is set.
        if (rootObject.has("PositionLat") && !rootObject.isNull("PositionLat")
                && rootObject.has("PositionLong") && !rootObject.isNull("PositionLong")) {
            mUserLocation = new LatLng(rootObject.getDouble("PositionLat"),
                    rootObject.getDouble("PositionLong"));
        }

        if (rootObject.has("OccurrenceUnitId")) {
            mUnitId = rootObject.getInt("OccurrenceUnitId");
        }

        if (rootObject.has("ReasonId")) {
            mReasonId = rootObject.getInt("ReasonId");

            if(rootObject.has("ReasonName")) {
                mReasonName = rootObject.getString("ReasonName");
            }
        }

        if (rootObject.has("InvestigationOk")) {
            isInvestigationOk = rootObject.getBoolean("InvestigationOk");
        }

        if (rootObject.has("ActionOk")) {
            isActionOk = rootObject.getBoolean("ActionOk");
        }

        if (rootObject.has("CourseOfEvents")) {
            mCourseOfEvents = rootObject.getString("CourseOfEvents");
        }

        // The list is replaced rather than appended to, so attachments added earlier are dropped;
        // each element must be an object with a "Name" string.
        if (rootObject.has("Attachments")) {
            JSONArray attachmentsArray = rootObject.getJSONArray("Attachments");
            mAttachments = new ArrayList<Uri>();
            for (int i=0; i < attachmentsArray.length(); i++) {
                mAttachments.add(
                        Uri.parse(attachmentsArray.getJSONObject(i).getString("Name") ) );
            }

        }

        if (rootObject.has("IsSafeBehaviour")) {
            mIsSafeBehaviour = rootObject.getBoolean("IsSafeBehaviour");
        }

        if (rootObject.has("IsEmployee")) {
            mIsEmployee = rootObject.getBoolean("IsEmployee");
        }

        if (rootObject.has("Name")) {
            mName = rootObject.getString("Name");
        }

        if (rootObject.has("ContactPerson")) {
            mContactPerson = rootObject.getString("ContactPerson");
        }

        if (rootObject.has("InvolvedsOpinionOnTheCause")) {
            mCause = rootObject.getString("InvolvedsOpinionOnTheCause");
        }

        if (rootObject.has("InvolvedsProposalOrActionPerformed")) {
            mProposedAction = rootObject.getString("InvolvedsProposalOrActionPerformed");
        }

        if (rootObject.has("Investigation")) {
            mInvestigation = rootObject.getString("Investigation");
        }

        if (rootObject.has("Action")) {
            mAction = rootObject.getString("Action");
        }

        if (rootObject.has("Email")) {
            mEmail = rootObject.getString("Email");
        }

        if (rootObject.has("EmploymentUnitId")) {
            mEmploymentUnitId = rootObject.getInt("EmploymentUnitId");
        }

        if (rootObject.has("EmploymentTypeId")) {
            mEmploymentTypeId = rootObject.getInt("EmploymentTypeId");
        }

        if (rootObject.has("CategoryTypeId")) {
            mCategoryTypeId = rootObject.getInt("CategoryTypeId");
        }
	}

	/**
	 * Returns the live list, so callers that add or remove Uris change what toJSON writes; a null
	 * list is first replaced by an empty one.
	 */
	public ArrayList<Uri> getAttachments() {
        if (mAttachments == null) {
            mAttachments = new ArrayList<Uri>();
        }
		return mAttachments;
	}

	/**
	 * Keeps the caller's list itself, so later changes to that list show up here; null becomes an
	 * empty list so the field stays non-null.
	 */
	public void setAttachments(ArrayList<Uri> attachments) {
        if (attachments == null) {
            mAttachments = new ArrayList<Uri>();
        }
        else {
            mAttachments = attachments;
        }
	}

	public void setTypeId(Integer typeId) {
		mTypeId = typeId;
	}
	
	public void setTypeName(String typeName) {
		mTypeName = typeName;
	}

	public Integer getTypeId() {
		return mTypeId;
	}

	public Date getDate() { return mDate; }

	public void setDate(Date date) {
		mDate = date;
	}

	public void setUserLocation(LatLng userLocation) {
		mUserLocation = userLocation;
	}
	
	public LatLng getUserLocation() {
		return mUserLocation;
	}

	public void setUnitId(int unitId) {
		mUnitId = unitId;
	}

	private Integer getUnitId() {
		return mUnitId;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getName() { return mName; }

    public Boolean isActionOk() { return isActionOk; }

    public Boolean isInvestigationOk() { return isInvestigationOk; }

	public void setContactPerson(String contactPerson) {
		mContactPerson = contactPerson;
	}

	public String getContactPerson() {
		return mContactPerson;
	}

	public void setCourseOfEvents(String description) {
		mCourseOfEvents = description;
	}

	public String getCourseOfEvents() {
		return mCourseOfEvents;
	}

	public void setReasonId(int reasonId) {
		mReasonId = reasonId;
	}

    private Integer getReasonId() {
		return mReasonId;
	}

	public void setReasonName(String reasonName) {
		mReasonName = reasonName;
	}

	/**
	 * Restores both reason fields to the unset state, which makes toJSON omit ReasonId and
	 * ReasonName.
	 */
	public void clearReason() {
		mReasonId = NOT_SET;
		mReasonName = "";
	}

	public void setIsEmployee(Boolean state) {
		mIsEmployee = state;
	}

	public Boolean getIsEmployee() {
		return mIsEmployee;
	}

	public Boolean getIsSafeBehaviour() {
		return mIsSafeBehaviour;
	}

	public void setIsSafeBehaviour(Boolean state) {
		mIsSafeBehaviour = state;
	}

	public String getCause() {
		return mCause;
	}

	public void setCause(String mCause) { this.mCause = mCause; }

	public String getProposedAction() {
		return mProposedAction;
	}

	public void setProposedAction(String mProposedAction) {
		this.mProposedAction = mProposedAction;
	}

	public String getInvestigation() { return mInvestigation; }

	public void setInvestigation(String mInvestigation) { this.mInvestigation = mInvestigation; }

	public String getAction() { return mAction; }

	public void setAction(String mAction) { this.mAction = mAction; }

	public void setEmail(String email) { this.mEmail = email; }

	public void setEmploymentUnitId(int employmentUnitId) {
		this.mEmploymentUnitId = employmentUnitId;
	}

	public void setEmploymentTypeId(int employmentTypeId) {
		this.mEmploymentTypeId = employmentTypeId;
	}

	public void setCategoryTypeId(int categoryTypeId) {
		this.mCategoryTypeId = categoryTypeId;
	}

	/**
	 * This setter shares its name with the getter isInvestigationOk(); the boolean argument
	 * selects this overload.
	 */
	public void isInvestigationOk(boolean isInvestigationOk) {
		this.isInvestigationOk = isInvestigationOk;
	}

	public void isActionOk(boolean isActionOk) {
		this.isActionOk = isActionOk;
	}

    public Integer getCategoryTypeId() { return mCategoryTypeId; }

    /**
     * Looks the unit id up in local storage. When nothing is found it builds a placeholder Unit
     * with that id, parent NOT_SET, an empty name and recordable false, so the caller always gets
     * a non-null Unit.
     */
    public Unit getOccurenceUnit(Context context) {
		Unit unit = StorageHelper.getOccurrenceUnitForInternalId(context, getUnitId());
        if (null != unit) {
            return unit;
        }
		return new Unit(getUnitId(), NOT_SET, "", false);
	}

	/**
	 * Always wraps the current id and name, so an unset reason comes back as id NOT_SET with an
	 * empty name rather than as null.
	 */
	public NameIDPair getReason() {
		return new NameIDPair(getReasonId(), mReasonName);
	}

	/**
	 * Unlike getReason, this returns null while the type id is NOT_SET, so callers must check the
	 * result for null.
	 */
	public NameIDPair getType() {
		if(getTypeId() != NOT_SET) {
			return new NameIDPair(getTypeId(), mTypeName);
		}
		return null;
	}
}

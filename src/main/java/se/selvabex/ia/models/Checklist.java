/*
 * Holds one checklist and converts it to and from JSON. initWithJSON and initItemsWithJSON fill
 * the fields and parse each element of ChecklistItems into a ChecklistItem, while toJSON and
 * toRequestModel build outgoing objects through the same shared append helpers. toJSON carries
 * each item's real image URIs and the attachment list, whereas toRequestModel gives items
 * generated image file names by position and leaves attachments out. The item list is shared
 * state: addChecklistJSONItem and initItemsWithJSON also keep the raw item JSON beside it, and the
 * counting and lookup methods read it.
 */
package se.selvabex.ia.models;

import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.selvabex.ia.interfaces.JSONFormatter;

/**
 * Representation of a Checklist.
 */
public class Checklist implements JSONFormatter {

    /**
     * Sentinel for an id not yet read from JSON; appendIdIfAvailable leaves FtgChecklistId out
     * while the id equals it.
     */
    private final static int NOT_SET = -1;

    /**
     * Raw object last passed to initWithJSON, kept as that same reference.
     */
    private JSONObject mCheckListJson;

    private int mFtgChecklistId = NOT_SET;
    private boolean mHasActions = false;
    private String mParticipants;
    private String mChecklistObject;
    private String mChecklistName;
    private ArrayList<ChecklistItem> mChecklistItems = new ArrayList<>();
    /**
     * Raw wrapper whose ChecklistItems array mirrors items added through addChecklistJSONItem or
     * set by initItemsWithJSON; null until one of them runs.
     */
    private JSONObject mCheckListItemsJson;

    private ArrayList<Uri> mAttachments;

    /**
     * Null means no position; both serializers then write JSONObject.NULL for the latitude and
     * longitude keys.
     */
    private LatLng mUserLocation;

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        appendIdIfAvailable(jsonObject);
        appendActions(jsonObject);
        appendNameIfAvailable(jsonObject);
        appendParticipantsIfAvailable(jsonObject);
        appendObjectIfAvailable(jsonObject);
        appendPositionIfAvailable(jsonObject);

        // Written even as an empty array when there are no items.
        JSONArray itemsArr = new JSONArray();
        for (ChecklistItem item : mChecklistItems) {
            itemsArr.put(item.toJSON());
        }
        jsonObject.put("ChecklistItems", itemsArr);

        // The Attachments key is omitted when the list is null or empty; each URI becomes an
        // object with its string form under Name, the shape initWithJSON reads back.
        if (hasAttachments()) {
            JSONArray attachementArray = new JSONArray();

            for (Uri attachement : mAttachments) {
                JSONObject jsoAttachement = new JSONObject();
                jsoAttachement.put("Name", attachement.toString());
                attachementArray.put(jsoAttachement);
            }

            jsonObject.put("Attachments", attachementArray);
        }

        return jsonObject;
    }

    private void appendActions(JSONObject jsonObject) throws JSONException {
        jsonObject.put("HasActions", mHasActions);
    }

    @Override
    public void initWithJSON(JSONObject jsonObject) throws JSONException {
        mCheckListJson = jsonObject;
        // getInt throws JSONException when FtgChecklistId is missing, after mCheckListJson has
        // already been replaced.
        mFtgChecklistId = jsonObject.getInt("FtgChecklistId");
        // A missing HasActions resets the flag to false, unlike the text fields below, which keep
        // their previous value when absent.
        mHasActions = jsonObject.has("HasActions") ? jsonObject.getBoolean("HasActions") : false;
        if (jsonObject.has("OtherParticipants")) {
            mParticipants = jsonObject.getString("OtherParticipants");
        }
        if (jsonObject.has("ChecklistObject")) {
            mChecklistObject = jsonObject.getString("ChecklistObject");
        }
        if (jsonObject.has("CheckListName")) {
            mChecklistName = jsonObject.getString("CheckListName");
        }
        if (jsonObject.has("ChecklistItems")) {
            ArrayList<ChecklistItem> parsedChecklistItems = new ArrayList<>();
            JSONArray checklistArr = jsonObject.getJSONArray("ChecklistItems");
            for (int i = 0; i < checklistArr.length(); i++) {
                ChecklistItem checklistItem = new ChecklistItem();
                checklistItem.initWithJSON(checklistArr.getJSONObject(i));
                parsedChecklistItems.add(checklistItem);
            }
            // An empty ChecklistItems array leaves the current items in place instead of clearing
            // them.
            if (!parsedChecklistItems.isEmpty()) {
                mChecklistItems = parsedChecklistItems;
            }
        }

        // Each attachment object must have Name, and an empty array keeps the previous list.
        if (jsonObject.has("Attachments")) {
            ArrayList<Uri> parsedAttachments = new ArrayList<>();
            JSONArray attachmentsArr = jsonObject.getJSONArray("Attachments");
            for (int i = 0; i < attachmentsArr.length(); i++) {
                parsedAttachments.add(Uri.parse(attachmentsArr.getJSONObject(i).getString("Name")));
            }
            if (!parsedAttachments.isEmpty()) {
                mAttachments = parsedAttachments;
            }
        }

        // Both values must be Double, so the JSONObject.NULL written by appendPositionIfAvailable,
        // or a missing key, leaves mUserLocation unchanged.
        if (jsonObject.has("PositionLat") && jsonObject.has("PositionLong") && jsonObject.get("PositionLat") instanceof Double && jsonObject.get("PositionLong") instanceof Double) {
            mUserLocation = new LatLng(jsonObject.getDouble("PositionLat"), jsonObject.getDouble("PositionLong"));
        }
    }

    /**
     * Builds the request body with the same top-level fields as toJSON, but items go through
     * ChecklistItem.toRequestModel with their list position, and no Attachments key is added.
     */
    public JSONObject toRequestModel() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        appendIdIfAvailable(jsonObject);
        appendActions(jsonObject);
        appendNameIfAvailable(jsonObject);
        appendParticipantsIfAvailable(jsonObject);
        appendObjectIfAvailable(jsonObject);
        appendPositionIfAvailable(jsonObject);
        appendCheckListItemsIfAvailable(jsonObject);
        return jsonObject;
    }

    private void appendCheckListItemsIfAvailable(JSONObject jsonObject) throws JSONException {
        JSONArray itemsArr = new JSONArray();
        // The index i becomes part of each item's generated image names, so item order matters;
        // for example, the third item's second image is named subimage-2-1.jpg.
        for (int i = 0; i < mChecklistItems.size(); i++) {
            ChecklistItem item = mChecklistItems.get(i);
            itemsArr.put(item.toRequestModel(i));
        }
        jsonObject.put("ChecklistItems", itemsArr);
    }

    private void appendPositionIfAvailable(JSONObject jsonObject) throws JSONException {
        if (mUserLocation != null) {
            jsonObject.put("PositionLat", mUserLocation.latitude);
            jsonObject.put("PositionLong", mUserLocation.longitude);
        } else {
            // JSONObject.NULL keeps both keys present with a null value, whereas putting plain
            // null would drop them.
            jsonObject.put("PositionLat", JSONObject.NULL);
            jsonObject.put("PositionLong", JSONObject.NULL);
        }
    }

    private void appendParticipantsIfAvailable(JSONObject jsonObject) throws JSONException {
        if (mParticipants != null) {
            jsonObject.put("OtherParticipants", mParticipants);
        }
    }

    private void appendObjectIfAvailable(JSONObject jsonObject) throws JSONException {
        if (mChecklistObject != null) {
            jsonObject.put("ChecklistObject", mChecklistObject);
        }
    }

    private void appendNameIfAvailable(JSONObject jsonObject) throws JSONException {
        if (mChecklistName != null) {
            jsonObject.put("CheckListName", mChecklistName);
        }
    }

    private void appendIdIfAvailable(JSONObject jsonObject) throws JSONException {
        if (mFtgChecklistId != NOT_SET) {
            jsonObject.put("FtgChecklistId", mFtgChecklistId);
        }
    }


    /**
     * Adds a ChecklistItem parsed from the JSON. Each call grows both the item list and the raw
     * array by one.
     */
    public void addChecklistJSONItem(JSONObject checklistJSONObject) throws JSONException {
        // Creates the raw wrapper with an empty ChecklistItems array on the first add, so
        // getCheckListItemsJson stays null until an item is added.
        if (mCheckListItemsJson == null) {
            mCheckListItemsJson = new JSONObject();
            mCheckListItemsJson.put("ChecklistItems", new JSONArray());
        }

        ChecklistItem checklistItem = new ChecklistItem();
        // Parsing happens before either list is touched, so a malformed item throws without adding
        // to either one.
        checklistItem.initWithJSON(checklistJSONObject);
        mChecklistItems.add(checklistItem);
        mCheckListItemsJson.getJSONArray("ChecklistItems").put(checklistJSONObject);
    }

    /**
     * Replaces items only when the key is present; without it, both the items and the raw JSON are
     * kept.
     */
    public void initItemsWithJSON(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("ChecklistItems")) {
            mCheckListItemsJson = jsonObject;
            JSONArray checklistArr = jsonObject.getJSONArray("ChecklistItems");
            // Clearing comes before parsing, so a JSONException partway through leaves only the
            // items parsed so far, while mCheckListItemsJson already points to the new object.
            clearItems();
            for (int i = 0; i < checklistArr.length(); i++) {
                ChecklistItem checklistItem = new ChecklistItem();
                checklistItem.initWithJSON(checklistArr.getJSONObject(i));
                mChecklistItems.add(checklistItem);
            }
        }
    }

    /**
     * Returns the live list, so changes made by the caller alter this checklist and what the
     * serializers write.
     */
    public ArrayList<ChecklistItem> getChecklistItems() {
        return mChecklistItems;
    }

    /**
     * Counts items whose image list is non-null, one per item however many images it holds.
     */
    private int getNumberOfItemsWithImages() {
        int numberOfItemsWithImages = 0;
        for (ChecklistItem checklistItem : mChecklistItems) {
            if (checklistItem.getImageURIs() != null) {
                numberOfItemsWithImages++;
            }
        }
        return numberOfItemsWithImages;
    }

    /**
     * Linear search that returns the first item with that question id, or null when none matches.
     */
    public ChecklistItem getChecklistItemWithID(int questionId) {
        for (ChecklistItem item : mChecklistItems) {
            if (item.getQuestionId() == questionId) {
                return item;
            }
        }
        return null;
    }

    public boolean isEmpty() {
        return mChecklistItems.isEmpty();
    }

    private void clearItems() {
        mChecklistItems.clear();
    }

    /**
     * True for an empty checklist; false as soon as any item is still NOTSET.
     */
    public boolean isAllItemsChecked() {
        for (ChecklistItem item : getChecklistItems()) {
            if (item.getAnswer() == ChecklistItem.ChecklistAnswer.NOTSET) {
                return false;
            }
        }
        return true;
    }

    public String getParticipants() {
        return mParticipants;
    }

    public void setParticipants(final String participants) {
        mParticipants = participants;
    }

    public String getChecklistObject() {
        return mChecklistObject;
    }

    public void setChecklistObject(final String checklistObject) {
        this.mChecklistObject = checklistObject;
    }

    public String getChecklistName() {
        return mChecklistName;
    }

    public int getFtgChecklistId() {
        return mFtgChecklistId;
    }

    /**
     * An item counts only when its comment is both non-null and non-empty.
     */
    public boolean hasCommentedItem() {
        for (ChecklistItem item : mChecklistItems) {
            if (item.getComment() != null && !item.getComment().isEmpty()) {
                return true;
            }
        }

        return false;
    }

    public boolean hasActions() {
        return mHasActions;
    }

    public ArrayList<Uri> getAttachments() {
        return mAttachments;
    }

    public void setAttachments(ArrayList<Uri> attachments) {
        mAttachments = attachments;
    }

    /**
     * Treats null and empty lists alike, which is the check toJSON uses before writing
     * Attachments.
     */
    public boolean hasAttachments() {
        return mAttachments != null && mAttachments.size() > 0;
    }

    /**
     * Adds the attachment count to the number of items with images; for example, 2 attachments and
     * 3 items with images give 5.
     */
    public int getTotalNumberOfAttachedImages() {
        int totalNumberOfImages = 0;

        if (hasAttachments()) {
            totalNumberOfImages += getAttachments().size();
        }

        totalNumberOfImages += getNumberOfItemsWithImages();

        return totalNumberOfImages;
    }

    public JSONObject getCheckListJson() {
        return mCheckListJson;
    }

    public JSONObject getCheckListItemsJson() {
        return mCheckListItemsJson;
    }

    public void setUserLocation(LatLng location) {
        this.mUserLocation = location;
    }

    public LatLng getUserLocation() {
        return mUserLocation;
    }
}

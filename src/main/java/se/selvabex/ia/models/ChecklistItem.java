/*
 * Holds one checklist question with its answer, comment, action suggestion and image URIs, and
 * maps it to and from JSON. initWithJSON requires QuestionId, QuestionGroup and Question and fills
 * the other fields only when present. toJSON writes back the full question with the actual image
 * URIs, while toRequestModel sends only the id, answer, comment, action and image file names
 * generated from the item's position in its checklist. The answer is kept as the ChecklistAnswer
 * enum and translated to and from the integer Ok field.
 */
package se.selvabex.ia.models;

import android.net.Uri;

import com.melsanor.apputils.common.util.Strings;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.selvabex.ia.interfaces.JSONFormatter;

/**
 * Representation of a checklist item.
 */
public class ChecklistItem implements JSONFormatter {

    private int mQuestionId;
    private String mNumber = null;
    private String mGroup = "";
    private String mQuestion = "";
    private String mQuestionInformation = null;
    private String mQuestionSection = null;
    private String mActionSuggestion = null;
    /**
     * Set only together with the images through setImageURIs, and neither serializer writes it.
     */
    private long mApproxImageSize;
    private String mComment = null;

    /**
     * Serialized as ActionOk only when an action suggestion exists.
     */
    private boolean mActionCompleted;

    /**
     * Stays null when the JSON carries no images or an empty array; Checklist counts an item as
     * having images whenever this is non-null.
     */
    private ArrayList<Uri> mImages;

    /**
     * NOTSET marks an unanswered item, which is what Checklist.isAllItemsChecked looks for.
     */
    private ChecklistAnswer mAnswer = ChecklistAnswer.NOTSET;

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        // Each URI goes out as its string under Filename, the form initWithJSON parses back; an
        // empty list writes no MultipartFilenames key, because the put happens inside the loop.
        if (mImages != null) {
            JSONArray subimages = new JSONArray();
            for (Uri uri : mImages) {
                JSONObject jsoSubimages = new JSONObject();
                jsoSubimages.put("Filename", uri.toString());
                subimages.put(jsoSubimages);
                jsonObject.put("MultipartFilenames", subimages);
            }
        }

        appendComment(jsonObject);
        appendActionSuggestionIfAvailable(jsonObject);
        appendQuestionId(jsonObject);

        jsonObject.put("QuestionGroup", mGroup);
        jsonObject.put("Question", mQuestion);
        if (mNumber != null) {
            jsonObject.put("No", mNumber);
        }
        if (mQuestionInformation != null) {
            jsonObject.put("QuestionInformation", mQuestionInformation);
        }
        if (mQuestionSection != null) {
            jsonObject.put("QuestionSection", mQuestionSection);
        }

        // Ok is 1 for YES, 0 for NO and 2 for NA; for NOTSET, putting null removes the key, so the
        // output has no Ok and initWithJSON then keeps NOTSET.
        switch (mAnswer) {
            case YES:
                jsonObject.put("Ok", 1);
                break;
            case NO:
                jsonObject.put("Ok", 0);
                break;
            case NA:
                jsonObject.put("Ok", 2);
                break;
            default:
                jsonObject.put("Ok", null);
                break;
        }

        return jsonObject;
    }

    @Override
    public void initWithJSON(JSONObject jsonObject) throws JSONException {
        // These three keys are required: getInt and getString throw JSONException if any is
        // missing.
        mQuestionId = jsonObject.getInt("QuestionId");
        mGroup = jsonObject.getString("QuestionGroup");
        mQuestion = jsonObject.getString("Question");

        // Without Ok, the answer keeps its current value; any integer other than 0, 1 or 2 becomes
        // NOTSET, so 5 gives NOTSET.
        if (jsonObject.has("Ok")) {
            int answer = jsonObject.getInt("Ok");
            switch (answer) {
                case 0:
                    mAnswer = ChecklistAnswer.NO;
                    break;
                case 1:
                    mAnswer = ChecklistAnswer.YES;
                    break;
                case 2:
                    mAnswer = ChecklistAnswer.NA;
                    break;
                default:
                    mAnswer = ChecklistAnswer.NOTSET;
                    break;
            }
        }

        // Read independently of Action, though the serializers only write it back alongside an
        // action suggestion.
        if (jsonObject.has("ActionOk")) {
            mActionCompleted = jsonObject.getBoolean("ActionOk");
        }
        // Keys that are absent or JSON null leave the field as it was, which is null by default.
        if (jsonObject.has("Action") && !jsonObject.isNull("Action")) {
            mActionSuggestion = jsonObject.getString("Action");
        }
        if (jsonObject.has("Comment") && !jsonObject.isNull("Comment")) {
            mComment = jsonObject.getString("Comment");
        }
        if (jsonObject.has("QuestionInformation") && !jsonObject.isNull("QuestionInformation")) {
            mQuestionInformation = Strings.nullIfEmpty(jsonObject.getString("QuestionInformation"));
        }
        if (jsonObject.has("QuestionSection") && !jsonObject.isNull("QuestionSection")) {
            mQuestionSection = Strings.nullIfEmpty(jsonObject.getString("QuestionSection"));
        }
        if (jsonObject.has("No") && !jsonObject.isNull("No")) {
            mNumber = Strings.nullIfEmpty(jsonObject.getString("No"));
        }
        // Each element must be an object with Filename; the list is sized to the array, and an
        // empty array leaves mImages unchanged.
        if (jsonObject.has("MultipartFilenames")) {
            JSONArray imagesArr = jsonObject.getJSONArray("MultipartFilenames");
            int numberOfImages = imagesArr.length();
            if (numberOfImages > 0) {
                mImages = new ArrayList<>(numberOfImages);
                for (int i = 0; i < numberOfImages; i++) {
                    JSONObject imageObject = imagesArr.getJSONObject(i);
                    String fileName = imageObject.getString("Filename");
                    mImages.add(Uri.parse(fileName));
                }
            }
        }
    }

    /**
     * Request form of the item: index is its position in the checklist and only shapes the
     * generated image file names, and the question text, group and number are left out.
     */
    public JSONObject toRequestModel(final int index) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        appendMultipartImage(index, jsonObject);
        appendComment(jsonObject);
        appendActionSuggestionIfAvailable(jsonObject);
        appendQuestionId(jsonObject);
        appendAnswer(jsonObject);
        return jsonObject;
    }

    private void appendMultipartImage(final int index, final JSONObject jsonObject) throws JSONException {
        if (mImages != null) {
            JSONArray subimages = new JSONArray();
            for (int i = 0; i < mImages.size(); i++) {
                JSONObject jsoSubimages = new JSONObject();
                // Names follow the item index and then the image index, so index 1 with three
                // images gives subimage-1-0.jpg, subimage-1-1.jpg and subimage-1-2.jpg in place of
                // the real URIs.
                jsoSubimages.put("Filename", String.format("subimage-%s-%s.jpg", index, i));
                subimages.put(jsoSubimages);
                jsonObject.put("MultipartFilenames", subimages);
            }
        }
    }

    private void appendComment(JSONObject jsonObject) throws JSONException {
        if (mComment != null) {
            jsonObject.put("Comment", mComment);
        }
    }

    /**
     * ActionOk is tied to the suggestion, so without a suggestion neither key is written.
     */
    private void appendActionSuggestionIfAvailable(JSONObject jsonObject) throws JSONException {
        if (mActionSuggestion != null) {
            jsonObject.put("Action", mActionSuggestion);
            jsonObject.put("ActionOk", mActionCompleted);
        }
    }

    private void appendQuestionId(final JSONObject jsonObject) throws JSONException {
        jsonObject.put("QuestionId", mQuestionId);
    }

    private void appendAnswer(final JSONObject jsonObject) throws JSONException {
        // An unanswered item sends no Ok key at all.
        if (mAnswer == ChecklistAnswer.NOTSET) {
            return;
        }

        switch (mAnswer) {
            case YES:
                jsonObject.put("Ok", 1);
                break;
            case NO:
                jsonObject.put("Ok", 0);
                break;
            default:
                jsonObject.put("Ok", null);
                break;
        }
    }

    public int getQuestionId() {
        return mQuestionId;
    }

    public String getNumber() {
        return mNumber;
    }

    public String getGroup() {
        return mGroup;
    }

    public String getQuestion() {
        return mQuestion;
    }

    public String getComment() {
        return mComment;
    }

    public String getActionSuggestion() {
        return mActionSuggestion;
    }

    public void setComment(String comment) {
        mComment = comment;
    }

    public void setAnswer(ChecklistAnswer answer) {
        mAnswer = answer;
    }

    /**
     * The argument is unboxed, so passing null throws NullPointerException.
     */
    public void setActionAnswered(Boolean actionOk) {
        mActionCompleted = actionOk;
    }

    public void setActionSuggestion(String suggestion) {
        mActionSuggestion = suggestion;
    }

    public ChecklistAnswer getAnswer() {
        return mAnswer;
    }

    public boolean getActionCompleted() {
        return mActionCompleted;
    }

    public long getApproxImageSize() {
        return mApproxImageSize;
    }

    public ArrayList<Uri> getImageURIs() {
        return mImages;
    }

    public String getQuestionInformation() {
        return mQuestionInformation;
    }

    public String getQuestionSection() {
        return mQuestionSection;
    }

    /**
     * Replaces the list by reference and stores the caller's size estimate alongside it.
     */
    public void setImageURIs(ArrayList<Uri> imageURIs, long approxImageSize) {
        mImages = imageURIs;
        mApproxImageSize = approxImageSize;
    }

    /**
     * toJSON and initWithJSON map YES, NO and NA to Ok values 1, 0 and 2, while NOTSET has no Ok
     * value.
     */
    public enum ChecklistAnswer {
        YES, NO, NA, NOTSET
    }
}

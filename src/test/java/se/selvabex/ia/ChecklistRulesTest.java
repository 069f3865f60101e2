/*
 * Checks three checklist rules: how answers are encoded for sending and for a local draft, how
 * question photos are named when a completed checklist is posted, and where the question list
 * inserts group headers. The static checklist helper builds every checklist from JSON in the same
 * shape the server sends, with one question per group label given. The photo test posts through
 * the repository and polls the in-process backend until the checklist and all three files have
 * arrived before reading them back. The header test logs in first, then renders the adapter inside
 * a real form activity.
 */
package se.selvabex.ia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentValues;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import se.selvabex.ia.checklists.ChecklistItemsAdapter;
import se.selvabex.ia.checklists.CreateChecklistActivity;
import se.selvabex.ia.models.Checklist;
import se.selvabex.ia.models.ChecklistItem;
import se.selvabex.ia.models.ChecklistItem.ChecklistAnswer;
import se.selvabex.ia.storage.EventLog;
import se.selvabex.ia.storage.EventLogStrings;
import se.selvabex.ia.tasks.EventRepository;
import se.selvabex.ia.user.UserModel;

@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ChecklistRulesTest extends BackendTestBase {

    /** A checklist as GetChecklistItemsMulti gives it: the questions with their groups, in order. */
    private static Checklist checklist(String... groups) throws Exception {
        // Question ids start at 5031 and numbers at "1", so the question at index i gets id 5031 +
        // i; index 1 gets 5032, which is the folder prefix the upload test expects.
        JSONArray items = new JSONArray();
        for (int i = 0; i < groups.length; i++) {
            items.put(new JSONObject().put("QuestionId", 5031 + i).put("No", String.valueOf(i + 1))
                    .put("QuestionGroup", groups[i]).put("Question", "Fråga " + (i + 1)));
        }
        Checklist checklist = new Checklist();
        // The header fields give the checklist id 503 first; initItemsWithJSON then reads the
        // questions from a ChecklistItems array.
        checklist.initWithJSON(new JSONObject().put("FtgChecklistId", 503).put("CheckListName", "Arbetsplatskontroll"));
        checklist.initItemsWithJSON(new JSONObject().put("ChecklistItems", items));
        return checklist;
    }

    @Test
    public void yesSendsOkOneNoZeroNotApplicableAndUnansweredNoOkWhileADraftKeepsAllFour() throws Exception {
        // All four questions share one group, and each answer is matched to the question at the
        // same index.
        Checklist checklist = checklist("A", "A", "A", "A");
        ChecklistAnswer[] answers = {ChecklistAnswer.YES, ChecklistAnswer.NO, ChecklistAnswer.NA, ChecklistAnswer.NOTSET};
        for (int i = 0; i < answers.length; i++) checklist.getChecklistItems().get(i).setAnswer(answers[i]);

        // Expected request encoding: YES gives Ok 1 and NO gives Ok 0, while NA and NOTSET both
        // leave Ok out, so the request alone does not tell those two apart.
        JSONArray sent = checklist.toRequestModel().getJSONArray("ChecklistItems");
        assertEquals(1, sent.getJSONObject(0).getInt("Ok"));
        assertEquals(0, sent.getJSONObject(1).getInt("Ok"));
        assertFalse(sent.getJSONObject(2).has("Ok"));
        assertFalse(sent.getJSONObject(3).has("Ok"));

        // The draft goes through toJSON and initWithJSON and must keep all four answers distinct,
        // unlike the request; because one answer is NOTSET, isAllItemsChecked is false.
        Checklist draft = new Checklist();
        draft.initWithJSON(checklist.toJSON());
        for (int i = 0; i < answers.length; i++) assertEquals(answers[i], draft.getChecklistItems().get(i).getAnswer());
        assertFalse(draft.isAllItemsChecked());
    }

    @Test
    public void questionPhotosAreNamedSubimageItemPhotoInTheSaveAndTheUploads() throws Exception {
        Checklist checklist = checklist("A", "A", "B");
        for (ChecklistItem item : checklist.getChecklistItems()) item.setAnswer(ChecklistAnswer.YES);
        // Two photos go on the question at index 1 (id 5032), and one more image is attached to
        // the checklist as a whole.
        checklist.getChecklistItems().get(1).setImageURIs(new ArrayList<>(List.of(jpeg("a"), jpeg("b"))), 0);
        checklist.setAttachments(new ArrayList<>(List.of(jpeg("c"))));
        UserModel anna = new UserModel();
        anna.setUserId("anna", false);
        anna.setPassword("anna123", false);
        anna.setName("Test Testsson", false);
        ContentValues values = new ContentValues();
        // The event log JSON, user id, success flag 0 and the two ids are the row data
        // postCompleteChecklist receives along with the checklist.
        values.put("eventLog", new EventLog(-1, 0, 1, new Date(), "anna", EventLogStrings.Companion.create(app)).toJson());
        values.put("userID", "anna");
        values.put("success", 0);
        values.put("externalId", 1);
        values.put("internalId", 1);

        EventRepository.postCompleteChecklist(app, checklist, values, anna, 102);
        // Posting is asynchronous: wait for exactly one stored checklist, take its id, then wait
        // for three files, the two question photos plus the single attachment.
        waitFor(() -> backend.checklists("anna").size() == 1);
        int id = backend.checklists("anna").keySet().iterator().next();
        waitFor(() -> backend.uploadedFiles(id).size() == 3);

        JsonArray names = backend.checklists("anna").get(id).getAsJsonArray("ChecklistItems")
                .get(1).getAsJsonObject().getAsJsonArray("MultipartFilenames");
        // Question photos are named subimage-<question index>-<photo index>.jpg, so question 1
        // gives subimage-1-0 and subimage-1-1.
        assertEquals("subimage-1-0.jpg", names.get(0).getAsJsonObject().get("Filename").getAsString());
        assertEquals("subimage-1-1.jpg", names.get(1).getAsJsonObject().get("Filename").getAsString());
        // Upload keys are "<QuestionId>/<filename>": 5032 for the question photos, and folder 0
        // with image-0.jpg for the checklist-level attachment.
        assertEquals(Set.of("5032/subimage-1-0.jpg", "5032/subimage-1-1.jpg", "0/image-0.jpg"), backend.uploadedFiles(id).keySet());
    }

    @Test
    public void questionsGetAGroupHeaderWhereverTheirGroupDiffersFromThePreviousQuestion() throws Exception {
        logIn("anna", "anna123", "Arbetsplats Umeå", "Visstidsanställd");
        CreateChecklistActivity form = Robolectric.buildActivity(CreateChecklistActivity.class).setup().get();
        ChecklistItemsAdapter adapter = new ChecklistItemsAdapter(form);
        RecyclerView list = form.findViewById(R.id.checkListRecyclerContainer);
        list.setAdapter(adapter);
        // With groups Ordning, Ordning, Skydd, Ordning, a header comes before questions 1 and 3
        // but not 2, and Ordning appears again before 4, because each group is compared only with
        // the previous question's group.
        adapter.setData(checklist("Ordning", "Ordning", "Skydd", "Ordning").getChecklistItems());

        assertEquals(List.of("Ordning", "1. Fråga 1", "2. Fråga 2", "Skydd", "3. Fråga 3", "Ordning", "4. Fråga 4"),
                ChecklistJobTest.rowTexts(form));
    }

    /**
     * Writes a blank 64×48 RGB JPEG into the cache directory and returns its file URI, so the
     * upload has real image bytes to send.
     */
    private Uri jpeg(String name) throws Exception {
        File file = new File(app.getCacheDir(), name + ".jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return Uri.fromFile(file);
    }
}

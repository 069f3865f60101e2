/*
 * Robolectric tests that drive the checklist screens end to end against the BackendStandIn the
 * base class starts. Each test logs in, opens a new checklist from the main screen's add menu,
 * picks a unit and a checklist in the picker, and answers rows; some also add comments, a position
 * and photos. The tests then check what the backend received and the success column of the newest
 * event row in AfaContentProvider. They cover a full send, a draft reopened for editing and then
 * shown read-only, an offline send resent later, and the validation messages. The helpers lay
 * views out by hand, because RecyclerView, GridView and the map only produce children after
 * measure and layout.
 */
package se.selvabex.ia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import se.selvabex.ia.checklists.ChecklistActivity;
import se.selvabex.ia.checklists.CreateChecklistActivity;
import se.selvabex.ia.checklists.EditChecklistActivity;
import se.selvabex.ia.checklists.ShowChecklistActivity;
import se.selvabex.ia.imagegallery.ui.ImageGridActivity;
import se.selvabex.ia.backend.BackendStandIn;
import se.selvabex.ia.storage.AfaContentProvider;
import se.selvabex.ia.storage.StorageHelper;

@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ChecklistJobTest extends BackendTestBase {

    @Test
    public void newChecklistIsSentWithAnswersCommentActionPositionAndPhotos() throws Exception {
        // logIn completes the profile with one unit and type; the checklist below is opened for
        // another unit.
        MainActivity main = logIn("anna", "anna123", "Arbetsplats Umeå", "Visstidsanställd").get();
        ChecklistActivity form = openNewChecklist(main, "Arbetsplats Luleå", "Arbetsplatskontroll").get();

        // Section headers and numbered questions share one adapter: positions 0 and 3 are headers,
        // and 1, 2 and 4 are the three questions.
        assertEquals(List.of("Ordning", "1. Är gångvägarna fria?", "2. Är materialet säkert upplagt?", "Skydd", "3. Bärs hjälm?"),
                rowTexts(form));
        // rows() lays the list out 1080 px wide, so a question row is expected to fill that full
        // width.
        assertEquals(1080, row(form, 1).getWidth());
        // Yes, no and not applicable for the three questions; these later come back as items 0, 1
        // and 2 with Ok 1, Ok 0 and no Ok field.
        answer(form, 1, R.id.radio_btn_yes);
        answer(form, 2, R.id.radio_btn_no);
        answer(form, 4, R.id.radio_btn_na);

        // The comment button starts AddChecklistItemDescriptionActivity for a result. Robolectric
        // only records that intent, so the test builds the screen from it and later hands its
        // result back with receiveResult.
        row(form, 1).findViewById(R.id.add_comment_btn).performClick();
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        AddChecklistItemDescriptionActivity describe = Robolectric.buildActivity(AddChecklistItemDescriptionActivity.class, request.intent).setup().get();
        ((EditText) describe.findViewById(R.id.comment)).setText("Pallar i gången");
        ((EditText) describe.findViewById(R.id.action_text_input)).setText("Flytta pallarna");
        // The description screen is an image grid too; its photo is uploaded under the question's
        // id as subimage-0-0.jpg, as the later asserts check.
        takePhoto(describe);
        // Back press is how that screen sets its result, which is read right after.
        describe.onBackPressed();
        shadowOf(form).receiveResult(request.intent, shadowOf(describe).getResultCode(), shadowOf(describe).getResultIntent());

        ((EditText) form.findViewById(R.id.participants)).setText("Bo Ek");
        ((EditText) form.findViewById(R.id.job_number)).setText("Hus 4");
        // Tapping the form's map starts LocationPlacerActivity for a result.
        tapMap(form, 540, 300);
        request = shadowOf(form).getNextStartedActivityForResult();
        LocationPlacerActivity placer = Robolectric.buildActivity(LocationPlacerActivity.class, request.intent).setup().get();
        // Places the position at the map centre, then confirms with the done button in the
        // placer's custom action bar view; the resulting coordinates are asserted as PositionLat
        // and PositionLong.
        tapMap(placer, 540, 300);
        placer.getSupportActionBar().getCustomView().findViewById(R.id.button_abs_done_send).performClick();
        shadowOf(form).receiveResult(request.intent, shadowOf(placer).getResultCode(), shadowOf(placer).getResultIntent());

        // The add tile is the grid's last item and opens ImageGridActivity for photos of the whole
        // checklist, uploaded as 0/image-0.jpg.
        clickAddTile(form.findViewById(R.id.gallery));
        request = shadowOf(form).getNextStartedActivityForResult();
        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, request.intent).setup().get();
        takePhoto(grid);
        grid.onBackPressed();
        shadowOf(form).receiveResult(request.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());

        form.findViewById(R.id.done).performClick();
        // Done sends in the background; the test waits for one stored checklist at the backend and
        // a success value of 1 in the newest event row.
        waitFor(() -> backend.checklists("anna").size() == 1 && rowSuccess() == 1);
        // The single key is the id the backend assigned, used again for the history row and the
        // uploaded files.
        int id = backend.checklists("anna").keySet().iterator().next();
        JsonObject sent = backend.checklists("anna").get(id);
        assertEquals(503, sent.get("FtgChecklistId").getAsInt());
        assertEquals(102, sent.get("OccurrenceUnitId").getAsInt());
        assertEquals("Bo Ek", sent.get("OtherParticipants").getAsString());
        assertEquals("Hus 4", sent.get("ChecklistObject").getAsString());
        assertEquals(63.015106, sent.get("PositionLat").getAsDouble(), 1e-6);
        assertEquals(17.929688, sent.get("PositionLong").getAsDouble(), 1e-6);
        JsonArray items = sent.getAsJsonArray("ChecklistItems");
        JsonObject first = items.get(0).getAsJsonObject();
        assertEquals(5031, first.get("QuestionId").getAsInt());
        assertEquals(1, first.get("Ok").getAsInt());
        assertEquals("Pallar i gången", first.get("Comment").getAsString());
        assertEquals("Flytta pallarna", first.get("Action").getAsString());
        // MultipartFilenames names the photo part; the same name appears in the upload keyed by
        // the question id, 5031/subimage-0-0.jpg.
        assertEquals("subimage-0-0.jpg", first.getAsJsonArray("MultipartFilenames").get(0).getAsJsonObject().get("Filename").getAsString());
        assertEquals(0, items.get(1).getAsJsonObject().get("Ok").getAsInt());
        // A not-applicable answer is sent with no Ok field at all, not with a value.
        assertFalse(items.get(2).getAsJsonObject().has("Ok"));
        ListView history = main.findViewById(R.id.occurrenceList);
        // The history list reloads asynchronously, so each check builds row 0's view afresh until
        // its id text ends in K- and the backend id.
        waitFor(() -> ((TextView) history.getAdapter().getView(0, null, history).findViewById(R.id.id)).getText().toString().endsWith("K-" + id));
        Map<String, byte[]> files = backend.uploadedFiles(id);
        // Exactly two files: the question photo under its question id and the checklist photo
        // under 0.
        assertEquals(Set.of("5031/subimage-0-0.jpg", "0/image-0.jpg"), files.keySet());
        // Every upload must begin with FF D8, the JPEG start-of-image marker, so the parts arrived
        // as the JPEGs written in takePhoto.
        for (byte[] jpeg : files.values()) {
            assertEquals((byte) 0xFF, jpeg[0]);
            assertEquals((byte) 0xD8, jpeg[1]);
        }
    }

    @Test
    public void leavingStoresADraftThatEditReopensAndSendsAndShowDisplaysReadOnly() {
        ActivityController<MainActivity> mainController = logIn("anna", "anna123", "Arbetsplats Umeå", "Visstidsanställd");
        MainActivity main = mainController.get();
        ActivityController<CreateChecklistActivity> formController = openNewChecklist(main, "Arbetsplats Luleå", "Arbetsplatskontroll");
        ChecklistActivity form = formController.get();
        answer(form, 1, R.id.radio_btn_yes);
        answer(form, 2, R.id.radio_btn_na);
        ((EditText) form.findViewById(R.id.participants)).setText("Bo Ek");
        // Leaving by the Up button stores a draft and sends nothing: the form finishes, the newest
        // event row reaches 4, and the backend stays empty.
        shadowOf(form).clickMenuItem(android.R.id.home);
        assertTrue(form.isFinishing());
        // Runs the form through stop and destroy as a real exit would, before the draft state is
        // checked.
        formController.pause().stop().destroy();
        waitFor(() -> rowSuccess() == 4);
        assertTrue(backend.checklists("anna").isEmpty());

        // The one history row is a draft, so tapping it makes MainActivity start
        // EditChecklistActivity, which is built from that intent.
        openRow(main);
        Intent intent = shadowOf(main).getNextStartedActivity();
        ChecklistActivity edit = Robolectric.buildActivity(EditChecklistActivity.class, intent).setup().get();
        // Waits for the dialog the edit screen shows while loading, then checks that unit,
        // participants and both answers were restored.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Arbetsplats Luleå", ((TextView) edit.findViewById(R.id.unit_button)).getText().toString());
        assertEquals("Bo Ek", ((EditText) edit.findViewById(R.id.participants)).getText().toString());
        assertTrue(((RadioButton) row(edit, 1).findViewById(R.id.radio_btn_yes)).isChecked());
        assertTrue(((RadioButton) row(edit, 2).findViewById(R.id.radio_btn_na)).isChecked());
        // Answering the last question completes the draft so done can send it.
        answer(edit, 4, R.id.radio_btn_no);
        edit.findViewById(R.id.done).performClick();
        waitFor(() -> backend.checklists("anna").size() == 1 && rowSuccess() == 1);
        JsonArray items = backend.checklists("anna").values().iterator().next().getAsJsonArray("ChecklistItems");
        // Items follow question order: yes gives 1, not applicable no Ok field, and no gives 0.
        assertEquals(1, items.get(0).getAsJsonObject().get("Ok").getAsInt());
        assertFalse(items.get(1).getAsJsonObject().has("Ok"));
        assertEquals(0, items.get(2).getAsJsonObject().get("Ok").getAsInt());

        // Once the checklist is sent, the same row opens ShowChecklistActivity instead of the
        // editor.
        openRow(main);
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowChecklistActivity.class.getName(), intent.getComponent().getClassName());
        ChecklistActivity show = Robolectric.buildActivity(ShowChecklistActivity.class, intent).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Arbetsplatskontroll", ((TextView) show.findViewById(R.id.checklist_button)).getText().toString());
        assertEquals("Arbetsplats Luleå", ((TextView) show.findViewById(R.id.unit_button)).getText().toString());
        assertTrue(((RadioButton) row(show, 4).findViewById(R.id.radio_btn_no)).isChecked());
        // Read-only display: answers stay checked but their buttons are disabled, text fields are
        // disabled, and done is gone.
        assertFalse(row(show, 4).findViewById(R.id.radio_btn_yes).isEnabled());
        assertFalse(show.findViewById(R.id.participants).isEnabled());
        assertEquals(View.GONE, show.findViewById(R.id.done).getVisibility());
    }

    @Test
    public void checklistCachedByMainIsFilledOfflineAndResentLater() throws Exception {
        MainActivity main = logIn("anna", "anna123", "Arbetsplats Umeå", "Visstidsanställd").get();
        // The login caches checklist 503 for the user in background storage; the form can only
        // load it offline once it is there.
        waitFor(() -> StorageHelper.getStoredChecklist(app, "anna", 503) != null);
        // The port is kept so a new server can be started later at the same base URL the app
        // already has stored.
        int port = backend.getPort();
        backend.stop();
        // The failed send is handled by the send itself, not left to RxJava's global error handler.
        List<Throwable> unhandled = new CopyOnWriteArrayList<>();
        RxJavaPlugins.setErrorHandler(unhandled::add);

        ChecklistActivity form = openNewChecklist(main, "Arbetsplats Luleå", "Arbetsplatskontroll").get();
        answer(form, 1, R.id.radio_btn_yes);
        answer(form, 2, R.id.radio_btn_yes);
        answer(form, 4, R.id.radio_btn_no);
        form.findViewById(R.id.done).performClick();
        // With the backend down, the newest event row ends with success 2, and the row stays
        // listed for a resend.
        waitFor(() -> rowSuccess() == 2);
        assertEquals(List.of(), unhandled);

        // The same port brings the stored base URL back to life without changing app settings.
        backend = new BackendStandIn(port);
        backend.start();
        ListView list = main.findViewById(R.id.occurrenceList);
        // The list may still hold the row as it was while sending; its resend button shows once the list has reloaded.
        waitFor(() -> list.getAdapter().getCount() == 1
                && list.getAdapter().getView(0, null, list).findViewById(R.id.resend_button).getVisibility() == View.VISIBLE);
        // The resend button has to be pressed on a freshly built row view, because the list
        // recreates its rows on reload.
        list.getAdapter().getView(0, null, list).findViewById(R.id.resend_button).performClick();
        waitFor(() -> backend.checklists("anna").size() == 1 && rowSuccess() == 1);
        JsonArray items = backend.checklists("anna").values().iterator().next().getAsJsonArray("ChecklistItems");
        // All three answers survive storage and resend, the last one still sent as Ok 0.
        assertEquals(3, items.size());
        assertEquals(0, items.get(2).getAsJsonObject().get("Ok").getAsInt());
    }

    @Test
    public void doneWithoutUnitChecklistOrAnswersAndAnEmptyChecklistShowMessagesAndSendNothing() {
        MainActivity main = logIn("anna", "anna123", "Arbetsplats Umeå", "Visstidsanställd").get();
        // Expands the floating add menu so its new checklist entry can be clicked.
        main.findViewById(com.getbase.floatingactionbutton.R.id.fab_expand_menu_button).performClick();
        main.findViewById(R.id.new_checklist).performClick();
        ActivityController<CreateChecklistActivity> controller = Robolectric.buildActivity(CreateChecklistActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ChecklistActivity form = controller.get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // With no unit, no checklist and no answers, done shows the answer-all message;
        // shownMessage closes each dialog after reading it.
        form.findViewById(R.id.done).performClick();
        assertEquals("Besvara alla frågor i checklistan.", shownMessage());
        // The add-photo tile refuses until a checklist is chosen and asks for one.
        clickAddTile(form.findViewById(R.id.gallery));
        assertEquals("Du måste välja en checklista.", shownMessage());

        form.findViewById(R.id.unit_button).performClick();
        pick(form, "Arbetsplats Luleå");
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        form.findViewById(R.id.checklist_button).performClick();
        pick(form, "Arbetsplatskontroll");
        // Five rows, the two headers and three questions, show that the checklist's questions have
        // loaded.
        waitFor(() -> rows(form).getAdapter().getItemCount() == 5);
        answer(form, 1, R.id.radio_btn_yes);
        // One of three questions answered is still incomplete, so done shows the same answer-all
        // message.
        form.findViewById(R.id.done).performClick();
        assertEquals("Besvara alla frågor i checklistan.", shownMessage());

        form.findViewById(R.id.checklist_button).performClick();
        // A checklist without questions shows a status text once its progress bar hides, and done
        // repeats that text as a message.
        pick(form, "Tom checklista");
        waitFor(() -> form.findViewById(R.id.item_status).getVisibility() == View.VISIBLE
                && form.findViewById(R.id.loading_checklist_progressbar).getVisibility() == View.GONE);
        assertEquals("Checklistan har inga frågor.", ((TextView) form.findViewById(R.id.item_status)).getText().toString());
        form.findViewById(R.id.done).performClick();
        assertEquals("Checklistan har inga frågor.", shownMessage());

        // After all these refusals the form is still open, the backend got nothing, and no event
        // row exists (rowSuccess -1).
        assertFalse(form.isFinishing());
        assertTrue(backend.checklists("anna").isEmpty());
        assertEquals(-1, rowSuccess());
    }

    /** Opens the add menu's new checklist, picks the unit and the checklist and waits for the questions. */
    private ActivityController<CreateChecklistActivity> openNewChecklist(MainActivity main, String unit, String checklist) {
        // Expands the floating add menu, then chooses new checklist.
        main.findViewById(com.getbase.floatingactionbutton.R.id.fab_expand_menu_button).performClick();
        main.findViewById(R.id.new_checklist).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Checking the started screen's class first makes a wrong menu target fail here with a
        // clear message.
        assertEquals(CreateChecklistActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<CreateChecklistActivity> controller = Robolectric.buildActivity(CreateChecklistActivity.class, intent).setup();
        ChecklistActivity form = controller.get();
        // The form shows a dialog while loading; the unit picker is used only after it closes.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        form.findViewById(R.id.unit_button).performClick();
        pick(form, unit);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        form.findViewById(R.id.checklist_button).performClick();
        pick(form, checklist);
        // At least one row means the chosen checklist's questions have arrived.
        waitFor(() -> rows(form).getAdapter().getItemCount() > 0);
        return controller;
    }

    /** Waits for the history list's one row and taps it. */
    private static void openRow(MainActivity main) {
        ListView list = main.findViewById(R.id.occurrenceList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // A null view is enough for ListView's item click; the row's adapter id is passed so the
        // listener can open the right entry.
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
    }

    /**
     * Called before every row lookup so new adapter data is laid out. The UNSPECIFIED height lets
     * RecyclerView lay out every row, not just one screenful, so findViewHolderForAdapterPosition
     * can reach any position. The 1080 px width is the width asserted for rows.
     */
    static RecyclerView rows(Activity form) {
        RecyclerView list = form.findViewById(R.id.checkListRecyclerContainer);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list;
    }

    private static View row(Activity form, int position) {
        // Depends on rows() having laid out the position; every row exists because the height is
        // unbounded.
        return rows(form).findViewHolderForAdapterPosition(position).itemView;
    }

    static List<String> rowTexts(Activity form) {
        RecyclerView list = rows(form);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View view = list.findViewHolderForAdapterPosition(i).itemView;
            // A header row is itself a TextView; a question row holds textView1, and other layouts
            // fall back to their first TextView found depth-first.
            TextView text = view instanceof TextView ? (TextView) view : view.findViewById(R.id.textView1);
            texts.add(text == null ? firstText(view) : text.getText().toString());
        }
        return texts;
    }

    /**
     * Depth-first, so the first TextView in child order wins; null when the row contains none.
     */
    private static String firstText(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = firstText(((ViewGroup) view).getChildAt(i));
                if (text != null) return text;
            }
        }
        return null;
    }

    private static void answer(Activity form, int position, int button) {
        // Clicks the given radio button in the question row at that adapter position.
        row(form, position).findViewById(button).performClick();
    }

    /** Taps the (stand-in) map of a map screen at x, y. */
    private static void tapMap(FragmentActivity activity, float x, float y) {
        // Idling first lets the map fragment attach; the test then lays out its view at 1080 by
        // 600 px, so 540, 300 is the centre, and sends one ACTION_UP there. The idle after runs
        // the tap handling posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        SupportMapFragment fragment = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SupportMapFragment) fragment = (SupportMapFragment) f;
        }
        View map = fragment.getView();
        map.layout(0, 0, 1080, 600);
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickAddTile(GridView grid) {
        // The add tile is the last adapter item; with three photos the count is 4 and the tile
        // sits at position 3.
        int last = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getAdapter().getView(last, null, grid), last, grid.getAdapter().getItemId(last));
    }

    /** Adds a photo in an image grid screen: the add tile, "take a new picture", the camera writes a JPEG. */
    private void takePhoto(ImageGridActivity grid) throws Exception {
        // Granting the camera permission lets the add flow go straight on to the camera intent.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        int before = ((GridView) grid.findViewById(R.id.gridView)).getAdapter().getCount();
        clickAddTile(grid.findViewById(R.id.gridView));
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the chooser dialog is the take-a-new-picture entry; the next recorded result
        // request must then be the image capture intent.
        choice.getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult camera = shadowOf(grid).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The app names the file through EXTRA_OUTPUT; the test writes a 64 by 48 JPEG under that
        // last path segment in cache/images, the folder FileUtils.createTemporaryImageFile uses,
        // as a camera would.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(new File(app.getCacheDir(), "images"), output.getLastPathSegment()));
        // RESULT_OK with null data, because the picture is already in the output file.
        shadowOf(grid).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // Adding the photo happens in the background, so the test waits for the grid to grow by
        // one tile.
        waitFor(() -> ((GridView) grid.findViewById(R.id.gridView)).getAdapter().getCount() == before + 1);
    }

    private static String shownMessage() {
        // Idles first so a dialog posted by the last click is shown, then reads the standard
        // message view and dismisses the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        return message;
    }

    private int rowSuccess() {
        // Reads the success column of the event table's last row in query order; -1 means no
        // cursor or no rows, as in the validation test.
        try (Cursor cursor = app.getContentResolver().query(AfaContentProvider.EVENT_CONTENT_URI, new String[]{"success"}, null, null, null)) {
            return cursor != null && cursor.moveToLast() ? cursor.getInt(0) : -1;
        }
    }
}

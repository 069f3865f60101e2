/*
 * Tests the security-observation screens against the backend: sending with a photo, the read-only
 * view, copying to another logged-in account's company, deleting, the required-field checks, the
 * remembered unit and recreation. Each test logs in, opens a new observation from MainActivity's
 * add menu through openNewObservation, and checks two places: the backend's stored occurrences and
 * uploaded files, and the local event rows that rowsOf counts through AfaContentProvider. The
 * private helpers at the end drive the real views. They idle the main looper before reading the
 * history list so that posted list updates have run.
 */
package se.selvabex.ia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import se.selvabex.ia.imagegallery.ui.AddGridItem;
import se.selvabex.ia.imagegallery.ui.ImageGridActivity;
import se.selvabex.ia.storage.AfaContentProvider;
import se.selvabex.ia.views.GalleryGridView;

public class SecurityObservationJobTest extends BackendTestBase {

    @Test
    public void newObservationIsSentWithItsPhotoAndItsRowTurnsSent() throws Exception {
        MainActivity main = logIn("anna", "anna123", "Arbetsplats Umeå", "Visstidsanställd").get();
        SecurityObservationActivity observation = openNewObservation(main);
        // The observation is sent with a photo picked through the image grid.
        fillAndSend(observation, true);

        waitFor(() -> backend.occurrences("anna").size() == 1);
        // The entry key is the id the backend gave the occurrence. It is also used for the
        // uploaded files and the history row label.
        Map.Entry<Integer, JsonObject> sent = backend.occurrences("anna").entrySet().iterator().next();
        JsonObject json = sent.getValue();
        // 13, 132 and 102 are the backend's ids for the type, the reason and "Arbetsplats Luleå".
        // "not safe" gives IsSafeBehaviour false and "entrepreneur" gives IsEmployee false.
        assertEquals(13, json.get("OccurrenceTypeId").getAsInt());
        assertEquals(132, json.get("ReasonId").getAsInt());
        assertEquals(102, json.get("OccurrenceUnitId").getAsInt());
        assertFalse(json.get("IsSafeBehaviour").getAsBoolean());
        assertFalse(json.get("IsEmployee").getAsBoolean());
        assertEquals("Verktyg på gångvägen", json.get("CourseOfEvents").getAsString());
        // The upload follows the occurrence's creation, so it is waited for separately.
        waitFor(() -> backend.uploadedFiles(sent.getKey()).containsKey("image-0.jpg"));
        byte[] photo = backend.uploadedFiles(sent.getKey()).get("image-0.jpg");
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the photo arrived as JPEG bytes.
        assertEquals((byte) 0xFF, photo[0]);
        assertEquals((byte) 0xD8, photo[1]);
        assertTrue(observation.isFinishing());

        // historyRow gives a blank View while the list has no row, and text then yields "", so the
        // wait keeps polling instead of throwing.
        waitFor(() -> text(historyRow(main, 0), R.id.id).startsWith("Nr"));
        View row = historyRow(main, 0);
        // The row label is "Nr H-" followed by the backend's id.
        assertEquals("Nr H-" + sent.getKey(), text(row, R.id.id));
        // The status text turns to "Anmäld" once the send has completed.
        waitFor(() -> text(historyRow(main, 0), R.id.text).equals("Anmäld"));
    }

    @Test
    public void sentObservationIsShownCopiedToTheOtherCompanyAndDeleted() throws Exception {
        // The controller is kept because addAccount needs it to log in a second account.
        ActivityController<MainActivity> mainController = logIn("anna", "anna123", "Arbetsplats Umeå", "Visstidsanställd");
        MainActivity main = mainController.get();
        fillAndSend(openNewObservation(main), true);
        // Waits for the send to finish before the second account changes the history list.
        waitFor(() -> text(historyRow(main, 0), R.id.id).startsWith("Nr"));
        addAccount(mainController, "bertil", "bertil123", "Lager Borås", "Chaufför");

        // openRow picks the row by its userID column, so the position of the second account's rows
        // does not matter.
        ShowSecurityObservationActivity show = openRow(main, "anna");
        assertEquals("Arbetsplats Luleå", text(show, R.id.spinner_unit));
        assertEquals("Ordning och reda", text(show, R.id.spinner_reasonanddivergence));
        assertTrue(((RadioButton) show.findViewById(R.id.radio_btn_notsafe)).isChecked());
        assertTrue(((RadioButton) show.findViewById(R.id.radio_btn_entrepreneur)).isChecked());
        assertEquals("Verktyg på gångvägen", text(show, R.id.edittext_course_of_events));
        // The view screen is read-only: the text field is disabled and Done is hidden.
        assertFalse(show.findViewById(R.id.edittext_course_of_events).isEnabled());
        assertEquals(View.GONE, show.findViewById(R.id.done).getVisibility());

        show.findViewById(R.id.copy).performClick();
        Intent copyIntent = shadowOf(show).getNextStartedActivity();
        CopySecurityObservationActivity copy = Robolectric.buildActivity(CopySecurityObservationActivity.class, copyIntent).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The company radio tagged with bertil's id is preselected as the copy's target.
        assertTrue(((RadioButton) copy.findViewById(R.id.select_company).findViewWithTag("bertil")).isChecked());
        // The unit and the reason must be chosen again from the other company's lists.
        copy.findViewById(R.id.spinner_unit).performClick();
        pick(copy, "Lager Borås");
        copy.findViewById(R.id.spinner_reasonanddivergence).performClick();
        pick(copy, "Trafiksäkerhet");
        copy.findViewById(R.id.done).performClick();

        waitFor(() -> backend.occurrences("bertil").size() == 1);
        Map.Entry<Integer, JsonObject> copied = backend.occurrences("bertil").entrySet().iterator().next();
        // 201 and 151 are the target company's ids for the new choices. The behaviour and the text
        // are carried over unchanged.
        assertEquals(201, copied.getValue().get("OccurrenceUnitId").getAsInt());
        assertEquals(151, copied.getValue().get("ReasonId").getAsInt());
        assertFalse(copied.getValue().get("IsSafeBehaviour").getAsBoolean());
        assertEquals("Verktyg på gångvägen", copied.getValue().get("CourseOfEvents").getAsString());
        // The copy gets its own upload of the photo under its own id.
        waitFor(() -> backend.uploadedFiles(copied.getKey()).containsKey("image-0.jpg"));
        // Copying leaves the original occurrence on anna's account.
        assertEquals(1, backend.occurrences("anna").size());

        show = openRow(main, "anna");
        // Reopening shows the original unit, so the copy did not change anna's row.
        assertEquals("Arbetsplats Luleå", text(show, R.id.spinner_unit));
        show.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the delete confirmation before the screen and the rows
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(show.isFinishing());
        // Only anna's local row is removed. bertil's copy stays.
        assertEquals(0, rowsOf("anna"));
        assertEquals(1, rowsOf("bertil"));
    }

    @Test
    public void missingChoicesSendNothingAndTypedTextAsksBeforeLeaving() {
        MainActivity main = logIn("anna", "anna123", "Arbetsplats Umeå", "Visstidsanställd").get();
        SecurityObservationActivity observation = openNewObservation(main);
        ((EditText) observation.findViewById(R.id.edittext_course_of_events)).setText("Stege utan fotplatta");
        // Only the text is filled, so Done shows the validation dialog and sends nothing.
        observation.findViewById(R.id.done).performClick();
        assertEquals("Fyll i alla fält.", dialogMessage());
        // The validation dialog is dismissed so the leave-confirmation dialog shown next is the
        // one that is read.
        ShadowDialog.getLatestDialog().dismiss();

        shadowOf(observation).clickMenuItem(android.R.id.home);
        // Typed text makes the up arrow ask for confirmation instead of finishing.
        assertFalse(observation.isFinishing());
        assertEquals("Är du säker på att du vill lämna den nya säkerhetsobservationen?", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming finishes the screen without saving a local row or sending anything.
        assertTrue(observation.isFinishing());
        assertEquals(0, rowsOf("anna"));
        assertEquals(0, backend.occurrences("anna").size());
    }

    @Test
    public void eachRequiredFieldLeftOutShowsFillAllFields() throws Exception {
        MainActivity main = logIn("anna", "anna123", "Arbetsplats Umeå", "Visstidsanställd").get();
        // The unit case comes first: a picked unit is remembered for the next observation.
        for (int leftOut : new int[]{R.id.spinner_unit, R.id.spinner_reasonanddivergence, R.id.radiogroup_behaviour,
                R.id.radiogroup_employmentform, R.id.edittext_course_of_events}) {
            // Each round opens a fresh screen, so earlier rounds' fields do not carry over except
            // the remembered unit.
            SecurityObservationActivity observation = openNewObservation(main);
            // Every required field is filled except the one left out this round.
            if (leftOut != R.id.spinner_unit) {
                observation.findViewById(R.id.spinner_unit).performClick();
                pick(observation, "Arbetsplats Luleå");
            }
            if (leftOut != R.id.spinner_reasonanddivergence) {
                observation.findViewById(R.id.spinner_reasonanddivergence).performClick();
                pick(observation, "Personlig skyddsutrustning");
            }
            if (leftOut != R.id.radiogroup_behaviour) {
                observation.findViewById(R.id.radio_btn_safe).performClick();
            }
            if (leftOut != R.id.radiogroup_employmentform) {
                observation.findViewById(R.id.radio_btn_ownpersonel).performClick();
            }
            if (leftOut != R.id.edittext_course_of_events) {
                ((EditText) observation.findViewById(R.id.edittext_course_of_events)).setText("Hjälm saknas");
            }
            observation.findViewById(R.id.done).performClick();
            // The resource entry name is the assertion message, so a failure names the field that
            // was left out.
            assertEquals(observation.getResources().getResourceEntryName(leftOut), "Fyll i alla fält.", dialogMessage());
            assertFalse(observation.isFinishing());
            ShadowDialog.getLatestDialog().dismiss();
        }
        // After all five failed attempts nothing is stored locally or on the backend.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rowsOf("anna"));
        assertEquals(0, backend.occurrences("anna").size());
    }

    @Test
    public void pickedUnitIsOfferedNextTimeButNotForAnotherCompany() throws Exception {
        ActivityController<MainActivity> mainController = logIn("anna", "anna123", "Arbetsplats Umeå", "Visstidsanställd");
        MainActivity main = mainController.get();
        SecurityObservationActivity first = openNewObservation(main);
        // "Välj" is the unit placeholder shown before any unit has been picked.
        assertEquals("Välj", text(first, R.id.spinner_unit));
        // Sent without a photo, so only the occurrence count is waited for.
        fillAndSend(first, false);
        waitFor(() -> backend.occurrences("anna").size() == 1);

        SecurityObservationActivity second = openNewObservation(main);
        // The second screen is preselected with the unit picked last time.
        assertEquals("Arbetsplats Luleå", text(second, R.id.spinner_unit));
        second.findViewById(R.id.spinner_reasonanddivergence).performClick();
        pick(second, "Personlig skyddsutrustning");
        second.findViewById(R.id.radio_btn_safe).performClick();
        second.findViewById(R.id.radio_btn_ownpersonel).performClick();
        ((EditText) second.findViewById(R.id.edittext_course_of_events)).setText("Bra avspärrning");
        second.findViewById(R.id.done).performClick();
        waitFor(() -> backend.occurrences("anna").size() == 2);
        for (JsonObject sent : backend.occurrences("anna").values()) {
            // Both sends carry 102, so the preselected unit is sent like a picked one.
            assertEquals(102, sent.get("OccurrenceUnitId").getAsInt());
        }

        addAccount(mainController, "bertil", "bertil123", "Lager Borås", "Chaufför");
        SecurityObservationActivity other = openNewObservation(main);
        assertEquals("Arbetsplats Luleå", text(other, R.id.spinner_unit));
        // Selecting bertil's company reloads the lists. The remembered unit belongs to anna's
        // company, so the unit falls back to the placeholder.
        other.findViewById(R.id.select_company).findViewWithTag("bertil").performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Välj", text(other, R.id.spinner_unit));
        other.findViewById(R.id.spinner_reasonanddivergence).performClick();
        pick(other, "Trafiksäkerhet");
        other.findViewById(R.id.radio_btn_safe).performClick();
        other.findViewById(R.id.radio_btn_ownpersonel).performClick();
        ((EditText) other.findViewById(R.id.edittext_course_of_events)).setText("Backvarnare fungerar");
        other.findViewById(R.id.done).performClick();
        // The unit is left unset, so validation stops the send.
        assertEquals("Fyll i alla fält.", dialogMessage());
        shadowOf(Looper.getMainLooper()).idle();
        // No local row is made for bertil.
        assertEquals(0, rowsOf("bertil"));
    }

    @Test
    public void recreatedObservationLeavesUnansweredQuestionsOpenAndStillOffersUnits() {
        MainActivity main = logIn("anna", "anna123", "Arbetsplats Umeå", "Visstidsanställd").get();
        // Opened inline, not through openNewObservation, to keep the controller that recreate
        // needs.
        main.findViewById(com.getbase.floatingactionbutton.R.id.fab_expand_menu_button).performClick();
        main.findViewById(R.id.new_security_observation).performClick();
        ActivityController<SecurityObservationActivity> controller =
                Robolectric.buildActivity(SecurityObservationActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        ((EditText) controller.get().findViewById(R.id.edittext_course_of_events)).setText("Kabel över gången");
        // recreate rebuilds the activity. The typed text survives (it is sent below), while every
        // radio starts unchecked.
        SecurityObservationActivity observation = controller.recreate().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        for (int radio : new int[]{R.id.radio_btn_safe, R.id.radio_btn_notsafe, R.id.radio_btn_ownpersonel, R.id.radio_btn_entrepreneur}) {
            assertFalse(((RadioButton) observation.findViewById(radio)).isChecked());
        }
        // The unit list still opens and offers its units after recreation.
        observation.findViewById(R.id.spinner_unit).performClick();
        pick(observation, "Arbetsplats Luleå");
        observation.findViewById(R.id.spinner_reasonanddivergence).performClick();
        pick(observation, "Ordning och reda");
        observation.findViewById(R.id.done).performClick();
        // With both radio groups unanswered, validation blocks the send.
        assertEquals("Fyll i alla fält.", dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        observation.findViewById(R.id.radio_btn_notsafe).performClick();
        observation.findViewById(R.id.radio_btn_ownpersonel).performClick();
        observation.findViewById(R.id.done).performClick();
        waitFor(() -> backend.occurrences("anna").size() == 1);
        JsonObject sent = backend.occurrences("anna").values().iterator().next();
        assertEquals(102, sent.get("OccurrenceUnitId").getAsInt());
        // The text typed before recreation is what gets sent.
        assertEquals("Kabel över gången", sent.get("CourseOfEvents").getAsString());
        waitFor(() -> text(historyRow(main, 0), R.id.text).equals("Anmäld"));
    }

    // ---- helpers ----

    private SecurityObservationActivity openNewObservation(MainActivity main) {
        // The add menu must be expanded before its new-observation item is clicked.
        main.findViewById(com.getbase.floatingactionbutton.R.id.fab_expand_menu_button).performClick();
        main.findViewById(R.id.new_security_observation).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        SecurityObservationActivity observation = Robolectric.buildActivity(SecurityObservationActivity.class, intent).setup().get();
        // The screen shows a progress dialog while its lists load. Waiting for it to close makes
        // the choices pickable.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return observation;
    }

    /**
     * Fills every required field with fixed choices. Without the photo flow this is the smallest
     * complete observation.
     */
    private void fillAndSend(SecurityObservationActivity observation, boolean withPhoto) throws Exception {
        observation.findViewById(R.id.spinner_unit).performClick();
        pick(observation, "Arbetsplats Luleå");
        observation.findViewById(R.id.spinner_reasonanddivergence).performClick();
        pick(observation, "Ordning och reda");
        observation.findViewById(R.id.radio_btn_notsafe).performClick();
        observation.findViewById(R.id.radio_btn_entrepreneur).performClick();
        ((EditText) observation.findViewById(R.id.edittext_course_of_events)).setText("Verktyg på gångvägen");
        if (withPhoto) {
            addPhoto(observation);
        }
        observation.findViewById(R.id.done).performClick();
    }

    /** Adds a photo through the screen's own flow: the image grid, "choose existing", a JPEG file picked. */
    private void addPhoto(Activity observation) throws Exception {
        File jpeg = new File(app.getFilesDir(), "observation.jpg");
        // A 64 by 48 image is written as a JPEG file for the picker to return.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        observation.findViewById(R.id.picked_image).performClick();
        ShadowActivity.IntentForResult gridRequest = shadowOf(observation).getNextStartedActivityForResult();
        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, gridRequest.intent).setup().get();
        GalleryGridView gridView = grid.findViewById(R.id.gridView);
        // The add tile is found by its type, not by its position, because the grid may already
        // hold other tiles.
        for (int i = 0; i < gridView.getItemCount(); i++) {
            if (gridView.getItem(i) instanceof AddGridItem) {
                gridView.performItemClick(null, i, i);
            }
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult picker = shadowOf(grid).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        // The file Uri is returned as the picker's result, as if the user had chosen it.
        shadowOf(grid).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        // Waits until the grid holds the picked image before leaving it.
        waitFor(() -> gridView.getImageURIs().size() == 1);
        // Leaving with the up arrow sets the grid's result, which is then handed to the
        // observation's pending request.
        shadowOf(grid).clickMenuItem(android.R.id.home);
        shadowOf(observation).receiveResult(gridRequest.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the user's row in the history list and opens the screen it starts. */
    private static ShowSecurityObservationActivity openRow(MainActivity main, String userId) {
        ListView list = main.findViewById(R.id.occurrenceList);
        // Idles first so that the list adapter reflects every row written so far.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Cursor row = (Cursor) list.getAdapter().getItem(i);
            // Rows are matched by the userID column of the adapter's cursor.
            if (userId.equals(row.getString(row.getColumnIndex("userID")))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
            }
        }
        // The show screen is built from the intent MainActivity started on the click.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ShowSecurityObservationActivity show = Robolectric.buildActivity(ShowSecurityObservationActivity.class, intent).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return show;
    }

    private static View historyRow(MainActivity main, int position) {
        ListView list = main.findViewById(R.id.occurrenceList);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns a blank View when the row does not exist yet, so pollers see empty text instead
        // of an exception.
        if (list.getAdapter().getCount() <= position) {
            return new View(main);
        }
        return list.getAdapter().getView(position, null, list);
    }

    private int rowsOf(String userId) {
        // Counts the local event rows of one account through the content provider, independent of
        // the list's state.
        try (Cursor cursor = app.getContentResolver().query(AfaContentProvider.EVENT_CONTENT_URI, null,
                "userID = ?", new String[]{userId}, null)) {
            return cursor.getCount();
        }
    }

    private static String text(View parent, int id) {
        TextView view = parent.findViewById(id);
        // A null view, as in historyRow's blank View, gives "".
        return view == null ? "" : view.getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails at once if the latest dialog has been closed, before reading its standard message
        // view.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}

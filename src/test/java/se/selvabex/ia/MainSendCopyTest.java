/*
 * Tests copying a sent report from anna's account to bertil's account in another company. sendCopy
 * walks the long-press menu, the company choice, the unit picker and the confirmation, then
 * returns the JSON the backend received for bertil. The occurrence and observation tests check the
 * copy's unit, type and reason fields, and that the rows are labelled "Kopia" and "Kopierad". A
 * third test makes the fields fetch fail and expects the unknown-error toast and a closed dialog.
 */
package se.selvabex.ia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.selvabex.ia.user.SharedPreferencesWrapper;

public class MainSendCopyTest extends MainScreenTestBase {

    private JsonObject sendCopy(MainActivity main, long rowId, String unit) {
        // Clears earlier started activities, so that the peek below sees only the unit picker this
        // copy opens.
        forgetStartedActivities(main);
        longPress(main, rowId);
        // The second item of the row's long-press menu is the copy action.
        assertEquals("Skicka kopia", dialogItems()[1]);
        chooseInDialog(1);
        // Only the other company is offered, as the single entry of the next dialog.
        assertArrayEquals(new String[]{"Transport & Logistik AB"}, dialogItems());
        chooseInDialog(0);
        // The unit picker is started for a result; the wait lasts until it has been launched.
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        pick(main, unit);
        // The confirmation message names the chosen company and unit, separated by a comma.
        assertEquals("Transport & Logistik AB, " + unit, dialogMessage());
        pressInDialog(YES);
        waitFor(() -> !backend.occurrences("bertil").isEmpty());
        // bertil's account has received only this copy, so its first occurrence is the copy.
        return backend.occurrences("bertil").values().iterator().next();
    }

    @Test
    public void sentOccurrenceIsCopiedToTheOtherCompanysPickedUnit() {
        ActivityController<MainActivity> controller = settled(logIn("anna", "anna123", "Arbetsplats Umeå", "Visstidsanställd"));
        MainActivity main = controller.get();
        addAccount(controller, "bertil", "bertil123", "Lager Borås", "Chaufför");
        long source = postOccurrence(main, "anna", 2, 101, 21, false);
        waitFor(() -> "Anmäld".equals(text(row(main, source), R.id.text)));

        JsonObject copy = sendCopy(main, source, "Terminal Göteborg");
        // The picked unit goes out as OccurrenceUnitId (200 for Terminal Göteborg), while the
        // source's ReasonId is left out of an occurrence copy.
        assertEquals(200, copy.get("OccurrenceUnitId").getAsInt());
        assertEquals(2, copy.get("OccurrenceTypeId").getAsInt());
        assertFalse(copy.has("ReasonId"));
        assertEquals(11, copy.get("EmploymentTypeId").getAsInt());
        // The copy is stored last, so it is the newest history row.
        long copyRow = lastRowId();
        waitFor(() -> "Anmäld".equals(text(row(main, copyRow), R.id.text)));
        assertEquals("Kopia", text(row(main, copyRow), R.id.copy_state));
        assertEquals("Transport & Logistik AB", text(row(main, copyRow), R.id.company_name));
        assertEquals("Kopierad", text(row(main, source), R.id.copy_state));
    }

    @Test
    public void failedFieldsFetchEndsTheCopysWaitAndSaysSo() {
        ActivityController<MainActivity> controller = settled(logIn("anna", "anna123", "Arbetsplats Umeå", "Visstidsanställd"));
        MainActivity main = controller.get();
        addAccount(controller, "bertil", "bertil123", "Lager Borås", "Chaufför");
        long source = postOccurrence(main, "anna", 2, 101, 21, false);
        waitFor(() -> "Anmäld".equals(text(row(main, source), R.id.text)));

        // A custom backend typed without its closing slash: no call can be built from it.
        SharedPreferencesWrapper.setBackend(app, backend.getBaseUrl() + "api");
        longPress(main, source);
        chooseInDialog(1);
        chooseInDialog(0);
        // Waits until the failure surfaces as the unknown-error toast, then the latest dialog must
        // no longer be showing.
        waitFor(() -> app.getString(R.string.unknown_error_msg).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void sentSafetyObservationIsCopiedToTheOtherCompanysPickedUnit() {
        ActivityController<MainActivity> controller = settled(logIn("anna", "anna123", "Arbetsplats Umeå", "Visstidsanställd"));
        MainActivity main = controller.get();
        addAccount(controller, "bertil", "bertil123", "Lager Borås", "Chaufför");
        long source = postObservation(main, "anna", 101, 131, "Personlig skyddsutrustning");
        waitFor(() -> "Anmäld".equals(text(row(main, source), R.id.text)));

        JsonObject copy = sendCopy(main, source, "Lager Borås");
        // Lager Borås goes out as unit 201, and an observation copy keeps its reason, 131.
        assertEquals(201, copy.get("OccurrenceUnitId").getAsInt());
        assertEquals(13, copy.get("OccurrenceTypeId").getAsInt());
        assertEquals(131, copy.get("ReasonId").getAsInt());
        long copyRow = lastRowId();
        waitFor(() -> "Anmäld".equals(text(row(main, copyRow), R.id.text)));
        assertEquals("Kopia", text(row(main, copyRow), R.id.copy_state));
        assertEquals("Kopierad", text(row(main, source), R.id.copy_state));
    }
}

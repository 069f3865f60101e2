/*
 * Checks the occurrence form's rules end to end by driving OccurrenceActivity through its real
 * views with OccurrenceTestBase's helpers and then reading what reached the backend.
 * sentOccurrence waits until the account holds exactly one occurrence and returns it. The first
 * test replaces the shared backend with one built from an edited seed and points the app at it
 * before logging in. The photo test also relies on Robolectric's toast and connectivity shadows,
 * which it resets and sets between steps.
 */
package se.selvabex.ia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import se.selvabex.ia.backend.BackendStandIn;
import se.selvabex.ia.imagegallery.ui.ImageGridActivity;
import se.selvabex.ia.occurrence.OccurrenceActivity;
import se.selvabex.ia.user.SharedPreferencesWrapper;

public class OccurrenceRulesTest extends OccurrenceTestBase {

    @Test
    public void fatalityNameFieldHoldsTheInjuredPersonAndTheReporterBecomesContact() throws Exception {
        // The running backend is stopped before the field is replaced, so the test does not leave
        // the first server running.
        backend.stop();
        Path seed = Files.createTempFile("seed", ".json");
        // replaceFirst matches the array's opening bracket (escaped as \\[ because [ is a regex
        // metacharacter) and writes it back followed by the new type and a comma. The existing
        // entries follow unchanged, so the new type with id 1 is simply added first.
        Files.writeString(seed, Files.readString(Paths.get(BackendStandIn.DEFAULT_SEED)).replaceFirst("\"OccurrenceTypes\": \\[",
                "\"OccurrenceTypes\": [{\"OccurrenceType\": \"Dödsolycka\", \"OccurrenceTypeId\": 1, \"HasAction\": true,"
                        + " \"HasInvestigation\": true, \"OccurrenceNameDescription\": \"Den omkomnes namn\"},"));
        backend = new BackendStandIn(0, seed.toString());
        backend.start();
        // Must come before newOccurrence logs in, so that the login and the list loading both
        // reach the new server.
        SharedPreferencesWrapper.setBackend(app, backend.getBaseUrl());

        OccurrenceActivity occurrence = newOccurrence().get();
        choose(occurrence, R.id.occurrence_type, "Dödsolycka");
        // Choosing this type shows the name field, titled with the seed's
        // OccurrenceNameDescription and prefilled with "Test Testsson", the value later sent as
        // ContactPerson.
        assertEquals(View.VISIBLE, occurrence.findViewById(R.id.occurrence_name_text).getVisibility());
        assertEquals("Den omkomnes namn", text(occurrence, R.id.occurrence_name_title));
        assertEquals("Test Testsson", text(occurrence, R.id.occurrence_name_text));
        // Overwriting the prefilled name keeps the two values apart in the sent JSON.
        type(occurrence, R.id.occurrence_name_text, "Lisa Ek");
        choose(occurrence, R.id.occurrence_unit, "Arbetsplats Umeå");
        type(occurrence, R.id.course_of_events_field, "Föll från taket.");
        type(occurrence, R.id.per_cause, "Räcket saknades.");
        type(occurrence, R.id.per_solution, "Räcke monterat.");
        occurrence.findViewById(R.id.done).performClick();

        // Name carries the typed name, while ContactPerson keeps the name that was prefilled.
        JsonObject sent = sentOccurrence("anna");
        assertEquals("Lisa Ek", sent.get("Name").getAsString());
        assertEquals("Test Testsson", sent.get("ContactPerson").getAsString());
    }

    @Test
    public void improvementSendsNoReasonCauseOrAction() {
        OccurrenceActivity occurrence = newOccurrence().get();
        // Every near-miss field is filled first, so the nulls below show that switching the type
        // drops values already entered, not that they were never set.
        fillNearMiss(occurrence);
        choose(occurrence, R.id.occurrence_type, "Förbättringsförslag");
        assertEquals(View.GONE, occurrence.findViewById(R.id.proposal_layout).getVisibility());
        assertEquals("Beskriv förbättringen", ((TextInputLayout) occurrence.findViewById(R.id.label_edittext)).getHint().toString());
        occurrence.findViewById(R.id.done).performClick();

        JsonObject sent = sentOccurrence("anna");
        // 11 is the id the backend gives the type chosen last, so the late switch is what gets
        // sent.
        assertEquals(11, sent.get("OccurrenceTypeId").getAsInt());
        for (String key : List.of("ReasonId", "InvolvedsOpinionOnTheCause", "InvolvedsProposalOrActionPerformed", "Investigation", "Action")) {
            // The key is the assertion message, so a failure names the field that was still sent.
            assertNull(key, sent.get(key));
        }
    }

    @Test
    public void investigationAndActionFieldsFollowTheAccountsRightsAndTheType() {
        // ActionOk is cleared on the backend account before logging in, so the rights the app
        // loads already lack it.
        backend.account("anna").addProperty("ActionOk", false);
        OccurrenceActivity occurrence = newOccurrence().get();
        TextInputLayout cause = occurrence.findViewById(R.id.perceived_cause_input_layout);
        TextInputLayout solution = occurrence.findViewById(R.id.proposal_input_layout);

        choose(occurrence, R.id.occurrence_type, "Tillbud");
        assertEquals("Upplevd orsak", cause.getHint().toString());
        assertEquals(View.GONE, occurrence.findViewById(R.id.cb_cause_completed).getVisibility());
        // Switching from "Tillbud" to "Olycksfall" relabels both text fields. The action checkbox
        // stays hidden because the account lacks ActionOk.
        choose(occurrence, R.id.occurrence_type, "Olycksfall");
        assertEquals("Utredning", cause.getHint().toString());
        assertEquals("Förslag till åtgärd", solution.getHint().toString());
        assertEquals(View.GONE, occurrence.findViewById(R.id.cb_action_completed).getVisibility());

        choose(occurrence, R.id.cause, "Fall från höjd");
        choose(occurrence, R.id.occurrence_category_text, "Ställning");
        choose(occurrence, R.id.occurrence_unit, "Arbetsplats Umeå");
        type(occurrence, R.id.occurrence_name_text, "Kalle Ek");
        type(occurrence, R.id.course_of_events_field, "Föll från ställningen.");
        type(occurrence, R.id.per_cause, "Utredd: räcket saknades.");
        type(occurrence, R.id.per_solution, "Sätt upp räcke.");
        // Ticking cause-completed is what makes InvestigationOk true in the sent JSON.
        occurrence.findViewById(R.id.cb_cause_completed).performClick();
        occurrence.findViewById(R.id.done).performClick();

        JsonObject sent = sentOccurrence("anna");
        // The same per_cause text goes out as Investigation rather than
        // InvolvedsOpinionOnTheCause, and per_solution as InvolvedsProposalOrActionPerformed
        // rather than Action.
        assertEquals("Utredd: räcket saknades.", sent.get("Investigation").getAsString());
        assertEquals("Sätt upp räcke.", sent.get("InvolvedsProposalOrActionPerformed").getAsString());
        assertEquals(true, sent.get("InvestigationOk").getAsBoolean());
        assertFalse(sent.get("ActionOk").getAsBoolean());
        assertNull(sent.get("InvolvedsOpinionOnTheCause"));
        assertNull(sent.get("Action"));
    }

    @Test
    public void photosOverFiveMegabytesWarnOffWifiOnly() throws Exception {
        OccurrenceActivity occurrence = newOccurrence().get();
        // The returned request is kept so closePhotos can hand the grid's result back to the same
        // request.
        ShadowActivity.IntentForResult photos = tapPhotos(occurrence);
        ImageGridActivity grid = open(ImageGridActivity.class, photos.intent);
        pickPhoto(grid, jpeg("ett.jpg", 1100, 1100));
        closePhotos(occurrence, photos, grid);
        // One photo gives no warning. The toast after the second shows that only the combined
        // attachments cross the limit.
        assertEquals(0, ShadowToast.shownToastCount());

        photos = tapPhotos(occurrence);
        grid = open(ImageGridActivity.class, photos.intent);
        pickPhoto(grid, jpeg("tva.jpg", 1100, 1100));
        closePhotos(occurrence, photos, grid);
        assertEquals("Bilagorna är större än 5 MB.", ShadowToast.getTextOfLatestToast());

        // Clears the toast count so the last assertion sees only toasts shown after this point.
        ShadowToast.reset();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes Robolectric report a connected Wi-Fi network.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        photos = tapPhotos(occurrence);
        grid = open(ImageGridActivity.class, photos.intent);
        // Reopening and closing the grid without adding anything keeps the attachments over the
        // limit, so the missing toast comes from the Wi-Fi state alone.
        closePhotos(occurrence, photos, grid);
        assertEquals(0, ShadowToast.shownToastCount());
    }
}

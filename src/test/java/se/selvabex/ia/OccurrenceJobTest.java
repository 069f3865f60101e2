/*
 * End-to-end tests of the occurrence screens against the backend. They fill a new report with
 * photos and check the exact JSON sent and the JPEG uploaded. They also cover the photo grid
 * across recreation, a report left with Back that is kept as a draft then edited and sent, and
 * form state surviving recreation. Further tests show a sent report read-only and copy it, refuse
 * missing fields and a future date, and send offline so that a row is left to resend. Background
 * work is awaited with waitFor, and each test ends on the history list or the backend.
 */
package se.selvabex.ia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity;

import se.selvabex.ia.imagegallery.ui.ImageDetailActivity;
import se.selvabex.ia.imagegallery.ui.ImageGridActivity;
import se.selvabex.ia.occurrence.CopyOccurrenceActivity;
import se.selvabex.ia.occurrence.EditOccurrenceActivity;
import se.selvabex.ia.occurrence.OccurrenceActivity;
import se.selvabex.ia.occurrence.ShowOccurrenceActivity;
import se.selvabex.ia.views.GalleryGridView;

public class OccurrenceJobTest extends OccurrenceTestBase {

    @Test
    public void newOccurrenceWithPhotosIsSentAndListedWithTheServersSerial() throws Exception {
        OccurrenceActivity occurrence = newOccurrence().get();
        choose(occurrence, R.id.occurrence_type, "Olycksfall");
        choose(occurrence, R.id.cause, "Klämskada");
        choose(occurrence, R.id.occurrence_category_text, "Ställning");
        choose(occurrence, R.id.occurrence_unit, "Arbetsplats Luleå");
        // Two days ago at 08:30 keeps the date in the past and fixes the time the JSON must carry
        // as "08:30".
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_MONTH, -2);
        when.set(Calendar.HOUR_OF_DAY, 8);
        when.set(Calendar.MINUTE, 30);
        setDate(occurrence, when);
        setTime(occurrence, when);
        placeOnMap(occurrence);
        type(occurrence, R.id.occurrence_name_text, "Kalle Ek");
        type(occurrence, R.id.course_of_events_field, "Klämde handen i ställningen.");
        type(occurrence, R.id.per_cause, "Skyddet saknades.");
        type(occurrence, R.id.per_solution, "Skyddet sattes upp.");

        // The photo grid is opened from the intent the form started for a result, so that
        // closePhotos can hand the result back.
        ShadowActivity.IntentForResult photos = tapPhotos(occurrence);
        ImageGridActivity grid = open(ImageGridActivity.class, photos.intent);
        File picked = jpeg("bild.jpg", 1200, 900);
        pickPhoto(grid, picked);
        takePhoto(grid, 1600, 1200);
        GalleryGridView gallery = grid.findViewById(R.id.gridView);
        // Clicking position 1, the camera photo, opens the detail pager on that photo out of the
        // two.
        gallery.performItemClick(null, 1, 1);
        ImageDetailActivity detail = open(ImageDetailActivity.class, shadowOf(grid).getNextStartedActivity());
        ViewPager pager = detail.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The camera photo goes: Glide cannot decode the PNG ImageUtils rewrites it to under legacy graphics.
        Menu menu = shadowOf(grid).getOptionsMenu();
        // The first menu item enters marking mode; marking position 1 and pressing trash must
        // leave only the picked file.
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        gallery.performItemClick(null, 1, 1);
        grid.getWindow().getDecorView().findViewById(R.id.trash).performClick();
        assertEquals(List.of(Uri.fromFile(picked)), gallery.getImageURIs());
        closePhotos(occurrence, photos, grid);

        occurrence.findViewById(R.id.done).performClick();

        JsonObject sent = sentOccurrence("anna");
        // %tF prints when as yyyy-MM-dd; the whole JSON is compared as a string, so field order
        // matters as much as the values.
        String expected = String.format("{\"OccurrenceTypeId\":2,\"Date\":\"%tF\",\"Time\":\"08:30\","
                + "\"PositionLat\":63.015106,\"PositionLong\":17.929688,\"OccurrenceUnitId\":102,\"ReasonId\":22,"
                + "\"InvestigationOk\":false,\"ActionOk\":false,\"CourseOfEvents\":\"Klämde handen i ställningen.\","
                + "\"Name\":\"Kalle Ek\",\"ContactPerson\":\"Test Testsson\",\"Investigation\":\"Skyddet saknades.\","
                + "\"Action\":\"Skyddet sattes upp.\",\"Email\":\"anna@insurance-app.example\",\"EmploymentUnitId\":101,"
                + "\"EmploymentTypeId\":2,\"CategoryId\":1}", when);
        // Rounds the coordinates to six decimals, so digits further down do not break the string
        // comparison.
        sent.addProperty("PositionLat", Math.round(sent.get("PositionLat").getAsDouble() * 1e6) / 1e6);
        sent.addProperty("PositionLong", Math.round(sent.get("PositionLong").getAsDouble() * 1e6) / 1e6);
        assertEquals(expected, sent.toString());
        int id = backend.occurrences("anna").keySet().iterator().next();
        // The photo upload follows the occurrence post, so the test polls until the one file has
        // arrived.
        waitFor(() -> backend.uploadedFiles(id).size() == 1);
        byte[] jpeg = backend.uploadedFiles(id).get("image-0.jpg");
        // Every JPEG file begins with the SOI marker bytes 0xFF 0xD8.
        assertTrue(jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);

        // The single history row must show the server's serial as "Nr H-" plus the id.
        waitFor(() -> historySize() == 1 && text(historyRow(0), R.id.id).equals("Nr H-" + id));
    }

    @Test
    public void photoGridOffersMarkingAfterAPickAndKeepsItsPhotosThroughRecreation() throws Exception {
        OccurrenceActivity occurrence = newOccurrence().get();
        ShadowActivity.IntentForResult photos = tapPhotos(occurrence);
        ImageGridActivity grid = open(ImageGridActivity.class, photos.intent);
        pickPhoto(grid, jpeg("bild.jpg", 800, 600));
        // After a pick, the grid's first menu item offers marking.
        assertEquals("Markera", shadowOf(grid).getOptionsMenu().getItem(0).getTitle().toString());
        closePhotos(occurrence, photos, grid);

        // The picked photo is trashed, and the grid is recreated while the camera app is open.
        photos = tapPhotos(occurrence);
        // Built through a controller so that the same grid can be recreated later in the test.
        ActivityController<ImageGridActivity> screen = Robolectric.buildActivity(ImageGridActivity.class, photos.intent).setup();
        grid = screen.get();
        Menu menu = shadowOf(grid).getOptionsMenu();
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        ((GalleryGridView) grid.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
        grid.getWindow().getDecorView().findViewById(R.id.trash).performClick();
        // Granting CAMERA lets addPhoto launch the camera intent.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ShadowActivity.IntentForResult camera = addPhoto(grid, 0);
        // The camera intent names an EXTRA_OUTPUT URI, and the test writes a 640×480 JPEG there as
        // a camera app would.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result arrives at the recreated instance with no data intent, so the grid must keep
        // the output URI across recreation to find the photo.
        grid = screen.recreate().get();
        grid.onActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        GalleryGridView gallery = grid.findViewById(R.id.gridView);
        waitFor(() -> !gallery.getImageURIs().isEmpty());
        // Only the camera photo is listed; the trashed pick stays gone after recreation.
        assertEquals(List.of(output), gallery.getImageURIs());
    }

    @Test
    public void leftOccurrenceIsKeptAsDraftThatEditShowsAndSends() {
        ActivityController<OccurrenceActivity> screen = newOccurrence();
        fillNearMiss(screen.get());
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        // The row is listed as sending first; it becomes a draft once the background update lands.
        waitFor(() -> historySize() == 1 && historyRow(0).findViewById(R.id.edit_button).getVisibility() == View.VISIBLE);
        // A draft is stored without reaching the backend.
        assertTrue(backend.occurrences("anna").isEmpty());

        ListView history = main.findViewById(R.id.occurrenceList);
        // Clicking the draft row must start EditOccurrenceActivity, which is built from that
        // started intent.
        history.performItemClick(historyRow(0), 0, history.getAdapter().getItemId(0));
        ActivityController<EditOccurrenceActivity> editScreen =
                Robolectric.buildActivity(EditOccurrenceActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // Waits until the dialog shown while the lists load has closed, and only then reads the
        // fields.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of("Tillbud", "Halka", "Maskin", "Arbetsplats Umeå", "Halkade på lastkajen.", "Is på kajen.", "Kajen sandades."),
                Stream.of(R.id.occurrence_type, R.id.cause, R.id.occurrence_category_text, R.id.occurrence_unit,
                        R.id.course_of_events_field, R.id.per_cause, R.id.per_solution).map(id -> text(editScreen.get(), id)).collect(Collectors.toList()));
        // An edit outlives the edit screen being recreated.
        ((EditText) editScreen.get().findViewById(R.id.course_of_events_field)).setText("Halkade på isen.");
        EditOccurrenceActivity edit = editScreen.recreate().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Halkade på isen.", text(edit, R.id.course_of_events_field));
        edit.findViewById(R.id.done).performClick();

        JsonObject sent = sentOccurrence("anna");
        assertEquals(3, sent.get("OccurrenceTypeId").getAsInt());
        assertEquals(31, sent.get("ReasonId").getAsInt());
        assertEquals(2, sent.get("CategoryId").getAsInt());
        assertEquals("Halkade på isen.", sent.get("CourseOfEvents").getAsString());
        // For this report the cause field goes out as InvolvedsOpinionOnTheCause, where the first
        // test's report sent it as Investigation.
        assertEquals("Is på kajen.", sent.get("InvolvedsOpinionOnTheCause").getAsString());
        assertEquals("Kajen sandades.", sent.get("Action").getAsString());
        // Once sent, the row no longer offers editing.
        waitFor(() -> historySize() == 1 && historyRow(0).findViewById(R.id.edit_button).getVisibility() == View.GONE);
    }

    @Test
    public void filledOccurrenceOutlivesTheScreenBeingRecreatedAndIsSent() {
        ActivityController<OccurrenceActivity> screen = newOccurrence();
        fillNearMiss(screen.get());
        // Recreating right after filling must restore every chosen and typed value.
        OccurrenceActivity occurrence = screen.recreate().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of("Tillbud", "Halka", "Maskin", "Arbetsplats Umeå", "Halkade på lastkajen.", "Is på kajen.", "Kajen sandades."),
                Stream.of(R.id.occurrence_type, R.id.cause, R.id.occurrence_category_text, R.id.occurrence_unit,
                        R.id.course_of_events_field, R.id.per_cause, R.id.per_solution).map(id -> text(occurrence, id)).collect(Collectors.toList()));
        occurrence.findViewById(R.id.done).performClick();
        JsonObject sent = sentOccurrence("anna");
        assertEquals(31, sent.get("ReasonId").getAsInt());
        assertEquals(2, sent.get("CategoryId").getAsInt());
        assertEquals("Halkade på lastkajen.", sent.get("CourseOfEvents").getAsString());
        // The sent row's status lands from background threads; the test ends once it has.
        waitFor(() -> historySize() == 1 && "Anmäld".equals(text(historyRow(0), R.id.text)));
    }

    @Test
    public void sentOccurrenceIsShownAndCopiedToTheOtherCompany() {
        logInAnna();
        addAccount(mainScreen, "bertil", "bertil123", "Terminal Göteborg", "Chaufför");
        OccurrenceActivity occurrence = addMenuOccurrence().get();
        // Tapping the company chip tagged "bertil" switches the form to that account, and its
        // lists load behind a dialog.
        occurrence.findViewById(R.id.companies).findViewWithTag("bertil").performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        choose(occurrence, R.id.occurrence_type, "Arbetsskada");
        choose(occurrence, R.id.cause, "Lyft och bärande");
        choose(occurrence, R.id.occurrence_category_text, "Fordon");
        choose(occurrence, R.id.occurrence_unit, "Terminal Göteborg");
        type(occurrence, R.id.course_of_events_field, "Ryggen tog skada vid lyft.");
        type(occurrence, R.id.per_cause, "Tungt gods.");
        type(occurrence, R.id.per_solution, "Använd lyfthjälpmedel.");
        occurrence.findViewById(R.id.done).performClick();
        // The report is sent under bertil, carrying his employment unit 200.
        assertEquals(200, sentOccurrence("bertil").get("EmploymentUnitId").getAsInt());
        waitFor(() -> historySize() == 1 && historyRow(0).findViewById(R.id.id).getVisibility() == View.VISIBLE);

        ShowOccurrenceActivity show = openHistoryRow(0, ShowOccurrenceActivity.class);
        assertEquals(List.of("Arbetsskada", "Lyft och bärande", "Fordon", "Terminal Göteborg", "Ryggen tog skada vid lyft.", "Tungt gods.", "Använd lyfthjälpmedel."),
                Stream.of(R.id.occurrence_type, R.id.cause, R.id.occurrence_category_text, R.id.occurrence_unit,
                        R.id.course_of_events_field, R.id.per_cause, R.id.per_solution).map(id -> text(show, id)).collect(Collectors.toList()));
        // The show screen is read-only: the fields are disabled and Done is hidden.
        assertFalse(show.findViewById(R.id.course_of_events_field).isEnabled());
        assertEquals(View.GONE, show.findViewById(R.id.done).getVisibility());

        show.findViewById(R.id.copy).performClick();
        CopyOccurrenceActivity copy = open(CopyOccurrenceActivity.class, shadowOf(show).getNextStartedActivity());
        assertEquals("Händelse (kopia)", copy.getTitle().toString());
        // The copy screen belongs to anna even though the source report was bertil's.
        assertEquals("anna", copy.getUserModel().getUserId());
        choose(copy, R.id.occurrence_type, "Tillbud");
        choose(copy, R.id.cause, "Halka");
        choose(copy, R.id.occurrence_category_text, "Maskin");
        choose(copy, R.id.occurrence_unit, "Arbetsplats Umeå");
        copy.findViewById(R.id.done).performClick();

        JsonObject copied = sentOccurrence("anna");
        assertEquals(3, copied.get("OccurrenceTypeId").getAsInt());
        assertEquals(101, copied.get("OccurrenceUnitId").getAsInt());
        // The copy takes anna's employment unit and type while keeping the source's texts.
        assertEquals(101, copied.get("EmploymentUnitId").getAsInt());
        assertEquals(2, copied.get("EmploymentTypeId").getAsInt());
        assertEquals("Ryggen tog skada vid lyft.", copied.get("CourseOfEvents").getAsString());
        assertEquals("Använd lyfthjälpmedel.", copied.get("Action").getAsString());
        mainScreen.pause().resume();
        // The two rows carry "Kopia" and "Kopierad" in either order, so the labels are compared as
        // a set.
        waitFor(() -> historySize() == 2 && Set.of("Kopia", "Kopierad").equals(new HashSet<>(List.of(
                text(historyRow(0), R.id.copy_state), text(historyRow(1), R.id.copy_state)))));
    }

    @Test
    public void doneWithAFieldMissingSendsNothingAndAFutureTimeIsRefused() {
        OccurrenceActivity occurrence = newOccurrence().get();
        // Recorded so that the test can check that a refused date leaves the shown time unchanged.
        String shownTime = text(occurrence, R.id.time);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        setDate(occurrence, tomorrow);
        assertEquals("En händelse kan inte ha inträffat i framtiden.", ShadowToast.getTextOfLatestToast());
        assertEquals(shownTime, text(occurrence, R.id.time));
        fillNearMiss(occurrence);
        // Empties one required field, so that Done is refused.
        type(occurrence, R.id.per_cause, "");

        occurrence.findViewById(R.id.done).performClick();
        assertEquals("Fyll i alla obligatoriska fält.", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        waitFor(() -> true);
        assertEquals(0, historySize());
        assertTrue(backend.occurrences("anna").isEmpty());

        type(occurrence, R.id.per_cause, "Is på kajen.");
        occurrence.findViewById(R.id.done).performClick();
        JsonObject sent = sentOccurrence("anna");
        String sentTime = sent.get("Date").getAsString() + " " + sent.get("Time").getAsString();
        // The sent date and time are compared as "yyyy-MM-dd HH:mm" text with now; in that
        // fixed-width form, text order matches time order, and %<tR reuses the same Calendar.
        assertTrue(sentTime.compareTo(String.format("%tF %<tR", Calendar.getInstance())) <= 0);
    }

    @Test
    public void offlineTheListsComeFromTheCacheAndDoneLeavesAFailedRowToResend() {
        // The screen is opened once while the backend runs, so that its lists are cached before
        // the backend stops.
        newOccurrence();
        backend.stop();
        OccurrenceActivity offline = addMenuOccurrence().get();
        // Offline, the form shows the unknown-error toast, yet the lists still fill from the cache
        // for fillNearMiss.
        assertEquals("Ett okänt fel uppstod.", ShadowToast.getTextOfLatestToast());
        fillNearMiss(offline);
        offline.findViewById(R.id.done).performClick();
        // Done offline leaves one failed row that shows its resend button.
        waitFor(() -> historySize() == 1 && historyRow(0).findViewById(R.id.resend_button).getVisibility() == View.VISIBLE);
    }
}

/*
 * Checks that resuming main caches a user's checklists and units locally, so a checklist can still
 * be started after the backend stops. Once the backend is stopped, the unit and checklist pickers
 * and the question rows can only come from the cache.
 */
package se.selvabex.ia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import se.selvabex.ia.checklists.CreateChecklistActivity;
import se.selvabex.ia.models.Unit;
import se.selvabex.ia.storage.StorageHelper;

public class MainChecklistCacheTest extends MainScreenTestBase {

    /**
     * Measures and lays out the whole window at a fixed 1080×8000 before searching for the text;
     * the tall height makes every question row get laid out.
     */
    private static boolean laidOutShows(View root, String text) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 8000);
        return showsText(root, text);
    }

    @Test
    public void resumeCachesChecklistsSoOneCanBeStartedOffline() {
        MainActivity main = logIn("anna", "anna123", "Arbetsplats Umeå", "Visstidsanställd").get();
        // Caching runs in the background; once checklist 501 is stored it should hold 2 questions,
        // and 3 occurrence units should be stored.
        waitFor(() -> StorageHelper.getStoredChecklist(app, "anna", 501) != null);
        assertEquals(2, StorageHelper.getStoredChecklist(app, "anna", 501).getChecklistItems().size());
        assertEquals(3, StorageHelper.getUnits(app, "anna", Unit.Type.OCCURRENCE).size());

        backend.stop();
        // Clears the recorded starts, so the next started activity is the one opened by the
        // new-checklist button.
        forgetStartedActivities(main);
        main.findViewById(R.id.new_checklist).performClick();
        CreateChecklistActivity checklist = Robolectric.buildActivity(CreateChecklistActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Waits until any loading dialog is gone before clicking; the same wait is repeated after
        // the unit is picked.
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        checklist.findViewById(R.id.unit_button).performClick();
        pick(checklist, "Arbetsplats Umeå");
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        checklist.findViewById(R.id.checklist_button).performClick();
        pick(checklist, "Skyddsrond");
        View root = checklist.getWindow().getDecorView();
        waitFor(() -> laidOutShows(root, "1. Är nödutgångarna fria?") && laidOutShows(root, "2. Finns första hjälpen-utrustning?"));
        assertEquals("Skyddsrond", ((TextView) checklist.findViewById(R.id.checklist_button)).getText().toString());
    }
}

/*
 * Tests three ways a history row that failed to send is sent again. The first is the row's resend
 * button once the backend is reachable. The second is the main screen loading for the first time
 * in a fresh launch. The third is a row the server stored whose photo upload was refused, where
 * only the photo goes again. A post is made to fail by stopping the backend or changing the
 * account's password. restartBackend brings up a new backend on the same port so the address the
 * app holds still reaches it.
 */
package se.selvabex.ia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import se.selvabex.ia.backend.BackendStandIn;

public class MainResendTest extends MainScreenTestBase {

    private void restartBackend(int port) throws Exception {
        // Reuses the old port so that requests built from the app's stored backend address reach
        // the new instance.
        backend = new BackendStandIn(port);
        backend.start();
    }

    @Test
    public void failedRowIsResentWithItsButtonOnceTheBackendIsBack() throws Exception {
        MainActivity main = settled(logIn("anna", "anna123", "Arbetsplats Umeå", "Visstidsanställd")).get();
        int port = backend.getPort();
        backend.stop();
        long failed = postOccurrence(main, "anna", 3, 101, 31, false);
        waitFor(() -> shown(row(main, failed), R.id.resend_button));
        // A failed row shows this failure text in place of its status.
        assertEquals("Händelsen kunde inte skickas", text(row(main, failed), R.id.text));

        restartBackend(port);
        row(main, failed).findViewById(R.id.resend_button).performClick();
        waitFor(() -> "Anmäld".equals(text(row(main, failed), R.id.text)));
        assertEquals(1, backend.occurrences("anna").size());
        // The backend keys each occurrence by its own serial, and the row's id field must show "Nr
        // H-" followed by that serial.
        int id = backend.occurrences("anna").keySet().iterator().next();
        assertEquals("Nr H-" + id, text(row(main, failed), R.id.id));
        assertFalse(shown(row(main, failed), R.id.resend_button));
    }

    @Test
    public void failedRowsAreResentWhenTheMainScreenFirstLoads() throws Exception {
        ActivityController<MainActivity> first = settled(logIn("anna", "anna123", "Arbetsplats Umeå", "Visstidsanställd"));
        int port = backend.getPort();
        backend.stop();
        long failed = postOccurrence(first.get(), "anna", 3, 101, 31, false);
        waitFor(() -> shown(row(first.get(), failed), R.id.resend_button));
        // The first main screen is torn down completely so that the next launch goes through
        // StartActivity like a cold start.
        first.pause().stop().destroy();

        restartBackend(port);
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class, launcherIntent()).setup();
        // Builds MainActivity from the intent StartActivity started, so the screen loads as it
        // does after a real launch.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(start.get()).getNextStartedActivity()).setup().get();
        waitFor(() -> "Anmäld".equals(text(row(main, failed), R.id.text)));
        assertEquals(1, backend.occurrences("anna").size());
    }

    @Test
    public void rowSavedButWithoutItsPhotoResendsOnlyThePhoto() {
        MainActivity main = settled(logIn("anna", "anna123", "Arbetsplats Umeå", "Visstidsanställd")).get();
        long row = postOccurrence(main, "anna", 3, 101, 31, false, new ArrayList<>(Arrays.asList(photo())));
        // The photo is read (and then uploaded) only once the main looper runs: the account's
        // password is changed after the save and before that, so the upload alone is refused.
        long end = System.currentTimeMillis() + 15000;
        while (backend.occurrences("anna").isEmpty() && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        int id = backend.occurrences("anna").keySet().iterator().next();
        backend.account("anna").addProperty("Password", "nytt");
        waitFor(() -> shown(row(main, row), R.id.resend_button));
        // The row must be in state 3, and the server must have no file for the saved occurrence.
        assertEquals(3, sendState(row));
        assertTrue(backend.uploadedFiles(id).isEmpty());

        // Restoring the password lets the resend's upload be accepted.
        backend.account("anna").addProperty("Password", "anna123");
        row(main, row).findViewById(R.id.resend_button).performClick();
        waitFor(() -> "Anmäld".equals(text(row(main, row), R.id.text)));
        // Still one occurrence on the server: the resend uploaded the photo without posting the
        // report a second time.
        assertEquals(1, backend.occurrences("anna").size());
        assertEquals(Set.of("image-0.jpg"), backend.uploadedFiles(id).keySet());
        assertEquals("Nr H-" + id, text(row(main, row), R.id.id));
    }
}

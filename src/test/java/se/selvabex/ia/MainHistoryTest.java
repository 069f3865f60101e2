/*
 * Drives the main screen's history list through each state a row can show and checks its text,
 * dots, icon and buttons. Rows are found by the key each post helper returns, and status changes
 * are made in the in-process backend, then fetched by pulling to refresh. The first test walks
 * through sent, refreshed, draft, in-flight and failed posts in that order, because the last step
 * stops the backend. The other tests check that a failed refresh stops the spinner, and map each
 * status code to its dots and icon.
 */
package se.selvabex.ia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import se.selvabex.ia.user.SharedPreferencesWrapper;

public class MainHistoryTest extends MainScreenTestBase {

    @Test
    public void historyShowsSentSendingDraftAndFailedRowsWithTheStandInsStatus() {
        ActivityController<MainActivity> controller = settled(logIn("anna", "anna123", "Arbetsplats Umeå", "Visstidsanställd"));
        MainActivity main = controller.get();
        // A second account is added so the draft below can belong to a different user from the
        // sent rows.
        addAccount(controller, "bertil", "bertil123", "Lager Borås", "Chaufför");

        long sent = postOccurrence(main, "anna", 3, 101, 31, false);
        waitFor(() -> "Anmäld".equals(text(row(main, sent), R.id.text)));
        int id = backend.occurrences("anna").keySet().iterator().next();
        View row = row(main, sent);
        // A sent row shows "Nr H-" followed by the backend's id, and its date starts with today's
        // date in dd MMM yyyy form.
        assertEquals("Nr H-" + id, text(row, R.id.id));
        assertTrue(text(row, R.id.date).startsWith(new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(new Date())));
        assertEquals("Byggbolaget i Norr AB", text(row, R.id.company_name));
        // The first status shows one filled dot and no resend button.
        assertEquals(1, filledDots(row));
        assertFalse(shown(row, R.id.resend_button));

        // Setting the backend status to 3 and refreshing is expected to fill 3 dots.
        backend.status(id).addProperty("StatusId", 3);
        backend.status(id).addProperty("Status", "Under utredning");
        pullToRefresh(main);
        waitFor(() -> "Under utredning".equals(text(row(main, sent), R.id.text)));
        assertEquals(3, filledDots(row(main, sent)));

        // The last argument true makes a draft, which shows an edit button and no id because it
        // was never sent.
        long draft = postOccurrence(main, "bertil", 2, 201, 41, true);
        waitFor(() -> shown(row(main, draft), R.id.edit_button));
        assertEquals("Transport & Logistik AB", text(row(main, draft), R.id.company_name));
        assertNull(text(row(main, draft), R.id.id));

        long sending;
        // The stand-in answers under its own lock: holding it keeps this post in flight.
        synchronized (backend) {
            // These assertions run while the response is held: the row shows the in-progress text
            // with neither resend nor delete.
            sending = postObservation(main, "anna", 101, 131, "Personlig skyddsutrustning");
            waitFor(() -> row(main, sending) != null);
            View sendingRow = row(main, sending);
            assertEquals("Säkerhetsobservationen skickas…", text(sendingRow, R.id.text));
            assertFalse(shown(sendingRow, R.id.resend_button));
            assertFalse(shown(sendingRow, R.id.delete_button));
        }
        // Once the lock is released, the held post completes and the row turns to the sent status.
        waitFor(() -> "Anmäld".equals(text(row(main, sending), R.id.text)));

        // The backend is stopped, so this post fails and its row offers resend and delete with the
        // failed icon; the four rows are sent, draft, once-sending and failed.
        backend.stop();
        long failed = postOccurrence(main, "anna", 3, 101, 31, false);
        waitFor(() -> shown(row(main, failed), R.id.resend_button));
        View failedRow = row(main, failed);
        assertEquals("Händelsen kunde inte skickas", text(failedRow, R.id.text));
        assertEquals(R.drawable.ic_status_failed, statusIcon(failedRow));
        assertTrue(shown(failedRow, R.id.delete_button));
        assertEquals(4, historyList(main).getCount());
    }

    @Test
    public void refreshStopsWhenTheStatusFetchFails() {
        MainActivity main = settled(logIn("anna", "anna123", "Arbetsplats Umeå", "Visstidsanställd")).get();
        long sent = postOccurrence(main, "anna", 3, 101, 31, false);
        waitFor(() -> "Anmäld".equals(text(row(main, sent), R.id.text)));
        // A custom backend typed without its closing slash: no call can be built from it.
        SharedPreferencesWrapper.setBackend(app, backend.getBaseUrl() + "api");
        pullToRefresh(main);
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh);
        // Passes only if the spinner stops even though no status call could be made.
        waitFor(() -> !swipe.isRefreshing());
    }

    @Test
    public void statusCodesShowTheirDotsAndIconsAndOverdueIsMarked() {
        MainActivity main = settled(logIn("anna", "anna123", "Arbetsplats Umeå", "Visstidsanställd")).get();
        long sent = postOccurrence(main, "anna", 3, 101, 31, false);
        waitFor(() -> !backend.occurrences("anna").isEmpty() && "Anmäld".equals(text(row(main, sent), R.id.text)));
        int id = backend.occurrences("anna").keySet().iterator().next();
        // Each entry holds a status code, the expected filled dots and the expected icon, with 0
        // meaning none: codes 1 to 5 fill that many dots, 6 shows done with no dots, 7 and 8 show
        // 5 and 4, and -1 shows failed.
        int[][] codeDotsIcon = {{1, 1, 0}, {2, 2, 0}, {3, 3, 0}, {4, 4, 0}, {5, 5, 0}, {6, 0, R.drawable.ic_status_done},
                {7, 5, 0}, {8, 4, 0}, {-1, 0, R.drawable.ic_status_failed}};
        for (int[] expected : codeDotsIcon) {
            backend.status(id).addProperty("StatusId", expected[0]);
            backend.status(id).addProperty("Status", "Status " + expected[0]);
            pullToRefresh(main);
            // Waits for the new text, so the dot and icon checks read the refreshed row, not the
            // previous one.
            waitFor(() -> ("Status " + expected[0]).equals(text(row(main, sent), R.id.text)));
            assertEquals("dots for " + expected[0], expected[1], filledDots(row(main, sent)));
            assertEquals("icon for " + expected[0], expected[2], statusIcon(row(main, sent)));
        }
        backend.status(id).addProperty("StatusId", 4);
        backend.status(id).addProperty("Status", "Åtgärd");
        // An overdue flag adds " / Förfallen" to the text and switches to the lapsed icon, while
        // code 4 still fills 4 dots.
        backend.status(id).addProperty("IsOverdue", true);
        pullToRefresh(main);
        waitFor(() -> "Åtgärd / Förfallen".equals(text(row(main, sent), R.id.text)));
        assertEquals(R.drawable.ic_status_lapsed, statusIcon(row(main, sent)));
        assertEquals(4, filledDots(row(main, sent)));
    }
}

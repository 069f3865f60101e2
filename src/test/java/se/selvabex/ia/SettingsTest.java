/*
 * Drives the settings screen in Robolectric, starting each test from a main activity returned by
 * logIn. Each test opens settings through the main menu with openSettings, which builds the
 * started activity and waits for the latest dialog to close before the test touches the screen.
 * The tests check that profile edits outlive the activity, that a failing server gives an error
 * toast, that a second account can be added and accounts logged out one at a time as the backend's
 * device-token registrations follow, and that history clearing and the info menu items work.
 */
package se.selvabex.ia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ActionMenuView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.firebase.iid.FirebaseInstanceId;

import se.selvabex.ia.storage.AfaContentProvider;
import se.selvabex.ia.storage.EventLog;
import se.selvabex.ia.storage.EventLogStrings;
import se.selvabex.ia.user.SharedPreferencesWrapper;
import se.selvabex.ia.user.UserManager;
import se.selvabex.ia.user.UserModel;
import se.selvabex.ia.views.UserSettingsView;

public class SettingsTest extends BackendTestBase {

    /**
     * Clicking the menu item only records the started intent, so the intent has to be taken and
     * built into a set-up SettingsActivity by hand.
     */
    private ActivityController<SettingsActivity> openSettings(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // Waits until the most recently shown dialog is closed, so callers never act on the screen
        // while a dialog still covers it.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return settings;
    }

    /** Whether the item is visible in the screen's action bar menu. */
    private static boolean offered(SettingsActivity screen, int item) {
        // Pending main-looper work runs first, so menu changes queued by earlier clicks are
        // reflected before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        // Searches depth first, with the deque used as a stack, and answers for the first
        // ActionMenuView reached from the decor view.
        ArrayDeque<View> views = new ArrayDeque<>(List.of(screen.getWindow().getDecorView()));
        while (!views.isEmpty()) {
            View view = views.pop();
            if (view instanceof ActionMenuView) {
                return ((ActionMenuView) view).getMenu().findItem(item).isVisible();
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) views.push(((ViewGroup) view).getChildAt(i));
            }
        }
        // Fails the calling test when no action bar menu exists anywhere in the hierarchy.
        throw new AssertionError("no action bar menu");
    }

    @Test
    public void nameEmailUnitAndTypeChangesAreKept() {
        MainActivity main = logIn("anna", "anna123", "Arbetsplats Umeå", "Tillsvidareanställd").get();
        ActivityController<SettingsActivity> settings = openSettings(main);
        SettingsActivity screen = settings.get();
        ((EditText) screen.findViewById(R.id.name_field)).setText("Anna Berg");
        ((EditText) screen.findViewById(R.id.email_field)).setText("anna.berg@insurance-app.example");
        screen.findViewById(R.id.emp_unit).performClick();
        pick(screen, "Arbetsplats Luleå");
        screen.findViewById(R.id.emp_type).performClick();
        pick(screen, "Visstidsanställd");
        // The saved values are checked only after the screen is fully torn down, so this lifecycle
        // sequence is what the test relies on to store the edits.
        settings.pause().stop().destroy();

        UserModel anna = UserManager.getUserModelWithId("anna");
        assertEquals("Anna Berg", anna.getName());
        assertEquals("anna.berg@insurance-app.example", anna.getEmail());
        // The expected unit and type ids are the ones stored for the two picked entries.
        assertEquals(102, anna.getEmploymentUnitId());
        assertEquals(2, anna.getEmploymentTypeId());
        // A fresh settings screen must show the saved name and the picked labels, not only the
        // model.
        SettingsActivity again = openSettings(main).get();
        assertEquals("Anna Berg", ((TextView) again.findViewById(R.id.name_field)).getText().toString());
        assertEquals("Arbetsplats Luleå", ((TextView) again.findViewById(R.id.emp_unit)).getText().toString());
        assertEquals("Visstidsanställd", ((TextView) again.findViewById(R.id.emp_type)).getText().toString());
    }

    @Test
    public void serverErrorWhileSettingsLoadShowsItsMessage() throws Exception {
        MainActivity main = logIn("anna", "anna123", "Arbetsplats Umeå", "Tillsvidareanställd").get();
        // Port 0 lets the system choose a free loopback port, and backlog 0 uses the system
        // default.
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            // Length -1 sends the 500 status with no response body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        try {
            // Every request from the app now goes to the failing server through the stored backend
            // setting.
            SharedPreferencesWrapper.setBackend(app, "http://" + failing.getAddress().getHostString() + ":" + failing.getAddress().getPort() + "/");
            openSettings(main);
            waitFor(() -> app.getString(R.string.toast_server_error_user_explination).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Stops the server with no delay, even when the toast never appears and waitFor fails.
            failing.stop(0);
        }
    }

    @Test
    public void secondAccountIsAddedThenAccountsAreLoggedOut() {
        ActivityController<MainActivity> mainController = logIn("anna", "anna123", "Arbetsplats Umeå", "Tillsvidareanställd");
        ActivityController<SettingsActivity> settings = openSettings(mainController.get());
        SettingsActivity screen = settings.get();
        shadowOf(screen).clickMenuItem(R.id.add_account);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.username_field)).setText("bertil");
        ((EditText) login.findViewById(R.id.password_field)).setText("bertil123");
        login.findViewById(R.id.dialog_login_btn).performClick();
        ShadowActivity settingsShadow = shadowOf(screen);
        // Peeking leaves the recorded intent in place, so the getNext call below can still consume
        // it.
        waitFor(() -> settingsShadow.peekNextStartedActivityForResult().intent.getComponent().getClassName()
                .equals(UserInfoActivity.class.getName()));
        ShadowActivity.IntentForResult profileRequest = settingsShadow.getNextStartedActivityForResult();
        // Settings is paused and stopped, as it would be while the profile activity covers it.
        settings.pause().stop();
        ActivityController<UserInfoActivity> info = Robolectric.buildActivity(UserInfoActivity.class, profileRequest.intent).setup();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        UserInfoActivity profile = info.get();
        profile.findViewById(R.id.emp_unit).performClick();
        pick(profile, "Terminal Göteborg");
        profile.findViewById(R.id.emp_type).performClick();
        pick(profile, "Chaufför");
        shadowOf(profile).clickMenuItem(R.id.done);
        info.pause().stop().destroy();
        // The profile activity's result code and data are handed back to settings by hand, since
        // the two controllers are independent.
        settingsShadow.receiveResult(profileRequest.intent, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
        settings.restart().start().resume();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        // Counts only UserSettingsView children, because the wrapper also holds other views.
        LinearLayout wrapper = screen.findViewById(R.id.settings_wrapper);
        int blocks = 0;
        for (int i = 0; i < wrapper.getChildCount(); i++) {
            if (wrapper.getChildAt(i) instanceof UserSettingsView) blocks++;
        }
        assertEquals(2, blocks);
        // The child at index 2 must carry the added account's company label with its username in
        // parentheses.
        assertEquals("Transport & Logistik AB (bertil)", ((TextView) wrapper.getChildAt(2).findViewById(R.id.company_name)).getText().toString());

        settings.pause().stop().destroy();
        // Recreating the main activity comes before the check that the backend holds two users for
        // this device's token.
        mainController.restart().start().resume().recreate();
        String token = FirebaseInstanceId.getInstance().getToken();
        waitFor(() -> backend.deviceTokens().getOrDefault(token, Set.of()).size() == 2);
        settings = openSettings(mainController.get());
        screen = settings.get();
        shadowOf(screen).clickMenuItem(R.id.logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of("anna"), UserManager.getUserIds());
        waitFor(() -> backend.deviceTokens().get(token).equals(Set.of("anna")));

        // With one account left, logging out leaves no users, clears the backend tokens and
        // restarts at StartActivity in a cleared task while settings finishes.
        shadowOf(screen).clickMenuItem(R.id.logout);
        assertTrue(UserManager.getUsers().isEmpty());
        waitFor(() -> backend.deviceTokens().isEmpty());
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void historyIsClearedAndInfoItemsOpen() {
        MainActivity main = logIn("anna", "anna123", "Arbetsplats Umeå", "Tillsvidareanställd").get();
        // One stored event for the logged-in user is enough to make the clear-history item
        // visible.
        ContentValues row = new ContentValues();
        row.put("userID", "anna");
        row.put("success", EventLog.EVENT_STATUS_SUCCESS);
        row.put("internalId", 1000);
        row.put("externalId", "H-1000");
        row.put("eventLog", new EventLog(-1, EventLog.STATE_NONE, EventLog.TYPE_OCCURRENCE, new Date(), "anna",
                EventLogStrings.Companion.create(app)).toJson());
        app.getContentResolver().insert(AfaContentProvider.EVENT_CONTENT_URI, row);
        SettingsActivity screen = openSettings(main).get();

        assertTrue(offered(screen, R.id.clear_history));
        shadowOf(screen).clickMenuItem(R.id.clear_history);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The item must hide once history is empty, and the provider query must return zero rows.
        assertFalse(offered(screen, R.id.clear_history));
        try (Cursor rows = app.getContentResolver().query(AfaContentProvider.EVENT_CONTENT_URI, null, null, null, null)) {
            assertEquals(0, rows.getCount());
        }

        shadowOf(screen).clickMenuItem(R.id.eula);
        Intent policy = shadowOf(screen).getNextStartedActivity();
        // The policy item opens the privacy policy address from resources as a VIEW intent.
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals(Uri.parse(app.getString(R.string.privacy_policy_url)), policy.getData());

        shadowOf(screen).clickMenuItem(R.id.attributions);
        Intent attributions = shadowOf(screen).getNextStartedActivity();
        assertEquals(AttributionsActivity.class.getName(), attributions.getComponent().getClassName());
        // Building the started intent checks that AttributionsActivity sets up without throwing.
        Robolectric.buildActivity(AttributionsActivity.class, attributions).setup();
    }
}

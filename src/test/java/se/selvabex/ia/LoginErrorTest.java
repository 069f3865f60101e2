/*
 * Submits credentials the backend refuses and checks five things: the matching error message
 * appears, the login dialog stays open, its button becomes enabled again, no screen is started and
 * no user is stored. One case is a wrong password and the other an account without app rights.
 */
package se.selvabex.ia;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import se.selvabex.ia.user.UserManager;

public class LoginErrorTest extends BackendTestBase {

    private void assertRefused(String userId, String password, int message) {
        StartActivity start = submitLogin(userId, password).get();
        // The login dialog is captured right after submitting, so it refers to the login form
        // rather than any dialog shown later.
        Dialog login = ShadowDialog.getLatestDialog();
        waitFor(() -> ShownDialogs.showing(app.getString(message)));
        assertTrue(login.isShowing());
        // The button is re-enabled asynchronously after the refusal, so this is polled rather than
        // asserted directly.
        waitFor(() -> login.findViewById(R.id.dialog_login_btn).isEnabled());
        assertNull(shadowOf(start).getNextStartedActivityForResult());
        assertTrue(UserManager.getUsers().isEmpty());
    }

    @Test
    public void wrongPasswordShowsWrongCredentialsAndKeepsTheLoginOpen() {
        assertRefused("anna", "fel", R.string.wrong_username_or_password);
    }

    @Test
    public void accountWithoutAppRightsShowsNoPermission() {
        assertRefused("cecilia", "cecilia123", R.string.no_permission_to_use_app);
    }
}

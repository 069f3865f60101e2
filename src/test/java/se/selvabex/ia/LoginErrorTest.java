package se.selvabex.ia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import se.selvabex.ia.user.UserManager;

public class LoginErrorTest extends BackendTestBase {

    private String loginAndReadReply(String userId, String password) {
        StartActivity start = submitLogin(userId, password).get();
        Dialog login = ShadowDialog.getLatestDialog();
        waitFor(() -> ShadowDialog.getLatestDialog() != login);
        assertTrue(login.isShowing());
        assertTrue(login.findViewById(R.id.dialog_login_btn).isEnabled());
        assertNull(shadowOf(start).getNextStartedActivityForResult());
        assertTrue(UserManager.getUsers().isEmpty());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void wrongPasswordShowsWrongCredentialsAndKeepsTheLoginOpen() {
        assertEquals(app.getString(R.string.wrong_username_or_password), loginAndReadReply("anna", "fel"));
    }

    @Test
    public void accountWithoutAppRightsShowsNoPermission() {
        assertEquals(app.getString(R.string.no_permission_to_use_app), loginAndReadReply("cecilia", "cecilia123"));
    }
}

/*
 * Checks what MainActivity does on resume when the account was changed on the backend after login.
 * Each test logs in, edits anna's account, pauses and resumes the main screen and then follows the
 * screen that MainActivity starts. resumeAfterAccountChange covers the cases that log the user out
 * to StartActivity. The unit case stays logged in and is sent to SettingsActivity instead.
 */
package se.selvabex.ia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import se.selvabex.ia.constants.AFAIntents;
import se.selvabex.ia.user.UserManager;

public class ResumeRecheckTest extends BackendTestBase {

    private Intent resumeAfterAccountChange(String key, JsonPrimitive value) {
        ActivityController<MainActivity> main = logIn("anna", "anna123", "Arbetsplats Umeå", "Tillsvidareanställd");
        // add replaces the property's value on the backend's account object before the resume
        // check reads it.
        backend.account("anna").add(key, value);
        // pause().resume() triggers the recheck. waitFor is needed because the recheck finishes
        // the screen only after its answer arrives.
        main.pause().resume();
        waitFor(() -> main.get().isFinishing());
        // Logging out removes every stored user, not just the screen.
        assertTrue(UserManager.getUsers().isEmpty());
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void accountThatLostItsRightsIsSentToStartWithNoPermissionMessage() {
        Intent next = resumeAfterAccountChange("AppRights", new JsonPrimitive(false));
        // The intent is fed to a real StartActivity so that its own dialog, driven by the intent's
        // extras, can be checked.
        Robolectric.buildActivity(StartActivity.class, next).setup();
        assertTrue(ShownDialogs.showing(app.getString(R.string.no_permission_to_use_app)));
    }

    @Test
    public void changedPasswordLogsTheAccountOut() {
        Intent next = resumeAfterAccountChange("Password", new JsonPrimitive("nytt456"));
        // A changed password gives no permission flag, only the wrong-credentials toast.
        assertFalse(next.getBooleanExtra(StartActivity.INTENT_NOT_SUFFICIENT_PERMISSIONS, false));
        assertEquals(app.getString(R.string.toast_wrong_credentials), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unitNoLongerValidOpensSettingsWithWrongUnitMessage() {
        ActivityController<MainActivity> main = logIn("anna", "anna123", "Arbetsplats Umeå", "Tillsvidareanställd");
        // Changing Company makes the chosen unit no longer valid for the account.
        backend.account("anna").addProperty("Company", "transport");
        main.pause().resume();
        // This waits on the stored permission flag, not on finishing, because the user stays
        // logged in.
        waitFor(() -> !UserManager.getUserModelWithId("anna").getPermissions().isEmploymentUnitOk());
        main.get().findViewById(R.id.new_occurrence).performClick();
        Intent settings = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // The extra is what makes SettingsActivity show the old-unit message checked below.
        assertTrue(settings.getBooleanExtra(AFAIntents.INSTANCE.getIntent_display_wrong_unit(), false));
        Robolectric.buildActivity(SettingsActivity.class, settings).setup();
        assertTrue(ShownDialogs.showing(app.getString(R.string.toast_old_employment_unit)));
    }
}

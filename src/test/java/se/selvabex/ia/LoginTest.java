/*
 * Covers a successful first login, in which the account's unit and employment type ids reach the
 * stored user and main shows the new-checklist button. It also checks that pressing back on the
 * profile screen reached from a first login finishes the start screen. Robolectric does not
 * deliver activity results on its own, so the test builds the profile activity from the recorded
 * intent and hands its result back with receiveResult.
 */
package se.selvabex.ia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import se.selvabex.ia.user.UserManager;
import se.selvabex.ia.user.UserModel;

public class LoginTest extends BackendTestBase {

    @Test
    public void newUserLogsInAndReachesMainWithTheAccountsRights() {
        MainActivity main = logIn("anna", "anna123", "Arbetsplats Umeå", "Visstidsanställd").get();
        UserModel user = UserManager.getUserModelWithId("anna");
        assertTrue(user.isUserAuthenticated());
        // Unit id 101 and employment type id 2 are the values the backend holds for this account.
        assertEquals(101, user.getEmploymentUnitId());
        assertEquals(2, user.getEmploymentTypeId());
        assertEquals(View.VISIBLE, main.findViewById(R.id.new_checklist).getVisibility());
    }

    @Test
    public void backOnTheProfileScreenOfAFirstLoginClosesTheApp() {
        ActivityController<StartActivity> start = submitLogin("anna", "anna123");
        ShadowActivity startShadow = shadowOf(start.get());
        waitFor(() -> startShadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = startShadow.getNextStartedActivityForResult();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, request.intent).setup().get();
        info.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Delivers the profile screen's result code and intent to the start screen by hand, as the
        // system would after back is pressed.
        startShadow.receiveResult(request.intent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        assertTrue(start.get().isFinishing());
    }
}

package se.selvabex.ia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

import se.selvabex.ia.user.UserManager;
import se.selvabex.ia.user.UserModel;

public class LoginTest extends BackendTestBase {

    @Test
    public void newUserLogsInAndReachesMainWithTheAccountsRights() {
        MainActivity main = logIn("anna", "anna123", "Arbetsplats Umeå", "Visstidsanställd").get();
        UserModel user = UserManager.getUserModelWithId("anna");
        assertTrue(user.isUserAuthenticated());
        assertEquals(101, user.getEmploymentUnitId());
        assertEquals(2, user.getEmploymentTypeId());
        assertEquals(View.VISIBLE, main.findViewById(R.id.new_checklist).getVisibility());
    }
}

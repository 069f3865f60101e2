/*
 * Checks where StartActivity sends the user at launch when a single user is still stored in the
 * "user_information" preferences file. When the stored employment unit is marked confirmed, the
 * test expects MainActivity to start, StartActivity to finish, the record to become a UserManager
 * user and the old record to be gone. When the unit is not confirmed, it expects no activity to
 * start, no users to be kept and a dialog to be showing.
 */
package se.selvabex.ia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import se.selvabex.ia.user.SharedPreferencesWrapper;
import se.selvabex.ia.user.UserManager;
import se.selvabex.ia.user.UserModel;

public class StartRoutingTest extends BackendTestBase {

    /**
     * Writes one complete user in the flat key layout. Only employment_unit_ok depends on the
     * argument, so the two tests differ in that flag alone. commit() writes the values before the
     * activity is built, so StartActivity sees them at creation.
     */
    private void storeOldUser(boolean unitConfirmed) {
        SharedPreferences.Editor old = app.getSharedPreferences("user_information", Context.MODE_PRIVATE).edit();
        old.putString("user_id", "anna").putString("user_password", "anna123")
                .putString("user_name", "Anna Andersson").putString("user_email", "anna@insurance-app.example")
                .putString("employment_unit", "Arbetsplats Umeå").putString("employment_type", "Tillsvidareanställd")
                .putInt("employment_unit_id", 101).putInt("employment_type_id", 1)
                .putBoolean("has_occurrence", true).putBoolean("has_riskanalysis", true)
                .putBoolean("employment_unit_ok", unitConfirmed).putBoolean("employment_type_ok", true).commit();
    }

    @Test
    public void oldSingleUserRecordIsMigratedAndOpensMain() {
        storeOldUser(true);
        // setup() drives the activity through create, start and resume, so the routing decision
        // has already been made when the assertions run.
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launcherIntent()).setup().get();

        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
        // Each field copied from the old keys is checked on the migrated model, including the
        // has_riskanalysis flag, which shows up as a permission.
        UserModel user = UserManager.getUserModelWithId("anna");
        assertEquals("anna123", user.getPassword());
        assertEquals("Anna Andersson", user.getName());
        assertEquals(101, user.getEmploymentUnitId());
        assertEquals(1, user.getEmploymentTypeId());
        assertTrue(user.getPermissions().hasRiskAnalysis());
        // False here shows that migration removed the old record, so a second launch would not
        // migrate it again.
        assertFalse(SharedPreferencesWrapper.hasOldUser(app));
    }

    @Test
    public void storedUserThatIsNotAuthenticatedIsClearedAndLoginShown() {
        storeOldUser(false);
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launcherIntent()).setup().get();

        // Null means StartActivity launched nothing and stayed on screen.
        assertNull(shadowOf(start).getNextStartedActivity());
        assertTrue(UserManager.getUsers().isEmpty());
        // getLatestDialog gives null when no dialog was ever shown, so this line fails with an
        // exception rather than a false assertion in that case.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}

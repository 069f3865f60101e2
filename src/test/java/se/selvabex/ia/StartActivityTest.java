/*
 * Checks that launching StartActivity the way the home-screen launcher does brings up the login
 * dialog. The test builds the launcher intent, sets up the activity, waits for a dialog to exist,
 * and then requires that the username field, password field and login button are all present and
 * visible.
 */
package se.selvabex.ia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class StartActivityTest extends BackendTestBase {

    @Test
    public void launcherShowsLoginDialog() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, StartActivity.class);
        Robolectric.buildActivity(StartActivity.class, launch).setup();
        // Waits until a dialog exists, since it may appear after setup returns.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // A view that is missing fails assertNotNull before its visibility is read.
        for (int id : new int[]{R.id.username_field, R.id.password_field, R.id.dialog_login_btn}) {
            View view = dialog.findViewById(id);
            assertNotNull(view);
            assertEquals(View.VISIBLE, view.getVisibility());
        }
    }
}

/*
 * Checks that a special login opens a backend choice dialog where a custom URL can be set and that
 * the next login uses it. The test lays out the dialog's list, edits the third row's URL to point
 * at a second BackendStandIn, and stops the first one, so only the new URL can answer. After
 * confirming, it logs in with ordinary credentials in the still-open login dialog and expects
 * UserInfoActivity to start.
 */
package se.selvabex.ia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import se.selvabex.ia.backend.BackendStandIn;
import se.selvabex.ia.user.SharedPreferencesWrapper;

public class BackendSwitchTest extends BackendTestBase {

    /**
     * Depth-first search of the view tree; returns the first ListView found, or null.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void specialLoginOpensBackendDialogAndCustomUrlIsUsedNext() throws Exception {
        StartActivity start = submitLogin("backend.config", "4711").get();
        Dialog login = ShadowDialog.getLatestDialog();
        // The backend dialog opens only after the login request comes back, so the test runs the
        // main looper until a dialog other than the login one is latest.
        waitFor(() -> ShadowDialog.getLatestDialog() != login);
        AlertDialog backendDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = findList(backendDialog.getWindow().getDecorView());
        // A ListView creates its row views only on layout, so getChildAt(2) would be null without
        // this measure and layout.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        // Position 2, the third row, is the custom entry; the assertion on its name guards that
        // position.
        View custom = list.getChildAt(2);
        assertEquals("Custom", ((TextView) custom.findViewById(R.id.backend_name)).getText().toString());

        // Port 0 lets the new server take a free port. Stopping the first server means the later
        // login succeeds only through the custom URL, and reassigning backend lets the base
        // class's @After stop the new server.
        BackendStandIn other = new BackendStandIn(0);
        other.start();
        backend.stop();
        backend = other;
        custom.findViewById(R.id.backend_url_custom_edit).performClick();
        AlertDialog urlDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText url = (EditText) findEdit(urlDialog.getWindow().getDecorView());
        url.setText(other.getBaseUrl());
        urlDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted work so the preference is saved and the list row refreshed before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(other.getBaseUrl(), SharedPreferencesWrapper.getBackend(app));
        assertEquals(other.getBaseUrl(), ((TextView) list.getChildAt(2).findViewById(R.id.backend_url)).getText().toString());
        // Selecting the custom row must keep the edited URL stored, not fall back to a default.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals(other.getBaseUrl(), SharedPreferencesWrapper.getBackend(app));
        backendDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) login.findViewById(R.id.username_field)).setText("anna");
        ((EditText) login.findViewById(R.id.password_field)).setText("anna123");
        // Logs in again with ordinary credentials through the original login dialog, which is
        // still open under the backend dialog.
        login.findViewById(R.id.dialog_login_btn).performClick();
        ShadowActivity shadow = shadowOf(start);
        // The login response comes back on a background path, so the test waits until
        // StartActivity has started something for a result.
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        assertEquals(UserInfoActivity.class.getName(), shadow.getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /**
     * Same depth-first search as findList, returning the first EditText, which here is the URL
     * dialog's input.
     */
    private static View findEdit(View view) {
        if (view instanceof EditText) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findEdit(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

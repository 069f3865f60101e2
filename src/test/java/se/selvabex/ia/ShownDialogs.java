/*
 * Tells tests whether any dialog now showing displays the given message.
 */
package se.selvabex.ia;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

/** Finds a dialog on screen by its message. */
final class ShownDialogs {
    private ShownDialogs() {
    }

    static boolean showing(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View text = dialog.findViewById(android.R.id.message);
            // contentEquals compares characters, so styled text matches a plain string, and
            // dialogs without a standard message TextView are skipped.
            if (dialog.isShowing() && text instanceof TextView && message.contentEquals(((TextView) text).getText())) {
                return true;
            }
        }
        return false;
    }
}

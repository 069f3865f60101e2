/*
 * Small view helpers. Hiding uses GONE, so the view takes no layout space, and setEnabled applies
 * to each view passed.
 */
package se.selvabex.ia.utils;

import android.view.View;

public final class UiUtils {
    public static void setVisibility(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void setEnabled(boolean enabled, View... views) {
        for (View view : views) {
            view.setEnabled(enabled);
        }
    }
}

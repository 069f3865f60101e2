/*
 * Static checks of the running Android API level, each true when the device runs the named release
 * or a later one.
 */
package se.selvabex.ia.imagegallery.util;

import android.os.Build;

/**
 * Platform version checks for the image gallery.
 */
public class Utils {
    private Utils() {
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}

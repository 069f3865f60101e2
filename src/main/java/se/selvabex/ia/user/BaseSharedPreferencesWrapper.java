/*
 * Static typed get and set helpers over one private SharedPreferences file, meant for subclasses
 * in the user package. Each call fetches the preferences again from the Context, so no state is
 * kept in the class. Each setter writes with commit(), which blocks until the value is stored on
 * disk.
 */
package se.selvabex.ia.user;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class BaseSharedPreferencesWrapper {
    /**
     * Public sentinel; no method here uses it, so callers pass it as the default to getInt
     * themselves.
     */
    public static final int INT_VALUE_NOT_SET = -1;
    /**
     * Name of the single preferences file that every helper reads and writes.
     */
    private static final String pref_user_information_location = "user_information";

    /**
     * A new Editor per call, so each setter commits just its own single change.
     */
    private static SharedPreferences.Editor getPrefsEditor(Context ctx) {
        return getPrefs(ctx).edit();
    }

    private static SharedPreferences getPrefs(Context ctx) {
        return ctx.getSharedPreferences(pref_user_information_location, Context.MODE_PRIVATE);
    }

    protected static long getLong(Context ctx, String keyname, long defaultvalue) {
        return getPrefs(ctx).getLong(keyname, defaultvalue);
    }

    /**
     * The boxed value is unboxed for putLong, so passing null throws a NullPointerException.
     */
    protected static void setLong(Context ctx, String keyname, Long value) {
        getPrefsEditor(ctx).putLong(keyname, value).commit();
    }

    protected static float getFloat(Context ctx, String keyname, float defaultvalue) {
        return getPrefs(ctx).getFloat(keyname, defaultvalue);
    }

    /**
     * The same unboxing applies here: a null Float throws before anything is written.
     */
    protected static void setFloat(Context ctx, String keyname, Float value) {
        getPrefsEditor(ctx).putFloat(keyname, value).commit();
    }

    protected static int getInt(Context ctx, String keyname, int defaultvalue) {
        return getPrefs(ctx).getInt(keyname, defaultvalue);
    }

    protected static void setInt(Context ctx, String keyname, int value) {
        getPrefsEditor(ctx).putInt(keyname, value).commit();
    }

    protected static boolean getBoolean(Context ctx, String keyname, boolean defaultvalue) {
        return getPrefs(ctx).getBoolean(keyname, defaultvalue);
    }

    protected static void setBoolean(Context ctx, String keyname, boolean value) {
        getPrefsEditor(ctx).putBoolean(keyname, value).commit();
    }

    protected static String getString(Context ctx, String keyname, String defaultvalue) {
        return getPrefs(ctx).getString(keyname, defaultvalue);
    }

    protected static void setString(Context ctx, String keyname, String value) {
        getPrefsEditor(ctx).putString(keyname, value).commit();
    }

    /**
     * The returned set comes straight from SharedPreferences, which says it must not be modified.
     */
    protected static Set<String> getStringSet(Context ctx, String keyname, Set<String> defaultvalue) {
        return getPrefs(ctx).getStringSet(keyname, defaultvalue);
    }

    protected static void setStringSet(Context ctx, String keyname, Set<String> value) {
        getPrefsEditor(ctx).putStringSet(keyname, value).commit();
    }

    /**
     * True even when the stored value is of a different type than the caller expects.
     */
    protected static boolean contains(Context ctx, String key) {
        return getPrefs(ctx).contains(key);
    }

    /**
     * Removes the key from the file; later getters return their supplied default for it.
     */
    protected static void removeKey(final Context context, final String key) {
        getPrefsEditor(context).remove(key).commit();
    }
}

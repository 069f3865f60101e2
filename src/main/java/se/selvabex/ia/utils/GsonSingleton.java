/*
 * Lazily creates one shared Gson; synchronized, so concurrent first calls all get the same
 * instance.
 */
package se.selvabex.ia.utils;

import com.google.gson.Gson;

public final class GsonSingleton {
    private static Gson instance;

    public static synchronized Gson getInstance() {
        if (instance == null) {
            instance = new Gson();
        }
        return instance;
    }
}

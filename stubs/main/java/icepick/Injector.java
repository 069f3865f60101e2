// Stand-in for Icepick's Injector: Icepick is not served by any registry. Object is the base of
// the generated *$$Icepick classes; Helper stores their fields in the Bundle under baseKey + key.
package icepick;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class Injector {

    public static class Object<T> extends Injector {
        public void restore(T target, Bundle state) {
        }

        public void save(T target, Bundle state) {
        }
    }

    public static class Helper {
        private final String baseKey;

        /**
         * The bundlers map is ignored here; Icepick's Helper keeps it to save and restore fields
         * that have a custom Bundler.
         */
        public Helper(String baseKey, Map<String, Bundler<?>> bundlers) {
            this.baseKey = baseKey;
        }

        public boolean getBoolean(Bundle state, String key) {
            return state.getBoolean(baseKey + key);
        }

        public void putBoolean(Bundle state, String key, boolean x) {
            state.putBoolean(baseKey + key, x);
        }

        public String getString(Bundle state, String key) {
            return state.getString(baseKey + key);
        }

        public void putString(Bundle state, String key, String x) {
            state.putString(baseKey + key, x);
        }

        public Parcelable getParcelable(Bundle state, String key) {
            return state.getParcelable(baseKey + key);
        }

        public void putParcelable(Bundle state, String key, Parcelable x) {
            state.putParcelable(baseKey + key, x);
        }

        public <T extends Parcelable> ArrayList<T> getParcelableArrayList(Bundle state, String key) {
            return state.getParcelableArrayList(baseKey + key);
        }

        public void putParcelableArrayList(Bundle state, String key, ArrayList<? extends Parcelable> x) {
            state.putParcelableArrayList(baseKey + key, x);
        }

        public Serializable getSerializable(Bundle state, String key) {
            return state.getSerializable(baseKey + key);
        }

        public void putSerializable(Bundle state, String key, Serializable x) {
            state.putSerializable(baseKey + key, x);
        }
    }
}

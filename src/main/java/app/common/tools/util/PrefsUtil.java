/*
 * Wraps one private SharedPreferences file, opened by name through AppContext, which must already
 * be set. Values are read as strings, and each put writes one key in its own edit.
 */
package app.common.tools.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One preferences file of the app.
 */
public class PrefsUtil {

    public final SharedPreferences prefs;

    public PrefsUtil(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static PrefsUtil of(String name) {
        return new PrefsUtil(AppContext.getContext().getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    /** The stored text, or "" when there is none. */
    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public void put(String key, String value) {
        // apply updates the in-memory values at once and writes to disk later, so a read right
        // after a put already sees the new value.
        prefs.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}

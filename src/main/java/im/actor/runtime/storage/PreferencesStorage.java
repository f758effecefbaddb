/*
 * A thin wrapper over one SharedPreferences instance that reads strings, ints and booleans by key
 * and writes strings and ints.
 */
package im.actor.runtime.storage;

import android.content.SharedPreferences;

public class PreferencesStorage {

    private final SharedPreferences preferences;

    public PreferencesStorage(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public String getString(String key) {
        // A missing key gives null.
        return preferences.getString(key, null);
    }

    public void putString(String key, String value) {
        // commit writes to disk synchronously and blocks until the write ends, unlike apply.
        preferences.edit().putString(key, value).commit();
    }

    /**
     * defValue is returned when the key is absent. A key stored with another type throws
     * ClassCastException.
     */
    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public boolean getBool(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }
}

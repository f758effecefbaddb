/*
 * Opens the private SharedPreferences file "preferences" on the context from AndroidContext, which
 * falls back to the application context when none was set.
 */
package im.actor.runtime;

import android.content.Context;

import im.actor.runtime.android.AndroidContext;
import im.actor.runtime.storage.PreferencesStorage;

public class Storage {

    public static PreferencesStorage createPreferencesStorage() {
        return new PreferencesStorage(AndroidContext.getContext().getSharedPreferences("preferences", Context.MODE_PRIVATE));
    }
}

/*
 * Wraps a private SharedPreferences file named after the scope constant, so every instance with
 * the same scope reads and writes the same values. Secret keys are stored per centre under
 * "secretKey" followed by the centre id, for example "secretKey12" for centre 12.
 */
package com.alralia.gestores;

import android.content.Context;
import android.content.SharedPreferences;

/** Values the app keeps between runs, one preferences file per scope. */
public class PreferenceStore {
    public enum StoreScope { EspecificaCentro }

    private final SharedPreferences preferences;

    public PreferenceStore(StoreScope scope, Context context) {
        preferences = context.getSharedPreferences(scope.name(), Context.MODE_PRIVATE);
    }

    /** The signed-in client's key for the given centre, empty when none. */
    public String getSecretKey(int centre) {
        return preferences.getString("secretKey" + centre, "");
    }

    /** A null key removes it. */
    public void setSecretKey(int centre, String secretKey) {
        // apply() writes to disk asynchronously, while the in-memory value changes at once for
        // later reads.
        preferences.edit().putString("secretKey" + centre, secretKey).apply();
    }
}

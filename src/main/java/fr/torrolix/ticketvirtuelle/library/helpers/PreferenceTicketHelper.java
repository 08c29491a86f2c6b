package fr.torrolix.ticketvirtuelle.library.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Wrapper over the library's SharedPreferences file. Absent keys read as "", false and 0, and as
 * null for string sets.
 */
public class PreferenceTicketHelper {

    private static final String PREFERENCES_NAME = "ticketvirtuelle_preferences";

    private final SharedPreferences preferences;

    private PreferenceTicketHelper(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The platform caches the preferences file per process, so a new wrapper per call is cheap.
     */
    public static PreferenceTicketHelper getInstance(Context context) {
        return new PreferenceTicketHelper(context);
    }

    public String getStringPreference(String key) {
        return preferences.getString(key, "");
    }

    public void putStringPreference(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBooleanPreference(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putBooleanPreference(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public long getLongPreference(String key) {
        return preferences.getLong(key, 0L);
    }

    public void putLongPreference(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public Set<String> getStringSetPreference(String key) {
        return preferences.getStringSet(key, null);
    }

    /**
     * The stored set must not be changed in place, so a copy is written back.
     */
    public void addToStringSetPreference(String key, String value) {
        Set<String> values = new HashSet<>(preferences.getStringSet(key, new HashSet<String>()));
        values.add(value);
        preferences.edit().putStringSet(key, values).apply();
    }

    public void removeEntry(String key) {
        preferences.edit().remove(key).apply();
    }
}

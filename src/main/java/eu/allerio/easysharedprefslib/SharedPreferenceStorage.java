/*
 * Saves strings, booleans, string sets and ordered string maps under keys in the one
 * SharedPreferences file opened at construction, and reads them back with a caller's default for
 * absent keys. Each store opens an editor, writes one key and calls apply, so the value is visible
 * to the next get on the same preferences object at once and reaches disk later. Sets are copied
 * on the way in and on the way out. A map is written as a JSON text of two-element arrays and is
 * parsed back into a new LinkedHashMap on each read.
 */
package eu.allerio.easysharedprefslib;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * IStorage over one SharedPreferences file. A map is kept as a JSON array of key, value pairs,
 * so that it comes back in the order it was stored.
 */
public class SharedPreferenceStorage implements IStorage {
    /**
     * Every get and store goes through this one object, so reads see earlier applied writes even
     * before they are on disk.
     */
    private final SharedPreferences preferences;

    public SharedPreferenceStorage(Context context, String name, int mode) {
        // Opens or creates the named file; mode 0 is Context.MODE_PRIVATE.
        preferences = context.getSharedPreferences(name, mode);
    }

    @Override
    public void store(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    @Override
    public void store(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    @Override
    public void store(String key, Set<String> value) {
        // The copy keeps later changes to the caller's set out of what the editor holds; a null
        // set throws NullPointerException here.
        preferences.edit().putStringSet(key, new HashSet<>(value)).apply();
    }

    @Override
    public void store(String key, LinkedHashMap<String, String> value) {
        // Pairs follow the map's insertion order, e.g. a map a→1 then b→2 is saved as
        // [["a","1"],["b","2"]].
        JSONArray pairs = new JSONArray();
        for (String entryKey : value.keySet()) {
            pairs.put(new JSONArray().put(entryKey).put(value.get(entryKey)));
        }
        preferences.edit().putString(key, pairs.toString()).apply();
    }

    @Override
    public String get(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    @Override
    public boolean get(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    @Override
    public Set<String> get(String key, Set<String> defaultValue) {
        // Asking with null rather than defaultValue lets a stored set be copied while the caller's
        // own default is returned unchanged.
        Set<String> value = preferences.getStringSet(key, null);
        return value == null ? defaultValue : new HashSet<>(value);
    }

    @Override
    public LinkedHashMap<String, String> get(String key, LinkedHashMap<String, String> defaultValue) {
        String stored = preferences.getString(key, null);
        // A missing key gives back the caller's default object itself, not a copy.
        if (stored == null) return defaultValue;
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        try {
            JSONArray pairs = new JSONArray(stored);
            for (int i = 0; i < pairs.length(); i++) {
                JSONArray pair = pairs.getJSONArray(i);
                // If two pairs share a first element, the later value wins but the entry keeps the
                // position of the first.
                map.put(pair.getString(0), pair.getString(1));
            }
        } catch (JSONException e) {
            // Any malformed text, such as a plain string stored under the same key, drops the
            // whole map, including pairs already parsed.
            return defaultValue;
        }
        return map;
    }
}

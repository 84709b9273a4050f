package eu.allerio.easysharedprefslib;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Key-value store for the app's settings. Each get returns the stored value, or the given default
 * when nothing is stored under the key. A Set or map handed back is the caller's own copy.
 */
public interface IStorage {
    void store(String key, String value);

    void store(String key, boolean value);

    void store(String key, Set<String> value);

    /** The map keeps its order. */
    void store(String key, LinkedHashMap<String, String> value);

    String get(String key, String defaultValue);

    boolean get(String key, boolean defaultValue);

    Set<String> get(String key, Set<String> defaultValue);

    LinkedHashMap<String, String> get(String key, LinkedHashMap<String, String> defaultValue);
}

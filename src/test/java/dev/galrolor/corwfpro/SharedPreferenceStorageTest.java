/*
 * Checks that the shared-preference storage gives defaults for absent keys, and that strings,
 * booleans, string sets and ordered string maps survive a reopen of the same preference file.
 */
package dev.galrolor.corwfpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import eu.allerio.easysharedprefslib.SharedPreferenceStorage;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

public class SharedPreferenceStorageTest extends AppTestBase {

    @Test
    public void eachTypeComesBackAsStoredAndDefaultsOtherwise() {
        assertEquals("createDate", storage.get("sortBy", "createDate"));
        assertTrue(storage.get("firstStart", true));
        LinkedHashMap<String, String> none = new LinkedHashMap<>();
        // Identity, not equality: an absent map key must return the very default object passed in.
        assertTrue(storage.get("favoriteIdMap", none) == none);

        storage.store("sortBy", "random");
        storage.store("firstStart", false);
        storage.store("newSet", new HashSet<>(Arrays.asList("a", "b")));
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        for (String key : new String[]{"z", "a", "m"}) map.put(key, key + "1");
        storage.store("favoriteIdMap", map);

        // A separate instance on the same file name shows the values reached the preference file.
        SharedPreferenceStorage reopened = new SharedPreferenceStorage(app, "watchFace_Pref", 0);
        assertEquals("random", reopened.get("sortBy", "createDate"));
        assertFalse(reopened.get("firstStart", true));
        Set<String> set = reopened.get("newSet", new HashSet<>());
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), set);
        LinkedHashMap<String, String> back = reopened.get("favoriteIdMap", new LinkedHashMap<>());
        // Key order z, a, m must survive, so the map keeps insertion order rather than sorting.
        assertEquals(Arrays.asList("z", "a", "m"), new ArrayList<>(back.keySet()));
        assertEquals("m1", back.get("m"));

        // Changing the returned set and map must not alter a later get: sizes stay 2 and 3.
        set.add("c");
        back.remove("z");
        assertEquals(2, reopened.get("newSet", new HashSet<>()).size());
        assertEquals(3, reopened.get("favoriteIdMap", new LinkedHashMap<>()).size());
    }
}

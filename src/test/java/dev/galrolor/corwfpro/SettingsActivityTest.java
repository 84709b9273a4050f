/*
 * Tests that the settings screen's four toggle rows write their choices to storage and show stored
 * choices as checked. It also tests that those stored values filter, sort and page the main list.
 * Each test either taps toggles on a launched settings screen or stores values directly, then
 * launches the main screen and compares its row keys with face ids.
 */
package dev.galrolor.corwfpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import dev.galrolor.corwfpro.ui.SettingsActivity;

import org.junit.Test;

import java.util.Arrays;

public class SettingsActivityTest extends AppTestBase {
    /**
     * SWITCHES, KEYS and VALUES are parallel arrays: index s names one toggle row, the storage key
     * it writes, and the value each position stores, so VALUES[s][p] is what tapping position p of
     * SWITCHES[s] must store; background has four choices and the others three.
     */
    private static final int[] SWITCHES = {R.id.toggleSwitchType, R.id.toggleSwitchHour, R.id.toggleSwitchSort,
            R.id.toggleSwitchBackground};
    private static final String[] KEYS = {"type", "hoursType", "sortBy", "background"};
    private static final String[][] VALUES = {{"allType", "digital", "analog"}, {"hourAll", "24h", "12h"},
            {"createDate", "count", "random"}, {"black", "white", "other", "all"}};

    private Activity openSettings() throws Exception {
        return launch(new Intent(app, SettingsActivity.class));
    }

    /**
     * Clicks the position-th direct child of the toggle, so each choice must be one child, in
     * order.
     */
    private static void tap(Activity settings, int toggleSwitch, int position) {
        ((ViewGroup) settings.findViewById(toggleSwitch)).getChildAt(position).performClick();
    }

    @Test
    public void theChosenFiltersAndSortShapeTheMainList() throws Exception {
        face(1);
        face(2, "count", 50);
        face(3, "type", "analog");
        face(4, "hoursType", "12h");
        face(5, "background", "white");
        face(6);
        writeDatabase();
        Activity settings = openSettings();
        // Positions 1, 1, 1 and 0 map through VALUES to digital, 24h, count and black, so faces 3
        // (analog), 4 (12h) and 5 (white) are expected to drop out and face 2, with count 50, to
        // lead.
        tap(settings, R.id.toggleSwitchType, 1);
        tap(settings, R.id.toggleSwitchHour, 1);
        tap(settings, R.id.toggleSwitchSort, 1);
        tap(settings, R.id.toggleSwitchBackground, 0);

        ListView list = launchMain().findViewById(R.id.watchList);
        assertEquals(Arrays.asList(id(2), id(6), id(1)), keys(list));
    }

    @Test
    public void eachToggleStoresItsValue() throws Exception {
        Activity settings = openSettings();
        for (int s = 0; s < SWITCHES.length; s++) {
            for (int position = 0; position < VALUES[s].length; position++) {
                tap(settings, SWITCHES[s], position);
                assertEquals(KEYS[s] + " " + position, VALUES[s][position], storage.get(KEYS[s], ""));
            }
        }
    }

    @Test
    public void eachStoredValueChecksItsToggle() throws Exception {
        // Four rounds cover the longest row; Math.min clamps the position for three-choice rows,
        // so round 3 stores analog, 12h, random and all.
        for (int position = 0; position < 4; position++) {
            for (int s = 0; s < SWITCHES.length; s++) {
                storage.store(KEYS[s], VALUES[s][Math.min(position, VALUES[s].length - 1)]);
            }
            Activity settings = openSettings();
            for (int s = 0; s < SWITCHES.length; s++) {
                ViewGroup toggle = settings.findViewById(SWITCHES[s]);
                int checked = Math.min(position, VALUES[s].length - 1);
                for (int i = 0; i < toggle.getChildCount(); i++) {
                    // The toggle marks its checked choice only by white text, so that colour is
                    // read as the check; exactly one child per row must match.
                    boolean looksChecked = ((Button) toggle.getChildAt(i)).getCurrentTextColor() == Color.WHITE;
                    assertEquals(KEYS[s] + " " + i, i == checked, looksChecked);
                }
            }
        }
    }

    @Test
    public void filtersThatMatchNothingToastAndRandomOrderLoadsOnce() throws Exception {
        // Every third of 30 faces is analog, giving ten: 3, 6, ..., 30.
        for (int i = 1; i <= 30; i++) face(i, "type", i % 3 == 0 ? "analog" : "digital");
        writeDatabase();
        storage.store("type", "analog");
        storage.store("background", "other");
        launchMain();
        assertTrue(toasted(app.getString(R.string.empty_filter)));

        storage.store("background", "all");
        storage.store("sortBy", "random");
        ListView list = launchMain().findViewById(R.id.watchList);
        java.util.List<String> shuffled = keys(list);
        java.util.List<String> analog = new java.util.ArrayList<>();
        for (int i = 3; i <= 30; i += 3) analog.add(id(i));
        // Random order leaves the sequence unknown, so only the set of ten analog ids is compared.
        assertEquals(new java.util.HashSet<>(analog), new java.util.HashSet<>(shuffled));
        // Scrolling to the tenth row and idling must neither reload nor reshuffle the list.
        list.setSelection(9);
        idle();
        assertEquals(shuffled, keys(list));
    }

    @Test
    public void aFilteredListPagesOnAfterItsLastFace() throws Exception {
        java.util.List<String> expected = new java.util.ArrayList<>();
        // A face is expected only if it is even (12h) and its last argument, i % 3 != 0, is true:
        // 45 even faces minus 15 multiples of 6 leave 30 ids, in descending order.
        for (int i = 90; i >= 1; i--) {
            boolean matches = i % 2 == 0;
            face(i, "hoursType", matches ? "12h" : "24h", "language", "PL", "pl", i % 3 != 0);
            if (matches && i % 3 != 0) expected.add(id(i));
        }
        writeDatabase();
        storage.store("hoursType", "12h");
        storage.store("language", "pl");
        ListView list = launchMain().findViewById(R.id.watchList);
        assertEquals(expected.subList(0, 20), keys(list));
        // Selecting row 15 must load the other 10 matches beyond the first page of 20.
        list.setSelection(15);
        idle();
        assertEquals(expected, keys(list));
    }
}

/*
 * Shows four toggle switches for type, sort order, hour format and background, and keeps each
 * choice in a private SharedPreferences store named by Constants.PREF_NAME. initView reads each
 * stored string, falling back to a default when it is absent, and checks the matching switch
 * position. Each listener writes the constant for the chosen position back under the same key, so
 * the position-to-constant mapping exists twice, in initView and in the listener, and the two must
 * stay in step. storage must be set before initView runs, since both the reads and the listeners
 * use it.
 */
package dev.galrolor.corwfpro.ui;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NavUtils;

import belka.us.androidtoggleswitch.widgets.BaseToggleSwitch;
import belka.us.androidtoggleswitch.widgets.ToggleSwitch;

import dev.galrolor.corwfpro.R;
import dev.galrolor.corwfpro.utils.Constants;

import eu.allerio.easysharedprefslib.IStorage;
import eu.allerio.easysharedprefslib.SharedPreferenceStorage;

import java.util.ArrayList;

public class SettingsActivity extends AppCompatActivity {

    private ToggleSwitch toggleSwitchType;
    private ToggleSwitch toggleSwitchHour;
    private ToggleSwitch toggleSwitchSort;
    private ToggleSwitch toggleSwitchBackground;
    /**
     * Backs all four settings and is assigned in onCreate before initView.
     */
    private IStorage storage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Forces the light theme for this screen regardless of system night mode.
        getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        // Must come before initView, which reads stored values from it straight away.
        storage = new SharedPreferenceStorage(this, Constants.PREF_NAME, Activity.MODE_PRIVATE);

        initView();
    }

    private void initView() {
        toggleSwitchType = findViewById(R.id.toggleSwitchType);
        toggleSwitchType.setOnToggleSwitchChangeListener(chooseType);

        // An absent key falls back to ALL_TYPE at position 0, and a stored string matching no case
        // leaves the switch position as the widget set it.
        String type = storage.get(Constants.Type.TYPE, Constants.Type.ALL_TYPE);
        switch (type) {
            case Constants.Type.ALL_TYPE:
                toggleSwitchType.setCheckedTogglePosition(0);
                break;
            case Constants.Type.DIGITAL:
                toggleSwitchType.setCheckedTogglePosition(1);
                break;
            case Constants.Type.ANALOG:
                toggleSwitchType.setCheckedTogglePosition(2);
                break;
        }

        toggleSwitchSort  = findViewById(R.id.toggleSwitchSort);
        toggleSwitchSort.setOnToggleSwitchChangeListener(chooseSort);

        // The default CREATE_DATE maps to position 0, COUNT to 1 and RANDOM to 2, the same order
        // chooseSort writes.
        String sort = storage.get(Constants.Sort.SORT_BY, Constants.Sort.CREATE_DATE);
        switch (sort) {
            case Constants.Sort.CREATE_DATE:
                toggleSwitchSort.setCheckedTogglePosition(0);
                break;
            case Constants.Sort.COUNT:
                toggleSwitchSort.setCheckedTogglePosition(1);
                break;
            case Constants.Sort.RANDOM:
                toggleSwitchSort.setCheckedTogglePosition(2);
                break;
        }

        toggleSwitchHour  = findViewById(R.id.toggleSwitchHour);
        toggleSwitchHour.setOnToggleSwitchChangeListener(chooseHourType);

        // The default HOUR_ALL is position 0, HOUR_24 is 1 and HOUR_12 is 2, matching
        // chooseHourType.
        String hourType = storage.get(Constants.HourType.HOUR_TYPE, Constants.HourType.HOUR_ALL);
        switch (hourType) {
            case Constants.HourType.HOUR_ALL:
                toggleSwitchHour.setCheckedTogglePosition(0);
                break;
            case Constants.HourType.HOUR_24:
                toggleSwitchHour.setCheckedTogglePosition(1);
                break;
            case Constants.HourType.HOUR_12:
                toggleSwitchHour.setCheckedTogglePosition(2);
                break;
        }

        toggleSwitchBackground = findViewById(R.id.toggleSwitchBackground);
        // The labels are set in code, and their order of black, white, other and all fixes the
        // positions 0 to 3 used by both the switch below and chooseBackground.
        ArrayList<String> bg = new ArrayList<>();

        bg.add(getString(R.string.black_bg));
        bg.add(getString(R.string.white_bg));
        bg.add(getString(R.string.other_bg));
        bg.add(getString(R.string.all_bg));

        toggleSwitchBackground.setLabels(bg);
        toggleSwitchBackground.setOnToggleSwitchChangeListener(chooseBackground);

        // Unlike the other three settings, the default ALL_BG sits in the last position, 3.
        String background = storage.get(Constants.Background.BACKGROUND, Constants.Background.ALL_BG);
        switch (background) {
            case Constants.Background.BLACK_BG:
                toggleSwitchBackground.setCheckedTogglePosition(0);
                break;
            case Constants.Background.WHITE_BG:
                toggleSwitchBackground.setCheckedTogglePosition(1);
                break;
            case Constants.Background.OTHER_BG:
                toggleSwitchBackground.setCheckedTogglePosition(2);
                break;
            case Constants.Background.ALL_BG:
                toggleSwitchBackground.setCheckedTogglePosition(3);
                break;
        }
    }

    /**
     * Stores the type for the tapped position; isChecked is not read, and a position outside 0 to
     * 2 stores nothing.
     */
    BaseToggleSwitch.OnToggleSwitchChangeListener chooseType = new BaseToggleSwitch.OnToggleSwitchChangeListener() {
        @Override
        public void onToggleSwitchChangeListener(int position, boolean isChecked) {
            switch (position) {
                case 0:
                    storage.store(Constants.Type.TYPE, Constants.Type.ALL_TYPE);
                    break;
                case 1:
                    storage.store(Constants.Type.TYPE, Constants.Type.DIGITAL);
                    break;
                case 2:
                    storage.store(Constants.Type.TYPE, Constants.Type.ANALOG);
                    break;
            }
        }
    };

    /**
     * Each tap writes at once, so the choice is saved with no confirm step, and positions past 2
     * are ignored.
     */
    BaseToggleSwitch.OnToggleSwitchChangeListener chooseHourType = new BaseToggleSwitch.OnToggleSwitchChangeListener() {
        @Override
        public void onToggleSwitchChangeListener(int position, boolean isChecked) {
            switch (position) {
                case 0:
                    storage.store(Constants.HourType.HOUR_TYPE, Constants.HourType.HOUR_ALL);
                    break;
                case 1:
                    storage.store(Constants.HourType.HOUR_TYPE, Constants.HourType.HOUR_24);
                    break;
                case 2:
                    storage.store(Constants.HourType.HOUR_TYPE, Constants.HourType.HOUR_12);
                    break;
            }
        }
    };

    /**
     * Writes under Constants.Sort.SORT_BY, the same key initView reads, so a saved choice is shown
     * again the next time the screen opens.
     */
    BaseToggleSwitch.OnToggleSwitchChangeListener chooseSort = new BaseToggleSwitch.OnToggleSwitchChangeListener() {
        @Override
        public void onToggleSwitchChangeListener(int position, boolean isChecked) {
            switch (position) {
                case 0:
                    storage.store(Constants.Sort.SORT_BY, Constants.Sort.CREATE_DATE);
                    break;
                case 1:
                    storage.store(Constants.Sort.SORT_BY, Constants.Sort.COUNT);
                    break;
                case 2:
                    storage.store(Constants.Sort.SORT_BY, Constants.Sort.RANDOM);
                    break;
            }
        }
    };

    /**
     * Four cases here, one per background label, with position 3 storing ALL_BG.
     */
    BaseToggleSwitch.OnToggleSwitchChangeListener chooseBackground = new BaseToggleSwitch.OnToggleSwitchChangeListener() {
        @Override
        public void onToggleSwitchChangeListener(int position, boolean isChecked) {
            switch (position) {
                case 0:
                    storage.store(Constants.Background.BACKGROUND, Constants.Background.BLACK_BG);
                    break;
                case 1:
                    storage.store(Constants.Background.BACKGROUND, Constants.Background.WHITE_BG);
                    break;
                case 2:
                    storage.store(Constants.Background.BACKGROUND, Constants.Background.OTHER_BG);
                    break;
                case 3:
                    storage.store(Constants.Background.BACKGROUND, Constants.Background.ALL_BG);
                    break;
            }
        }
    };

    /**
     * After the default back handling, this also navigates up to the parent activity within the
     * same task.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        NavUtils.navigateUpFromSameTask(this);
    }
}

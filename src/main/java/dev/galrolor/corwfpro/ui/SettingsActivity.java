package dev.galrolor.corwfpro.ui;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NavUtils;

import belka.us.androidtoggleswitch.widgets.BaseToggleSwitch;
import belka.us.androidtoggleswitch.widgets.ToggleSwitch;

import dev.galrolor.corwfpro.R;

import eu.allerio.easysharedprefslib.IStorage;
import eu.allerio.easysharedprefslib.SharedPreferenceStorage;

import java.util.ArrayList;

/**
 * Lets the user pick filter and sort options, stored as string values in the "watchFace_Pref"
 * shared preferences.
 */
public class SettingsActivity extends AppCompatActivity {

    private ToggleSwitch toggleSwitchType;
    private ToggleSwitch toggleSwitchHour;
    private ToggleSwitch toggleSwitchSort;
    private ToggleSwitch toggleSwitchBackground;
    private IStorage storage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Always light mode, like the search screen.
        getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        {
            // Must be opened before initView, which reads the saved values to set each toggle.
            storage = new SharedPreferenceStorage(this, "watchFace_Pref", Activity.MODE_PRIVATE);

            initView();
        }
    }

    private void initView() {
        toggleSwitchType = findViewById(R.id.toggleSwitchType);
        toggleSwitchType.setOnToggleSwitchChangeListener(chooseType);

        // Defaults apply when nothing is stored. A stored value matching no case makes no
        // setCheckedTogglePosition call.
        String type = storage.get("type", "allType");
        // The case order must match the positions chooseType writes: 0 = "allType", 1 = "digital",
        // 2 = "analog". Change both together.
        switch (type) {
            case "allType":
                toggleSwitchType.setCheckedTogglePosition(0);
                break;
            case "digital":
                toggleSwitchType.setCheckedTogglePosition(1);
                break;
            case "analog":
                toggleSwitchType.setCheckedTogglePosition(2);
                break;
        }

        toggleSwitchSort  = findViewById(R.id.toggleSwitchSort);
        toggleSwitchSort.setOnToggleSwitchChangeListener(chooseSort);

        // Same position-to-value mapping as chooseSort.
        String sort = storage.get("sortBy", "createDate");
        switch (sort) {
            case "createDate":
                toggleSwitchSort.setCheckedTogglePosition(0);
                break;
            case "count":
                toggleSwitchSort.setCheckedTogglePosition(1);
                break;
            case "random":
                toggleSwitchSort.setCheckedTogglePosition(2);
                break;
        }

        toggleSwitchHour  = findViewById(R.id.toggleSwitchHour);
        toggleSwitchHour.setOnToggleSwitchChangeListener(chooseHourType);

        // Same mapping as chooseHourType. These strings are what gets stored, so renaming one
        // leaves values already saved unmatched.
        String hourType = storage.get("hoursType", "hourAll");
        switch (hourType) {
            case "hourAll":
                toggleSwitchHour.setCheckedTogglePosition(0);
                break;
            case "24h":
                toggleSwitchHour.setCheckedTogglePosition(1);
                break;
            case "12h":
                toggleSwitchHour.setCheckedTogglePosition(2);
                break;
        }

        toggleSwitchBackground = findViewById(R.id.toggleSwitchBackground);
        // Label order sets the positions: 0 black, 1 white, 2 other, 3 all. This matches the
        // switch below and chooseBackground.
        ArrayList<String> bg = new ArrayList<>();

        bg.add(getString(R.string.black_bg));
        bg.add(getString(R.string.white_bg));
        bg.add(getString(R.string.other_bg));
        bg.add(getString(R.string.all_bg));

        toggleSwitchBackground.setLabels(bg);
        toggleSwitchBackground.setOnToggleSwitchChangeListener(chooseBackground);

        // Unlike the other settings, the default "all" is the last position, 3.
        String background = storage.get("background", "all");
        switch (background) {
            case "black":
                toggleSwitchBackground.setCheckedTogglePosition(0);
                break;
            case "white":
                toggleSwitchBackground.setCheckedTogglePosition(1);
                break;
            case "other":
                toggleSwitchBackground.setCheckedTogglePosition(2);
                break;
            case "all":
                toggleSwitchBackground.setCheckedTogglePosition(3);
                break;
        }
    }

    /**
     * Writes the selected position's value on every change. isChecked is ignored, and positions
     * outside 0–2 store nothing.
     */
    BaseToggleSwitch.OnToggleSwitchChangeListener chooseType = new BaseToggleSwitch.OnToggleSwitchChangeListener() {
        @Override
        public void onToggleSwitchChangeListener(int position, boolean isChecked) {
            switch (position) {
                case 0:
                    storage.store("type", "allType");
                    break;
                case 1:
                    storage.store("type", "digital");
                    break;
                case 2:
                    storage.store("type", "analog");
                    break;
            }
        }
    };

    BaseToggleSwitch.OnToggleSwitchChangeListener chooseHourType = new BaseToggleSwitch.OnToggleSwitchChangeListener() {
        @Override
        public void onToggleSwitchChangeListener(int position, boolean isChecked) {
            switch (position) {
                case 0:
                    storage.store("hoursType", "hourAll");
                    break;
                case 1:
                    storage.store("hoursType", "24h");
                    break;
                case 2:
                    storage.store("hoursType", "12h");
                    break;
            }
        }
    };

    BaseToggleSwitch.OnToggleSwitchChangeListener chooseSort = new BaseToggleSwitch.OnToggleSwitchChangeListener() {
        @Override
        public void onToggleSwitchChangeListener(int position, boolean isChecked) {
            switch (position) {
                case 0:
                    storage.store("sortBy", "createDate");
                    break;
                case 1:
                    storage.store("sortBy", "count");
                    break;
                case 2:
                    storage.store("sortBy", "random");
                    break;
            }
        }
    };

    /**
     * Four positions here, one more than the other switches, matching the four labels set in
     * initView.
     */
    BaseToggleSwitch.OnToggleSwitchChangeListener chooseBackground = new BaseToggleSwitch.OnToggleSwitchChangeListener() {
        @Override
        public void onToggleSwitchChangeListener(int position, boolean isChecked) {
            switch (position) {
                case 0:
                    storage.store("background", "black");
                    break;
                case 1:
                    storage.store("background", "white");
                    break;
                case 2:
                    storage.store("background", "other");
                    break;
                case 3:
                    storage.store("background", "all");
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, navigates up to this activity's declared parent in the
        // same task.
        NavUtils.navigateUpFromSameTask(this);
    }
}

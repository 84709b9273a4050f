/*
 * Onboarding screen built on the tutorial library's TutorialActivity. onCreate sets the localized
 * button labels and adds a storage-permission page only when write access is not yet granted. It
 * then adds five information pages, in the order of the addFragment calls. Finishing records
 * FIRST_START as false in the PREF_NAME preferences and closes the activity.
 */
package dev.galrolor.corwfpro.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.hololo.tutorial.library.PermissionStep;
import com.hololo.tutorial.library.Step;
import com.hololo.tutorial.library.TutorialActivity;

import dev.galrolor.corwfpro.R;

import eu.allerio.easysharedprefslib.IStorage;
import eu.allerio.easysharedprefslib.SharedPreferenceStorage;

public class Tutorial extends TutorialActivity {
    /**
     * Set in onCreate and used by finishTutorial, which therefore depends on onCreate having run
     * first.
     */
    private IStorage storage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        storage = new SharedPreferenceStorage(this, Constants.PREF_NAME, MODE_PRIVATE);
        setPrevText(getString(R.string.back_tut));
        setNextText(getString(R.string.next_tut));
        setFinishText(getString(R.string.finish_tut));
        setCancelText(getString(R.string.cancel_tut));
        setGivePermissionText(getString(R.string.give_tut));

        // Only write access is checked, but both read and write are requested. When write access
        // is already granted, the permission page is skipped and the tutorial opens on the
        // language page.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            addFragment(new PermissionStep.Builder()
                    .setTitle(getString(R.string.grant_access_title))
                    .setContent(getString(R.string.grant_access))
                    .setBackgroundColor(Color.parseColor("#292a2c"))
                    .setDrawable(R.drawable.permission_icon)
                    .setPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
                    .build()
            );
        }

        // Pages appear in the order they are added: language, menu, installing, replacing, then
        // opening the app.
        addFragment(new Step.Builder().setTitle(getString(R.string.language_tittle))
                .setContent(getString(R.string.select_language))
                .setBackgroundColor(Color.parseColor("#242528")) // int background color
                .setDrawable(R.drawable.tutorial_1) // int top drawable
                .build());

        addFragment(new Step.Builder().setTitle(getString(R.string.menu_title))
                .setContent(getString(R.string.open_left_menu))
                .setBackgroundColor(Color.parseColor("#242528")) // int background color
                .setDrawable(R.drawable.tutorial_3) // int top drawable
                .build());

        addFragment(new Step.Builder().setTitle(getString(R.string.installing_title))
                .setContent(getString(R.string.install_watchface))
                .setBackgroundColor(Color.parseColor("#242528")) // int background color
                .setDrawable(R.drawable.tutorial_6) // int top drawable
                .build());

        addFragment(new Step.Builder().setTitle(getString(R.string.replacing_tittle))
                .setContent(getString(R.string.replace_watchface))
                .setBackgroundColor(Color.parseColor("#242528")) // int background color
                .setDrawable(R.drawable.tutorial_7) // int top drawable
                .build());

        // This last page is the only one with a summary line, which carries the replacement note.
        addFragment(new Step.Builder().setTitle(getString(R.string.open_mifit_tittle))
                .setContent(getString(R.string.select_watchface2))
                .setBackgroundColor(Color.parseColor("#242528")) // int background color
                .setDrawable(R.drawable.tutorial_9) // int top drawable
                .setSummary(getString(R.string.replace_note))
                .build());
    }

    /**
     * The library calls this when the user presses the finish button on the last page.
     */
    @Override
    public void finishTutorial() {
        // The flag is written before finish(), so it is stored before the activity closes.
        storage.store(Constants.FIRST_START, false);
        finish();
    }
}

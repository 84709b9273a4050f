/*
 * Lets the user pick a .bin file from device storage and copy it over the files of one of four
 * preset watch faces kept in another app's external data folder. Tapping chooseBin starts a file
 * picker, and its result under request code 1 stores the path in binPath and opens a chooser
 * dialog of face thumbnails. Tapping a thumbnail sets fileName through fileName3 to that face's
 * target names, clears its stored image key and calls openDialog. openDialog copies the file
 * through replaceFile and, if every copy succeeds, shows a preview with a button that launches the
 * target app. The fields binPath and fileName through fileName3 carry state between these
 * callbacks, so a file must be picked before a face is chosen.
 */
package dev.galrolor.corwfpro.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NavUtils;

import com.gohn.nativedialog.ButtonClickListener;
import com.gohn.nativedialog.ButtonType;
import com.gohn.nativedialog.CanceledListener;
import com.gohn.nativedialog.NDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.koushikdutta.ion.Ion;
import com.nbsp.materialfilepicker.MaterialFilePicker;

import dev.galrolor.corwfpro.R;
import dev.galrolor.corwfpro.utils.Constants;
import dev.galrolor.corwfpro.utils.Util;

import eu.allerio.easysharedprefslib.IStorage;
import eu.allerio.easysharedprefslib.SharedPreferenceStorage;

import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

/**
 * The activity is itself the click listener for chooseBin; the thumbnails in the chooser dialog
 * get their own anonymous listeners instead.
 */
public class UserAddActivity extends AppCompatActivity implements View.OnClickListener{

    private TextView textView4;
    private Button chooseBin;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Absolute path returned by the picker, set in onActivityResult and read in openDialog; it
     * stays null until a pick returns RESULT_OK.
     */
    private String binPath;
    /**
     * Target .bin names for the chosen face. The part before .bin also names the file's subfolder
     * under watch_skin_local, and fileName alone picks the preview image in openDialog.
     */
    private String fileName;
    private String fileName1;
    private String fileName2;
    private String fileName3;
    /**
     * Preference storage under Constants.PREF_NAME; the chooser reads the four WFImage keys from
     * it for thumbnails and empties a key when its face is chosen.
     */
    private IStorage storage;

    /**
     * Views of the chooser dialog, bound again each time it opens. The first group takes taps; the
     * _new group only shows stored images.
     */
    private ImageView clock, clock_series_2, modern_series_1, modern_series_2;
    private ImageView clock_new, clock_series_2_new, modern_series_1_new, modern_series_2_new;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_add);
        // Forces light mode for this activity whatever the system night setting is.
        getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Must be ready before any dialog opens, because openChooseDialog reads it while building
        // thumbnails.
        storage = new SharedPreferenceStorage(this, Constants.PREF_NAME, Context.MODE_PRIVATE);
        // Runs after setContentView, since findViewById needs the inflated layout.
        initView();
    }

    private void initView() {
        textView4 = findViewById(R.id.textView4);

        chooseBin = findViewById(R.id.chooseBin);

        // Taps on chooseBin arrive in this activity's onClick.
        chooseBin.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the code passed to the picker in onClick; a cancelled pick fails
        // the RESULT_OK check, leaving binPath as it was and opening nothing.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // The picker returns the chosen path under the "result_file_path" extra.
            binPath = data.getStringExtra("result_file_path");
            // The chooser opens only once a path is known, so replaceFile later has a source to
            // copy.
            openChooseDialog();
        }
    }

    @Override
    public void onClick(View v) {
        // Only chooseBin is handled here; any other id falls to default and does nothing.
        switch (v.getId()) {
            case R.id.chooseBin:
                // The result arrives later in onActivityResult. The pattern keeps names ending in
                // .bin, so face.bin passes and face.bin.bak does not.
                new MaterialFilePicker()
                        .withActivity(this)
                        .withRequestCode(1)
                        .withFilter(Pattern.compile(".*\\.bin$")) // Filtering files and directories by file name using regexp
                        .withHiddenFiles(false) // Don't show hidden files and folders
                        .start();
                break;
            default:
                break;
        }
    }

    /**
     * Overwrites the four files of the selected face with the file at binPath, in both the
     * watch_skin_local and watch_skin folders. fileName through fileName3 must already be set.
     * Returns false, after showing an error, when a copy fails.
     */
    private boolean replaceFile(String binPath) {
        File source = new File(binPath);
        // Both folders are built from the external storage root plus the other app's files
        // directory named in the path.
        String watch_skin_local_folder = Environment.getExternalStorageDirectory().toString() + "/Android/data/com.xiaomi.hm.health/files/watch_skin_local";
        String watch_skin_folder = Environment.getExternalStorageDirectory().toString() + "/Android/data/com.xiaomi.hm.health/files/watch_skin";
        // A watch_skin_local copy goes into a subfolder named after the file without ".bin". For
        // a.bin the targets are watch_skin_local/a/a.bin and watch_skin/a.bin. replace removes
        // every ".bin" in the name, not only the suffix.
        String watch_skin_local_path0 = watch_skin_local_folder + "/" + fileName.replace(".bin", "") + "/" + fileName;
        String watch_skin_local_path1 = watch_skin_local_folder + "/" + fileName1.replace(".bin", "") + "/" + fileName1;
        String watch_skin_local_path2 = watch_skin_local_folder + "/" + fileName2.replace(".bin", "") + "/" + fileName2;
        String watch_skin_local_path3 = watch_skin_local_folder + "/" + fileName3.replace(".bin", "") + "/" + fileName3;
        String watch_skin_path0 = watch_skin_folder + "/" + fileName;
        String watch_skin_path1 = watch_skin_folder + "/" + fileName1;
        String watch_skin_path2 = watch_skin_folder + "/" + fileName2;
        String watch_skin_path3 = watch_skin_folder + "/" + fileName3;
        File local = new File(watch_skin_local_path0);
        File local1 = new File(watch_skin_local_path1);
        File local2 = new File(watch_skin_local_path2);
        File local3 = new File(watch_skin_local_path3);
        File destination = new File(watch_skin_path0);
        File destination1 = new File(watch_skin_path1);
        File destination2 = new File(watch_skin_path2);
        File destination3 = new File(watch_skin_path3);
        // Copies run in this order. FileUtils.copyFile creates missing parent folders and
        // overwrites an existing target. If one copy throws, the earlier copies stay written and
        // the later ones are skipped.
        try {
            FileUtils.copyFile(source, local);
            FileUtils.copyFile(source, local1);
            FileUtils.copyFile(source, local2);
            FileUtils.copyFile(source, local3);
            FileUtils.copyFile(source, destination);
            FileUtils.copyFile(source, destination1);
            FileUtils.copyFile(source, destination2);
            FileUtils.copyFile(source, destination3);
            // The analytics event is logged only after all eight copies have finished without an
            // exception.
            Util.getAnalytic(firebaseAnalytics, "setUserWatchFace", "setUserWatchFace");
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.some_error, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Builds the face chooser with a single cancel button, cancellable by the user, using the
     * choose_screen layout. It walks the custom view's top-level children and wires each one by
     * its id; a child with any other id is left untouched.
     */
    private void openChooseDialog() {
        NDialog nDialog = new NDialog(this, ButtonType.ONE_BUTTON);
        nDialog.setPositiveButtonText(getString(R.string.cancel));
        nDialog.setPositiveButtonTextColor(Color.parseColor("#FF0000"));
        nDialog.isCancelable(true);

        nDialog.setCanceledListener(new CanceledListener() {
            @Override
            public void onCanceled() {

            }
        });
        nDialog.setCustomView(R.layout.choose_screen);
        for (View v : nDialog.getCustomViewChildren()) {
            switch (v.getId()) {
                case R.id.clock_new:
                    clock_new = v.findViewById(R.id.clock_new);
                    // A _new image is loaded with Ion only when a non-empty value is stored under
                    // its key; with the default empty value the layout's own image stays.
                    if (!storage.get(Constants.WFImage.CLOCK_NEW, "").equals("")) {
                        Ion.with(clock_new)
                                .load(storage.get(Constants.WFImage.CLOCK_NEW, ""));
                    }
                    break;
                case R.id.clock_series_2_new:
                    clock_series_2_new = v.findViewById(R.id.clock_series_2_new);
                    if (!storage.get(Constants.WFImage.CLOCK_SERIES_2_NEW, "").equals("")) {
                        Ion.with(clock_series_2_new)
                                .load(storage.get(Constants.WFImage.CLOCK_SERIES_2_NEW, ""));
                    }
                    break;
                case R.id.modern_series_1_new:
                    modern_series_1_new = v.findViewById(R.id.modern_series_1_new);
                    if (!storage.get(Constants.WFImage.MODERN_SERIES_1_NEW, "").equals("")) {
                        Ion.with(modern_series_1_new)
                                .load(storage.get(Constants.WFImage.MODERN_SERIES_1_NEW, ""));
                    }
                    break;
                case R.id.modern_series_2_new:
                    modern_series_2_new = v.findViewById(R.id.modern_series_2_new);
                    if (!storage.get(Constants.WFImage.MODERN_SERIES_2_NEW, "").equals("")) {
                        Ion.with(modern_series_2_new)
                                .load(storage.get(Constants.WFImage.MODERN_SERIES_2_NEW, ""));
                    }
                    break;
                case R.id.clock:
                    clock = v.findViewById(R.id.clock);
                    clock.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Emptying this face's key stops its _new thumbnail from loading next
                            // time. The four names are set before openDialog, because replaceFile
                            // and the preview read them from the fields.
                            storage.store(Constants.WFImage.CLOCK_NEW, "");
                            fileName = "2006d4df7d424432dc19f113e3d234bb.bin";
                            fileName1 = "8b39921a8d2f1c2fedbd18b2d20b1dbc.bin";
                            fileName2 = "f45b425d95e1d846707f6ba1a17b77a3.bin";
                            fileName3 = "31949fd7a39bf8f0453d8d216ea4a448.bin";
                            // The chooser is closed first, then openDialog copies the file and may
                            // show the result dialog.
                            nDialog.dismiss();
                            openDialog();
                        }
                    });
                    break;
                case R.id.clock_series_2:
                    clock_series_2 = v.findViewById(R.id.clock_series_2);
                    clock_series_2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            storage.store(Constants.WFImage.CLOCK_SERIES_2_NEW, "");
                            fileName = "441701029eb65b82ceeb0ea6216a555d.bin";
                            fileName1 = "dbbeb6d36d4f7b1205fd24a53c36678a.bin";
                            fileName2 = "d8145e2141ac6a2979b06e7eccf6a45b.bin";
                            fileName3 = "9365410d4330f4681639df1a7b1ae7bd.bin";
                            nDialog.dismiss();
                            openDialog();
                        }
                    });
                    break;
                case R.id.modern_series_1:
                    modern_series_1 = v.findViewById(R.id.modern_series_1);
                    modern_series_1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            storage.store(Constants.WFImage.MODERN_SERIES_1_NEW, "");
                            fileName = "feaa56d3db1f68eb2d1bde57e8dfba6d.bin";
                            fileName1 = "90763ef4d324bbb9452a60317817a364.bin";
                            // This face repeats one name for fileName1 to fileName3, so
                            // replaceFile writes those same two targets three times each.
                            fileName2 = "90763ef4d324bbb9452a60317817a364.bin";
                            fileName3 = "90763ef4d324bbb9452a60317817a364.bin";
                            nDialog.dismiss();
                            openDialog();
                        }
                    });
                    break;
                case R.id.modern_series_2:
                    modern_series_2 = v.findViewById(R.id.modern_series_2);
                    modern_series_2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            storage.store(Constants.WFImage.MODERN_SERIES_2_NEW, "");
                            fileName = "60da9d369bfd3a811a00ff4e7189bca6.bin";
                            fileName1 = "5900f856866e7cbd3b5e7b71da4119fb.bin";
                            fileName2 = "49529caa1f3feef170bd9059502d4bb7.bin";
                            fileName3 = "48508aaa0de220901d08a9dc910a99d0.bin";
                            nDialog.dismiss();
                            openDialog();
                        }
                    });
                    break;
            }

        }
        // Shown only after every child has been bound and given its listener.
        nDialog.show();
    }

    /**
     * Copies the chosen file, then, if that succeeded, shows a preview of the replaced face with
     * buttons to open the target app or cancel. The dialog cannot be dismissed by tapping outside it.
     */
    private void openDialog() {
        // Copying happens right away on the calling thread, before the dialog is built. The dialog
        // is shown only when the copy succeeded.
        if (!replaceFile(binPath)) return;
        // Two-button result dialog. One listener serves both buttons and acts only when it is
        // called with 1.
        NDialog nDialog = new NDialog(this, ButtonType.TWO_BUTTON);
        ButtonClickListener listener = new ButtonClickListener() {
            @Override
            public void onClick(int button) {
                // Called with the index of the clicked button; 1 opens Mi Fit
                if (button == 1) {
                    PackageManager manager = getPackageManager();
                    Intent i;
                    try {
                        // getLaunchIntentForPackage returns null when no launchable app has that
                        // package. Turning the null into NameNotFoundException makes that case
                        // skip startActivity through the same catch, and the dialog is still
                        // dismissed below.
                        i = manager.getLaunchIntentForPackage("com.xiaomi.hm.health");
                        if (i == null)
                            throw new PackageManager.NameNotFoundException();
                        i.addCategory(Intent.CATEGORY_LAUNCHER);
                        UserAddActivity.this.startActivity(i);

                    } catch (PackageManager.NameNotFoundException e) {

                    }
                    nDialog.dismiss();
                }
            }
        };
        nDialog.setPositiveButtonText(getString(R.string.open_mifit));
        nDialog.setPositiveButtonTextColor(Color.BLUE);
        // The positive button does not dismiss on its own, so the listener dismisses after trying
        // to launch. The negative button dismisses itself.
        nDialog.setPositiveButtonOnClickDismiss(false);
        nDialog.setPositiveButtonClickListener(listener);

        nDialog.setNegativeButtonText(getString(R.string.cancel));
        nDialog.setNegativeButtonTextColor(Color.parseColor("#FF0000"));
        nDialog.setNegativeButtonOnClickDismiss(true);
        nDialog.setNegativeButtonClickListener(listener);
        //if you set dismiss false, dialog will not dismiss when the button is clicked
        //and you can control dismiss in the overridden onClick method.

        nDialog.isCancelable(false);

        nDialog.setCanceledListener(new CanceledListener() {
            @Override
            public void onCanceled() {

            }
        });
        // The preview image is chosen by fileName. The four cases match the first name each
        // chooser listener sets, and any other name leaves the layout's image in place.
        nDialog.setCustomView(R.layout.splash_screen);
        for (View v : nDialog.getCustomViewChildren()) {
            switch (v.getId()) {
                case R.id.faceImage:
                    ImageView image = v.findViewById(R.id.faceImage);
                    switch (fileName) {
                        case "2006d4df7d424432dc19f113e3d234bb.bin":
                            image.setImageResource(R.drawable.clock);
                            break;
                        case "441701029eb65b82ceeb0ea6216a555d.bin":
                            image.setImageResource(R.drawable.clock_series_2);
                            break;
                        case "60da9d369bfd3a811a00ff4e7189bca6.bin":
                            image.setImageResource(R.drawable.modern_series_2);
                            break;
                        case "feaa56d3db1f68eb2d1bde57e8dfba6d.bin":
                            image.setImageResource(R.drawable.modern_series_1);
                            break;
                    }
                    break;

            }
        }
        nDialog.show();
    }

    /**
     * The lifecycle overrides below only call through to the superclass.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back navigates up to this activity's declared parent instead of simply finishing;
        // navigateUpFromSameTask needs a parent activity declared for this activity.
        NavUtils.navigateUpFromSameTask(this);
    }
}

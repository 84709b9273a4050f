/*
 * Stand-in for the MaterialFilePicker library, which no registry here serves: starts the picker
 * activity (declared in the app's manifest) for a result; it answers with the chosen file's path
 * in the "result_file_path" extra and RESULT_OK.
 */
package com.nbsp.materialfilepicker;

import android.app.Activity;
import android.content.Intent;

import com.nbsp.materialfilepicker.ui.FilePickerActivity;

import java.util.regex.Pattern;

public class MaterialFilePicker {
    private Activity activity;
    private int requestCode;
    private Pattern filter = Pattern.compile(".*");
    private boolean hiddenFiles;

    public MaterialFilePicker withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public MaterialFilePicker withRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public MaterialFilePicker withFilter(Pattern filter) {
        this.filter = filter;
        return this;
    }

    public MaterialFilePicker withHiddenFiles(boolean hiddenFiles) {
        this.hiddenFiles = hiddenFiles;
        return this;
    }

    public void start() {
        Intent intent = new Intent(activity, FilePickerActivity.class);
        intent.putExtra(FilePickerActivity.FILTER, filter.pattern());
        intent.putExtra(FilePickerActivity.HIDDEN_FILES, hiddenFiles);
        activity.startActivityForResult(intent, requestCode);
    }
}

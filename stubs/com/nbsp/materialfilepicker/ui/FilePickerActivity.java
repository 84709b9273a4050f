/*
 * Part of the MaterialFilePicker stand-in (see MaterialFilePicker): lists the folders and the
 * files whose names match the filter, starting at external storage (hidden ones left out unless
 * asked for). A folder opens; a file is returned as "result_file_path" with RESULT_OK.
 */
package com.nbsp.materialfilepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class FilePickerActivity extends Activity {
    public static final String FILTER = "filter";
    public static final String HIDDEN_FILES = "hidden_files";

    private final List<File> entries = new ArrayList<>();
    private ArrayAdapter<String> names;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        names = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(names);
        setContentView(list);
        list.setOnItemClickListener((parent, view, position, id) -> {
            File entry = entries.get(position);
            if (entry.isDirectory()) {
                open(entry);
            } else {
                setResult(RESULT_OK, new Intent().putExtra("result_file_path", entry.getPath()));
                finish();
            }
        });
        open(Environment.getExternalStorageDirectory());
    }

    /**
     * Each folder that opens replaces the list in place, so the back key in this stub leaves the
     * picker without a result, unlike the library, whose back key returns to the folder opened
     * before.
     */
    private void open(File folder) {
        Pattern filter = Pattern.compile(getIntent().getStringExtra(FILTER));
        boolean hiddenFiles = getIntent().getBooleanExtra(HIDDEN_FILES, false);
        File[] files = folder.listFiles();
        entries.clear();
        names.clear();
        if (files == null) return;
        Arrays.sort(files);
        for (File file : files) {
            if (!hiddenFiles && file.isHidden()) continue;
            if (file.isDirectory() || filter.matcher(file.getName()).matches()) {
                entries.add(file);
                names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
            }
        }
    }
}

/*
 * Lets the user paste a watch face ID from the clipboard and shows the matching Firestore document
 * in the list. A tap on the paste button pulls a 20-character ID out of the clip text and writes
 * it into message with an "ID: " prefix. loadingWF then reads the ID back from message, so that
 * TextView is what carries the ID between the two steps. While the fetch runs, the button is
 * disabled and a loading dialog is shown, and every callback branch hides the dialog and enables
 * the button again.
 */
package dev.galrolor.corwfpro.ui;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.github.loadingview.LoadingDialog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import dev.galrolor.corwfpro.R;
import dev.galrolor.corwfpro.adapters.WatchAdapter;
import dev.galrolor.corwfpro.data.WatchFace;
import dev.galrolor.corwfpro.utils.Constants;

import java.util.LinkedHashMap;

public class SearchActivity extends AppCompatActivity implements View.OnClickListener {

    private String TAG = "TAG";

    private TextView message;
    private Button pasteBtn;
    private ListView list;

    /**
     * The Firestore handle and the collection named by Constants.DB_NAME are taken when the
     * activity object is built, and each lookup reads the document in that collection keyed by the
     * pasted ID.
     */
    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    private CollectionReference watchFacesCollection = db.collection(Constants.DB_NAME);

    private WatchAdapter watchAdapter = null;

    /**
     * Every adapter this activity builds gets this map, and it is cleared before each fill, so the
     * list shows one watch face or none.
     */
    private LinkedHashMap<String, WatchFace> watchFaceLinkedMap = new LinkedHashMap<>();

    private LoadingDialog dialog;
    private AlertDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Pins this activity to the light theme whatever the system night mode is.
        getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        initView();
    }

    private void initView() {
        message = findViewById(R.id.message);
        pasteBtn = findViewById(R.id.pasteBtn);
        list = findViewById(R.id.list);

        pasteBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.pasteBtn) {

            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // An empty clipboard and a clip that is neither plain text nor HTML get the same
            // toast, and no lookup starts.
            if (!clipboard.hasPrimaryClip()) {
                Toast.makeText(this, R.string.dont_copy_toast, Toast.LENGTH_SHORT).show();
            } else if (!(clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) &&
                    !(clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML))) {
                Toast.makeText(this, R.string.dont_copy_toast, Toast.LENGTH_SHORT).show();
            } else {
                try {
                    ClipData clipData = clipboard.getPrimaryClip();
                    ClipData.Item clipDataAt = clipData.getItemAt(0);

                    // A null primary clip or an item with no text raises a NullPointerException
                    // here, which is caught below and shown as the same toast as an unusable clip.
                    String pasteText = clipDataAt.getText().toString();
                    Log.d(TAG, "onClick: " + pasteText);

                    // A clip of exactly 20 characters is taken whole; otherwise it is split on
                    // runs of whitespace and searched for a 20-character word, e.g. "see
                    // 12345678901234567890 now" splits into three words and message becomes "ID:
                    // 12345678901234567890".
                    if (pasteText.length() != 20) {
                        String[] words = pasteText.split("\\s+");

                        // Walking backwards means the last write wins, so the first 20-character
                        // word in the clip is shown. If no word matches, message keeps the search
                        // label, so no earlier ID is fetched again.
                        message.setText(getString(R.string.search_label));
                        for (int i = words.length - 1; i >= 0; i--) {
                            if (words[i].length() == 20) {
                                message.setText("ID: " + words[i]);
                            }
                        }
                    } else {
                        message.setText("ID: " + pasteText);
                    }
                    // loadingWF decides from message alone whether an ID was found.
                    loadingWF(message);
                } catch (NullPointerException e) {
                    Toast.makeText(this, R.string.dont_copy_toast, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void loadingWF(TextView message) {
        // Dropping the first four characters strips the "ID: " prefix; "ID: " plus 20 characters
        // is 24 long, so the remainder is 20 and a fetch starts, while any other length resets the
        // label and shows two toasts without touching the list.
        if(message.getText().toString().substring(4).length() == 20) {
            // The button stays disabled until the Firestore callback runs, so no second lookup can
            // start from it in the meantime.
            pasteBtn.setEnabled(false);
            startProgressDialog();
            watchFacesCollection.document(String.valueOf(message.getText()).substring(4)).get()
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            if (task.isSuccessful()) {

                                DocumentSnapshot document = task.getResult();
                                if (document.exists()) {
                                    // Clearing first keeps only the document just fetched, keyed
                                    // by document.getId(), which is the pasted ID.
                                    watchFaceLinkedMap.clear();
                                    watchFaceLinkedMap.put(document.getId(), document.toObject(WatchFace.class));
                                    watchAdapter = new WatchAdapter(SearchActivity.this, watchFaceLinkedMap, true);
                                    list.setAdapter(watchAdapter);
                                    stopProgressDialog();
                                    pasteBtn.setEnabled(true);
                                } else {
                                    message.setText(getString(R.string.search_label));
                                    watchFaceLinkedMap.clear();
                                    watchAdapter = new WatchAdapter(SearchActivity.this, watchFaceLinkedMap, true);
                                    list.setAdapter(watchAdapter);
                                    Toast.makeText(SearchActivity.this, R.string.id_not_found_toast, Toast.LENGTH_SHORT).show();
                                    Toast.makeText(SearchActivity.this, R.string.copy_again_toast, Toast.LENGTH_SHORT).show();
                                    stopProgressDialog();
                                    pasteBtn.setEnabled(true);
                                }
                            } else {
                                message.setText(getString(R.string.search_label));
                                watchFaceLinkedMap.clear();
                                watchAdapter = new WatchAdapter(SearchActivity.this, watchFaceLinkedMap, true);
                                list.setAdapter(watchAdapter);
                                Toast.makeText(SearchActivity.this, R.string.id_not_found_toast, Toast.LENGTH_SHORT).show();
                                Toast.makeText(SearchActivity.this, R.string.copy_again_toast, Toast.LENGTH_SHORT).show();
                                stopProgressDialog();
                                pasteBtn.setEnabled(true);
                            }
                        }
                    });
        } else {
            message.setText(getString(R.string.search_label));
            Toast.makeText(this, R.string.id_not_found_toast, Toast.LENGTH_SHORT).show();
            Toast.makeText(this, R.string.copy_again_toast, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Keeps the shown dialog in dialog so stopProgressDialog can hide it later.
     */
    public void startProgressDialog() {
        dialog = LoadingDialog.Companion.get(this).show();
    }

    /**
     * Does nothing before any dialog was started, and an IllegalArgumentException from hiding is
     * logged rather than thrown, so the callback still goes on to enable the button.
     */
    public void stopProgressDialog() {
        try {
            if (dialog != null) {
                dialog.hide();
            }
        }
        catch (final IllegalArgumentException e) {
            Log.d(TAG, "SearchActivity: " + e.getMessage());
        }
    }

}

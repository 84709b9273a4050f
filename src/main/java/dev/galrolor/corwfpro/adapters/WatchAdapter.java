/*
 * Binds each entry of a key-ordered map of watch faces to a list row and handles that row's
 * buttons. getView fills a recycled row, marks ids missing from the set loaded at construction as
 * new, and shows saved favorites. The row's hidden text views carry the links and id, and click
 * handlers read them back through the clicked button's parent. One button downloads a face's bin
 * and gif into a per-id folder under Downloads. Another opens a chooser whose choice sets shared
 * file-name fields and runs replaceFile, which copies the downloaded bin into eight paths inside
 * another app's external data folder before openDialog offers to launch that app.
 */
package dev.galrolor.corwfpro.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.github.ivbaranov.mfb.MaterialFavoriteButton;
import com.github.loadingview.LoadingDialog;
import com.gohn.nativedialog.ButtonClickListener;
import com.gohn.nativedialog.ButtonType;
import com.gohn.nativedialog.CanceledListener;
import com.gohn.nativedialog.NDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.koushikdutta.ion.Ion;
import com.krishna.fileloader.FileLoader;
import com.krishna.fileloader.listener.FileRequestListener;
import com.krishna.fileloader.pojo.FileResponse;
import com.krishna.fileloader.request.FileLoadRequest;

import dev.galrolor.corwfpro.R;
import dev.galrolor.corwfpro.data.WatchFace;
import dev.galrolor.corwfpro.utils.Constants;
import dev.galrolor.corwfpro.utils.Util;

import eu.allerio.easysharedprefslib.IStorage;
import eu.allerio.easysharedprefslib.SharedPreferenceStorage;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;

/**
 * Serves as its own click and favorite-change listener for every row, so one instance tells rows
 * apart only through the clicked view's parent layout and the key text view inside it.
 */
public class WatchAdapter extends BaseAdapter implements View.OnClickListener, MaterialFavoriteButton.OnFavoriteChangeListener {
    private String TAG = "WatchAdapter";

    /**
     * Firestore handle used only to add 1 to the count field of a face's document in the
     * Constants.DB_NAME collection.
     */
    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Preference store shared by getView, the favorite listener and the chooser. Each use reads it
     * again instead of keeping a copy, so changes made elsewhere show on the next bind.
     */
    private IStorage storage;

    /**
     * newSetTmp is the set of ids loaded when the adapter was built and is only read here. newSet
     * gets each bound id added and is written back, so a face shows NEW! while this adapter lives
     * and stops once a later adapter loads the stored set.
     */
    private Set<String> newSetTmp, newSet;
    /**
     * fileName to fileName3 are set by a choice in openChooseDialog just before replaceFile runs.
     * replaceFile and openDialog read them later from their callbacks. The download callbacks read
     * their row's binLink, gifLink and id from locals, not from these shared fields.
     */
    private String binLink, gifLink, fileName, fileName1, fileName2, fileName3, count, id;
    /**
     * Keys of watchFaceList in the map's iteration order; list position i maps to idArray[i]. It
     * is rebuilt in getView on each bind.
     */
    private String[] idArray;
    /**
     * When true, newly inflated rows get a dark fixed background; recycled rows keep the
     * background they were inflated with.
     */
    private Boolean searchFlag;
    private AlertDialog progressDialog;
    /**
     * Each startProgressDialog call overwrites this, so stopProgressDialog hides the dialog from
     * the most recent start.
     */
    private LoadingDialog dialog;
    private Context context;

    private LayoutInflater mInflater;
    /**
     * Choice images from the chooser layout, assigned each time openChooseDialog runs; the _new
     * ones show the preview stored for each slot.
     */
    private ImageView clock,
            clock_series_2,
            modern_series_1,
            modern_series_2,
            clock_new,
            clock_series_2_new,
            modern_series_1_new,
            modern_series_2_new;

    /**
     * Caches one row's child views so a recycled row skips findViewById; the row root listId
     * carries it as its tag.
     */
    private static class ViewHolder {
        private final ConstraintLayout listId;
        private final TextView downloadBtn;
        private final ImageView faceImageView;
        private final TextView binLink;
        private final TextView gifLink;
        private final TextView key;
        private MaterialFavoriteButton favoriteBtn;
        private TextView count;
        private ImageButton onlyDownload;
        private TextView type;
        private TextView newLabel;
        private TextView date;
        private TextView hoursType;
        private ImageView langFlag;
        private ImageButton sharedBtn;
        private ImageButton copyIdBtn;
        private final ImageView frameImageView;
        private TextView amazTV;

        private ViewHolder(ConstraintLayout listId,
                           TextView downloadBtn,
                           ImageView faceImageView,
                           ImageView frameImageView,
                           TextView binLink,
                           TextView gifLink,
                           TextView key,
                           MaterialFavoriteButton favoriteBtn,
                           TextView count,
                           ImageButton onlyDownload,
                           TextView type,
                           TextView newLabel,
                           TextView date,
                           TextView hoursType,
                           ImageView langFlag,
                           ImageButton sharedBtn,
                           ImageButton copyIdBtn,
                           TextView amazTV) {
            this.listId = listId;
            this.downloadBtn = downloadBtn;
            this.faceImageView = faceImageView;
            this.frameImageView = frameImageView;
            this.binLink = binLink;
            this.gifLink = gifLink;
            this.key = key;
            this.favoriteBtn = favoriteBtn;
            this.count = count;
            this.onlyDownload = onlyDownload;
            this.type = type;
            this.newLabel = newLabel;
            this.date = date;
            this.hoursType = hoursType;
            this.langFlag = langFlag;
            this.sharedBtn = sharedBtn;
            this.copyIdBtn = copyIdBtn;
            this.amazTV = amazTV;
        }

        /**
         * Looks up each child of a freshly inflated list_item row by id; an id absent from the
         * layout yields null and fails later when getView uses that view.
         */
        private static ViewHolder create(ConstraintLayout listId) {
            TextView downloadBtn = listId.findViewById(R.id.downloadBtn);
            ImageView faceImageView = listId.findViewById(R.id.imageView3);
            ImageView frameImageView = listId.findViewById(R.id.imageView);
            TextView binLink = listId.findViewById(R.id.binLink);
            TextView gifLink = listId.findViewById(R.id.gifLink);
            TextView key = listId.findViewById(R.id.key);
            MaterialFavoriteButton favoriteBtn = listId.findViewById(R.id.favoriteBtn);
            TextView count = listId.findViewById(R.id.count);
            ImageButton onlyDownload = listId.findViewById(R.id.onlyDownload);
            TextView type = listId.findViewById(R.id.type);
            TextView newLabel = listId.findViewById(R.id.newLabel);
            TextView date = listId.findViewById(R.id.date);
            TextView hoursType = listId.findViewById(R.id.hoursType);
            ImageView langFlag = listId.findViewById(R.id.langFlag);
            ImageButton sharedBtn = listId.findViewById(R.id.sharedBtn);
            ImageButton copyIdBtn = listId.findViewById(R.id.copyIdBtn);
            TextView amazTV = listId.findViewById(R.id.amazTV);
            return new ViewHolder(listId,
                    downloadBtn,
                    faceImageView,
                    frameImageView,
                    binLink,
                    gifLink,
                    key,
                    favoriteBtn,
                    count,
                    onlyDownload,
                    type,
                    newLabel,
                    date,
                    hoursType,
                    langFlag,
                    sharedBtn,
                    copyIdBtn,
                    amazTV);
        }
    }

    /**
     * Source data keyed by face id; positions match idArray only while the iteration order stays
     * stable, which LinkedHashMap gives by insertion order.
     */
    private LinkedHashMap<String, WatchFace> watchFaceList;

    /**
     * The key array is built here so getItem works before any getView call. Example: a map
     * inserted as a, b, c gives idArray {a, b, c}, and position 1 returns b's face.
     */
    public WatchAdapter(Context context, LinkedHashMap<String, WatchFace> watchFaceList, Boolean searchFlag) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.watchFaceList = watchFaceList;
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        idArray = new String[watchFaceList.size()];
        idArray = watchFaceList.keySet().toArray(idArray);
        // The same file also holds favoriteIdMap, language and the per-slot preview URLs.
        storage = new SharedPreferenceStorage(context, Constants.PREF_NAME, Context.MODE_PRIVATE);
        // Both sets come from the same key with an empty default, so on a first run nothing is in
        // newSetTmp and every bound row is marked NEW!.
        newSetTmp = storage.get(Constants.NEW_SET, new HashSet<>());
        newSet = storage.get(Constants.NEW_SET, new HashSet<>());
        this.searchFlag = searchFlag;
    }


    @Override
    public int getCount() {
        return watchFaceList.size();
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Indexes the key array, so a position past the last key throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    public WatchFace getItem(int i) {
        return watchFaceList.get(idArray[i]);
    }

    /**
     * Reuses or inflates a row, copies the face's fields into the cached views and attaches this
     * adapter as listener. Labels that can differ between faces are set on each bind, including
     * empty text, so recycled rows drop the old face's values. The type, hours and language
     * switches are the exception and leave their views unchanged for values they don't match.
     */
    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;

        // Rebuilt on each bind so the map is indexed in its current order.
        idArray = new String[watchFaceList.size()];
        idArray = watchFaceList.keySet().toArray(idArray);

        if (convertView == null) {
            ConstraintLayout listId = (ConstraintLayout) mInflater.inflate(R.layout.list_item, viewGroup, false);
            // The background is applied only at inflation.
            if (searchFlag) {
                listId.setBackgroundColor(Color.parseColor("#292a2c"));
            }
            holder = ViewHolder.create(listId);
            listId.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only ArrayIndexOutOfBoundsException is caught; any other exception still propagates out
        // of getView.
        try {
            String key = idArray[i];
            WatchFace watchFaceProperty = getItem(i);

            // Ion loads the gif asynchronously into the face image.
            Ion.with(holder.faceImageView)
                    .load(watchFaceProperty.getGifUrl());

            // These three text views keep the bin URL, gif URL and key on the row itself; onClick,
            // replaceFile and openChooseDialog read them back through the clicked view's parent
            // instead of the position.
            holder.binLink.setText(watchFaceProperty.getBinUrl());
            holder.gifLink.setText(watchFaceProperty.getGifUrl());
            holder.key.setText(key);
            holder.count.setText(String.valueOf(watchFaceProperty.getCount()));
            // One adapter instance handles all four buttons; onClick tells them apart by view id.
            holder.downloadBtn.setOnClickListener(this);
            holder.onlyDownload.setOnClickListener(this);
            holder.sharedBtn.setOnClickListener(this);
            holder.copyIdBtn.setOnClickListener(this);
            // getLanguage() must not return null: a switch on a null String throws
            // NullPointerException, which the catch below does not handle.
            chooseLanguage(watchFaceProperty, holder.langFlag);
            holder.favoriteBtn.setOnFavoriteChangeListener(this);
            holder.date.setText(getStringDate(watchFaceProperty.getCreateDate()));
            // A null isAmazfit() is treated like false and clears the label.
            if (watchFaceProperty.isAmazfit() != null){
                if (watchFaceProperty.isAmazfit()){
                    holder.amazTV.setText("by MyAmazFit.ru");
                } else {
                    holder.amazTV.setText("");
                }
            } else {
                holder.amazTV.setText("");
            }
            // Reads the key back from the row holding the favorite button, so it equals key set
            // above. The value goes into the shared id field, which onFavoriteChanged also
            // overwrites.
            ConstraintLayout constraintLayout = (ConstraintLayout) holder.favoriteBtn.getParent();
            id = ((TextView) constraintLayout.findViewById(R.id.key)).getText().toString();

            // Example: adapter built with stored set {a}; binding b shows NEW! and stores {a, b},
            // binding a shows nothing. The code adds only to newSet, so a later bind of b while
            // this adapter lives still shows NEW!.
            if (!newSetTmp.contains(id)) {
                holder.newLabel.setText("NEW!");
                newSet.add(id);
                storage.store(Constants.NEW_SET, newSet);
            } else {
                holder.newLabel.setText("");
            }

            // Re-read from preferences on each bind, so a favorite toggled in another row shows
            // when this row is bound again.
            Map<String, String> favoriteIdMap = storage.get(Constants.FAVORITE_ID_MAP, new LinkedHashMap<>());

            if (favoriteIdMap.containsKey(id)) {
                holder.favoriteBtn.setFavorite(true);
            } else {
                holder.favoriteBtn.setFavorite(false);
            }

            // Types other than DIGITAL and ANALOG leave the type text as it was, which on a
            // recycled row is the previous face's.
            switch (watchFaceProperty.getType()) {
                case Constants.Type.DIGITAL:
                    holder.type.setText(R.string.digital);
                    break;
                case Constants.Type.ANALOG:
                    holder.type.setText(R.string.analog);
                    break;
            }

            // A null hours type clears the label; values matching neither case leave it unchanged.
            if (watchFaceProperty.getHoursType() != null) {
                switch (watchFaceProperty.getHoursType()) {
                    case Constants.HourType.HOUR_12:
                        holder.hoursType.setText(R.string.am);
                        break;
                    case Constants.HourType.HOUR_24:
                        holder.hoursType.setText(R.string.pm);
                        break;
                }
            } else {
                holder.hoursType.setText("");
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.d(TAG, "getView: " + e.getMessage());
        }

        return holder.listId;
    }

    /**
     * Single codes map to their own flag, and the two combined codes defer to the user's saved
     * language. Any other code leaves the previous image in place.
     */
    private void chooseLanguage(WatchFace watchFaceProperty, ImageView langFlag) {
        switch (watchFaceProperty.getLanguage()) {
            case "RU":
                langFlag.setImageResource(R.drawable.flag_russia_mini);
                break;
            case "EN":
                langFlag.setImageResource(R.drawable.flag_united_states_mini);
                break;
            case "ES":
                langFlag.setImageResource(R.drawable.flag_spain_mini);
                break;
            case "DE":
                langFlag.setImageResource(R.drawable.flag_germany_mini);
                break;
            case "IT":
                langFlag.setImageResource(R.drawable.flag_italy_mini);
                break;
            case "FR":
                langFlag.setImageResource(R.drawable.flag_france_mini);
                break;
            case "PT":
                langFlag.setImageResource(R.drawable.flag_portugal_mini);
                break;
            case "PL":
                langFlag.setImageResource(R.drawable.flag_poland_mini);
                break;
            case "CZ":
                langFlag.setImageResource(R.drawable.flag_czech_mini);
                break;
            case "RU/EN/ES":
                setAllLanguageFlag(langFlag);
                break;
            case "RU/EN":
                setAllLanguageFlag(langFlag);
                break;
        }
    }

    /**
     * Picks the flag for a multi-language face from the saved LANGUAGE preference. With nothing
     * saved, the default ALL_LANGUAGE gives the US flag, as EN does.
     */
    private void setAllLanguageFlag(ImageView langFlag) {
        String language;
        language = storage.get(Constants.Language.LANGUAGE, Constants.Language.ALL_LANGUAGE);
        switch (language) {
            case Constants.Language.ALL_LANGUAGE:
                langFlag.setImageResource(R.drawable.flag_united_states_mini);
                break;
            case Constants.Language.RU:
                langFlag.setImageResource(R.drawable.flag_russia_mini);
                break;
            case Constants.Language.EN:
                langFlag.setImageResource(R.drawable.flag_united_states_mini);
                break;
            case Constants.Language.ES:
                langFlag.setImageResource(R.drawable.flag_spain_mini);
                break;
            case Constants.Language.DE:
                langFlag.setImageResource(R.drawable.flag_germany_mini);
                break;
            case Constants.Language.IT:
                langFlag.setImageResource(R.drawable.flag_italy_mini);
                break;
            case Constants.Language.FR:
                langFlag.setImageResource(R.drawable.flag_france_mini);
                break;
            case Constants.Language.PT:
                langFlag.setImageResource(R.drawable.flag_portugal_mini);
                break;
            case Constants.Language.PL:
                langFlag.setImageResource(R.drawable.flag_poland_mini);
                break;
            case Constants.Language.CZ:
                langFlag.setImageResource(R.drawable.flag_czech_mini);
                break;
        }
    }

    /**
     * Each handler reads row data from the clicked view's parent, so each of these buttons must
     * sit directly in the row layout beside the binLink, gifLink and key views.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Opens the slot chooser; the install starts only after a slot is picked.
            case R.id.downloadBtn:
                openChooseDialog(view);
                break;
            case R.id.onlyDownload:

                // The loading dialog is closed on each success and error path of both downloads
                // below.
                startProgressDialog();

                // The clicked button's parent must be the row layout that holds the binLink,
                // gifLink and key views. They are read into locals, so the callbacks keep this
                // row's links and id while other rows are drawn or clicked.
                ConstraintLayout constraintLayout = (ConstraintLayout) view.getParent();
                String binLink = ((TextView) constraintLayout.findViewById(R.id.binLink)).getText().toString();
                String gifLink = ((TextView) constraintLayout.findViewById(R.id.gifLink)).getText().toString();
                String id = ((TextView) constraintLayout.findViewById(R.id.key)).getText().toString();

                // Downloads the bin into Downloads/CorFace/<id>. The gif request starts only from
                // this success callback, so the two downloads run one after the other.
                FileLoader.with(context)
                        .load(binLink, true)
                        .fromDirectory(Environment.DIRECTORY_DOWNLOADS + "/CorFace/" + id, 4)
                        .asFile(new FileRequestListener<File>() {
                            @Override
                            public void onLoad(FileLoadRequest requestBuilder, FileResponse<File> response) {
                                File loadedFile = response.getBody();
                                String filePathString = loadedFile.toString();
                                // Drops the literal COR%2F from the saved path. Example:
                                // .../CorFace/42/COR%2Fface.bin becomes .../CorFace/42/face.bin. A
                                // path without it stays the same, and the rename targets the
                                // file's own path.
                                String newPathStr = filePathString.replace("COR%2F", "");
                                File fileToRename = new File(newPathStr);
                                // tmpPath is the target path whether or not renameTo succeeds, and
                                // the gif's name is derived from it.
                                String tmpPath = fileToRename.getPath();
                                loadedFile.renameTo(fileToRename);
                                FileLoader.with(context)
                                        .load(gifLink, true)
                                        .fromDirectory(Environment.DIRECTORY_DOWNLOADS + "/CorFace/" + id, 4)
                                        .asFile(new FileRequestListener<File>() {
                                            @Override
                                            public void onLoad(FileLoadRequest requestBuilder, FileResponse<File> response) {
                                                File loadedFileTMP = response.getBody();
                                                // The gif takes the bin's name with .bin changed to
                                                // .gif, e.g. .../CorFace/42/face.gif, so both files
                                                // sit side by side.
                                                File frameToRename = new File(tmpPath.replace(".bin", ".gif"));
                                                loadedFileTMP.renameTo(frameToRename);

                                                // Here the count goes up only after both files
                                                // arrived; an error in either download leaves it
                                                // unchanged.
                                                FieldValue increment = FieldValue.increment(1);
                                                db.collection(Constants.DB_NAME).document(id).update("count", increment);

                                                Toast.makeText(context, context.getText(R.string.only_download_toast), Toast.LENGTH_SHORT).show();
                                                // The second toast shows the folder holding the
                                                // files.
                                                Toast.makeText(context, frameToRename.getParent(), Toast.LENGTH_SHORT).show();
                                                Util.getAnalytic(firebaseAnalytics, "download", id);
                                                stopProgressDialog();
                                            }

                                            @Override
                                            public void onError(FileLoadRequest request, Throwable t) {
                                                Toast.makeText(context, context.getText(R.string.error_label), Toast.LENGTH_SHORT).show();
                                                stopProgressDialog();
                                            }
                                        });

                            }

                            // The bin download failed, so the gif is never requested.
                            @Override
                            public void onError(FileLoadRequest request, Throwable t) {
                                Toast.makeText(context, context.getText(R.string.error_label), Toast.LENGTH_SHORT).show();
                                stopProgressDialog();
                            }
                        });
                break;
            case R.id.sharedBtn:
                // Shares plain text made of the search_message string, a blank line and ID: <key>
                // through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                constraintLayout = (ConstraintLayout) view.getParent();
                sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.search_message) +
                        "\n\nID: " +
                        ((TextView) constraintLayout.findViewById(R.id.key)).getText().toString());
                sendIntent.setType("text/plain");
                context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.search_title)));
                break;
            case R.id.copyIdBtn:
                // Copies ID: <key> under the clip label ID and confirms with a toast.
                ClipboardManager clipboard = (ClipboardManager)
                        context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                constraintLayout = (ConstraintLayout) view.getParent();
                ClipData clip = ClipData.newPlainText("ID",
                        "ID: " + ((TextView) constraintLayout.findViewById(R.id.key)).getText().toString());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(context, R.string.id_copy, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    // Downloads the chosen face and copies it over the selected stock face files of the Mi Fit app
    private void replaceFile(View view) {

        // Needs fileName to fileName3 already set by the chooser. They are read later in the
        // success callback, so a second choice made before it runs changes which files get
        // written.
        startProgressDialog();

        // Local copies, so the callbacks keep this row's link and id while other rows are drawn.
        ConstraintLayout constraintLayout = (ConstraintLayout) view.getParent();
        String binLink = ((TextView) constraintLayout.findViewById(R.id.binLink)).getText().toString();
        String id = ((TextView) constraintLayout.findViewById(R.id.key)).getText().toString();

        // Unlike the plain download, the count is incremented before the download starts, so it
        // rises even when the download or the copies fail.
        FieldValue increment = FieldValue.increment(1);
        db.collection(Constants.DB_NAME).document(id).update("count", increment);

        // The bin goes into Downloads itself, not into a per-id folder.
        FileLoader.with(context)
                .load(binLink, true)
                .fromDirectory(Environment.DIRECTORY_DOWNLOADS, 4)
                .asFile(new FileRequestListener<File>() {
                    @Override
                    public void onLoad(FileLoadRequest requestBuilder, FileResponse<File> response) {
                        File loadedFile = response.getBody();
                        // Each target under watch_skin_local is <name without .bin>/<name>.
                        // Example: a name n.bin gives watch_skin_local/n/n.bin, while under
                        // watch_skin it is just watch_skin/n.bin. When slots share a name, the
                        // same path is written more than once.
                        File newFile = new File(Environment.getExternalStorageDirectory().toString() +
                                "/Android/data/com.xiaomi.hm.health/files/watch_skin_local/" +
                                fileName.replace(".bin", "") + "/" + fileName);
                        File newFile1 = new File(Environment.getExternalStorageDirectory().toString() +
                                "/Android/data/com.xiaomi.hm.health/files/watch_skin_local/" +
                                fileName1.replace(".bin", "") + "/" + fileName1);
                        File newFile2 = new File(Environment.getExternalStorageDirectory().toString() +
                                "/Android/data/com.xiaomi.hm.health/files/watch_skin_local/" +
                                fileName2.replace(".bin", "") + "/" + fileName2);
                        File newFile3 = new File(Environment.getExternalStorageDirectory().toString() +
                                "/Android/data/com.xiaomi.hm.health/files/watch_skin_local/" +
                                fileName3.replace(".bin", "") + "/" + fileName3);

                        File newFileForCopy = new File(Environment.getExternalStorageDirectory().toString() +
                                "/Android/data/com.xiaomi.hm.health/files/watch_skin/" + fileName);
                        File newFileForCopy1 = new File(Environment.getExternalStorageDirectory().toString() +
                                "/Android/data/com.xiaomi.hm.health/files/watch_skin/" + fileName1);
                        File newFileForCopy2 = new File(Environment.getExternalStorageDirectory().toString() +
                                "/Android/data/com.xiaomi.hm.health/files/watch_skin/" + fileName2);
                        File newFileForCopy3 = new File(Environment.getExternalStorageDirectory().toString() +
                                "/Android/data/com.xiaomi.hm.health/files/watch_skin/" + fileName3);

                        Log.d(TAG, "newFile: " + newFile.getPath());


                        // The copies run in order. The first IOException skips the rest and
                        // shows the error instead of logging the install and the open dialog.
                        try {
                            FileUtils.copyFile(loadedFile, newFile);
                            FileUtils.copyFile(loadedFile, newFile1);
                            FileUtils.copyFile(loadedFile, newFile2);
                            FileUtils.copyFile(loadedFile, newFile3);

                            FileUtils.copyFile(loadedFile, newFileForCopy);
                            FileUtils.copyFile(loadedFile, newFileForCopy1);
                            FileUtils.copyFile(loadedFile, newFileForCopy2);
                            FileUtils.copyFile(loadedFile, newFileForCopy3);
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(context, context.getText(R.string.some_error), Toast.LENGTH_SHORT).show();
                            stopProgressDialog();
                            return;
                        }

                        // After all eight copies succeed, the downloaded file is moved onto the
                        // first target, replacing the copy already there.
                        loadedFile.renameTo(newFile);

                        // Logs an install event for this id, then asks whether to open the other
                        // app.
                        Util.getAnalytic(firebaseAnalytics, "install", id);
                        stopProgressDialog();
                        openDialog();
                    }

                    // A failed download only closes the loading dialog; no message is shown.
                    @Override
                    public void onError(FileLoadRequest request, Throwable t) {
                        stopProgressDialog();
                    }
                });
    }


    /**
     * Shows the post-install dialog with a preview of the replaced stock face. It reads the shared
     * fileName field, so it must run after a chooser choice has set it.
     */
    private void openDialog() {
        final NDialog nDialog = new NDialog(context, ButtonType.TWO_BUTTON);

        // One listener serves both buttons; only the value 1 launches the app, and any other value
        // just lets the dialog dismiss.
        ButtonClickListener buttonClickListener = new ButtonClickListener() {
            @Override
            public void onClick(int i) {
                if (i == 1) {
                    PackageManager pm = context.getPackageManager();
                    try {
                        Intent launchIntent = pm.getLaunchIntentForPackage("com.xiaomi.hm.health");
                        // A null launch intent is turned into NameNotFoundException, so one catch
                        // shows the not-installed message both for a missing package and for one
                        // without a launcher entry.
                        if (launchIntent == null) {
                            throw new PackageManager.NameNotFoundException();
                        }
                        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        context.startActivity(launchIntent);
                    } catch (PackageManager.NameNotFoundException e) {
                        Toast.makeText(context, context.getString(R.string.mifit_is_not_installed), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };

        nDialog.setPositiveButtonText(context.getString(R.string.open_mifit));
        nDialog.setPositiveButtonTextColor(Color.BLUE);
        nDialog.setPositiveButtonOnClickDismiss(true);
        nDialog.setPositiveButtonClickListener(buttonClickListener);

        nDialog.setNegativeButtonText(context.getString(R.string.cancel));
        nDialog.setNegativeButtonTextColor(Color.parseColor("#FF0000"));
        nDialog.setNegativeButtonOnClickDismiss(true);
        nDialog.setNegativeButtonClickListener(buttonClickListener);

        // Not cancelable, so only the two buttons close it; the cancel listener below does
        // nothing.
        nDialog.isCancelable(false);

        final CanceledListener canceledListener = new CanceledListener() {
            @Override
            public void onCanceled() {
            }
        };
        nDialog.setCanceledListener(canceledListener);

        nDialog.setCustomView(R.layout.splash_screen);

        List<View> views = nDialog.getCustomViewChildren();

        // Only the child with id faceImage is changed, and its image is chosen by the first file
        // name of the picked slot.
        for (View view :
                views) {
            switch (view.getId()) {
                case R.id.faceImage:
                    ImageView faceImage = view.findViewById(R.id.faceImage);
                    // Each case is the first file name one chooser option sets; a fileName
                    // matching none leaves the layout's default image.
                    switch (fileName) {
                        case "2006d4df7d424432dc19f113e3d234bb.bin":
                            faceImage.setImageResource(R.drawable.clock);
                            break;
                        case "441701029eb65b82ceeb0ea6216a555d.bin":
                            faceImage.setImageResource(R.drawable.clock_series_2);
                            break;
                        case "feaa56d3db1f68eb2d1bde57e8dfba6d.bin":
                            faceImage.setImageResource(R.drawable.modern_series_1);
                            break;
                        case "60da9d369bfd3a811a00ff4e7189bca6.bin":
                            faceImage.setImageResource(R.drawable.modern_series_2);
                            break;
                    }
                    break;
            }
        }

        nDialog.show();
    }

    /**
     * Favorites are a map from id to the same id, read whole, changed and written back on each
     * toggle. Example: {a=a} with b turned on becomes {a=a, b=b}; turning a off then gives {b=b}.
     * Removing an absent id changes nothing.
     */
    @Override
    public void onFavoriteChanged(MaterialFavoriteButton buttonView, boolean favorite) {
        LinkedHashMap<String, String> favoriteIdMap = storage.get(Constants.FAVORITE_ID_MAP, new LinkedHashMap<>());
        ConstraintLayout constraintLayout = (ConstraintLayout) buttonView.getParent();
        // Overwrites the shared id field, the same field getView writes.
        id = ((TextView) constraintLayout.findViewById(R.id.key)).getText().toString();
        if (favorite) {
            favoriteIdMap.put(id, id);
        } else {
            favoriteIdMap.remove(id);
        }
        storage.store(Constants.FAVORITE_ID_MAP, favoriteIdMap);
    }

    /**
     * view is the clicked download button; each choice handler reads its row through
     * view.getParent(), not through v, the tapped image.
     */
    private void openChooseDialog(View view) {
        // One button labelled cancel. With isCancelable(true) a tap outside also closes the
        // dialog, and then no choice runs.
        final NDialog nDialog = new NDialog(context, ButtonType.ONE_BUTTON);

        nDialog.setPositiveButtonText(context.getString(R.string.cancel));
        nDialog.setPositiveButtonTextColor(Color.parseColor("#FF0000"));

        nDialog.isCancelable(true);

        nDialog.setCustomView(R.layout.choose_screen);

        List<View> views = nDialog.getCustomViewChildren();

        // Children are matched by id: the four slot images get click handlers, and the four _new
        // images load the preview last stored for their slot.
        for (View viewChoose :
                views) {
            switch (viewChoose.getId()) {
                case R.id.clock:
                    clock = viewChoose.findViewById(R.id.clock);
                    clock.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Saves this row's gif URL as the slot's preview, so the next chooser
                            // shows it on clock_new.
                            ConstraintLayout constraintLayout = (ConstraintLayout) view.getParent();
                            storage.store(Constants.WFImage.CLOCK_NEW, ((TextView) constraintLayout.findViewById(R.id.gifLink)).getText().toString());

                            // Sets the four stock file names this slot replaces before replaceFile
                            // reads them; the dialog is dismissed before the install starts.
                            fileName = "2006d4df7d424432dc19f113e3d234bb.bin";
                            fileName1 = "8b39921a8d2f1c2fedbd18b2d20b1dbc.bin";
                            fileName2 = "f45b425d95e1d846707f6ba1a17b77a3.bin";
                            fileName3 = "31949fd7a39bf8f0453d8d216ea4a448.bin";
                            nDialog.dismiss();
                            replaceFile(view);
                        }
                    });
                    break;
                case R.id.clock_series_2:
                    clock_series_2 = viewChoose.findViewById(R.id.clock_series_2);
                    clock_series_2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ConstraintLayout constraintLayout = (ConstraintLayout) view.getParent();
                            storage.store(Constants.WFImage.CLOCK_SERIES_2_NEW, ((TextView) constraintLayout.findViewById(R.id.gifLink)).getText().toString());

                            fileName = "441701029eb65b82ceeb0ea6216a555d.bin";
                            fileName1 = "dbbeb6d36d4f7b1205fd24a53c36678a.bin";
                            fileName2 = "d8145e2141ac6a2979b06e7eccf6a45b.bin";
                            fileName3 = "9365410d4330f4681639df1a7b1ae7bd.bin";
                            nDialog.dismiss();
                            replaceFile(view);
                        }
                    });
                    break;
                case R.id.modern_series_1:
                    modern_series_1 = viewChoose.findViewById(R.id.modern_series_1);
                    modern_series_1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ConstraintLayout constraintLayout = (ConstraintLayout) view.getParent();
                            storage.store(Constants.WFImage.MODERN_SERIES_1_NEW, ((TextView) constraintLayout.findViewById(R.id.gifLink)).getText().toString());
                            fileName = "feaa56d3db1f68eb2d1bde57e8dfba6d.bin";
                            fileName1 = "90763ef4d324bbb9452a60317817a364.bin";
                            // This slot has two distinct names only: fileName2 and fileName3
                            // repeat fileName1, so replaceFile writes each of that name's paths
                            // three times.
                            fileName2 = fileName1;
                            fileName3 = fileName1;
                            nDialog.dismiss();
                            replaceFile(view);
                        }
                    });
                    break;
                case R.id.modern_series_2:
                    modern_series_2 = viewChoose.findViewById(R.id.modern_series_2);
                    modern_series_2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ConstraintLayout constraintLayout = (ConstraintLayout) view.getParent();
                            storage.store(Constants.WFImage.MODERN_SERIES_2_NEW, ((TextView) constraintLayout.findViewById(R.id.gifLink)).getText().toString());
                            fileName = "60da9d369bfd3a811a00ff4e7189bca6.bin";
                            fileName1 = "5900f856866e7cbd3b5e7b71da4119fb.bin";
                            fileName2 = "49529caa1f3feef170bd9059502d4bb7.bin";
                            fileName3 = "48508aaa0de220901d08a9dc910a99d0.bin";
                            nDialog.dismiss();
                            replaceFile(view);
                        }
                    });
                    break;
                case R.id.clock_new:
                    clock_new = viewChoose.findViewById(R.id.clock_new);
                    // An empty stored URL, the default when the slot was never chosen, leaves the
                    // layout's own image.
                    if (!storage.get(Constants.WFImage.CLOCK_NEW, "").equals("")) {
                        Ion.with(clock_new)
                                .load(storage.get(Constants.WFImage.CLOCK_NEW, ""));
                    }
                    break;
                case R.id.clock_series_2_new:
                    clock_series_2_new = viewChoose.findViewById(R.id.clock_series_2_new);
                    if (!storage.get(Constants.WFImage.CLOCK_SERIES_2_NEW, "").equals("")) {
                        Ion.with(clock_series_2_new)
                                .load(storage.get(Constants.WFImage.CLOCK_SERIES_2_NEW, ""));
                    }
                    break;
                case R.id.modern_series_1_new:
                    modern_series_1_new = viewChoose.findViewById(R.id.modern_series_1_new);

                    if (!storage.get(Constants.WFImage.MODERN_SERIES_1_NEW, "").equals("")) {
                        Ion.with(modern_series_1_new)
                                .load(storage.get(Constants.WFImage.MODERN_SERIES_1_NEW, ""));
                    }
                    break;
                case R.id.modern_series_2_new:
                    modern_series_2_new = viewChoose.findViewById(R.id.modern_series_2_new);
                    if (!storage.get(Constants.WFImage.MODERN_SERIES_2_NEW, "").equals("")) {
                        Ion.with(modern_series_2_new)
                                .load(storage.get(Constants.WFImage.MODERN_SERIES_2_NEW, ""));
                    }
                    break;
            }
        }
        nDialog.show();
    }

    /**
     * Formats epoch milliseconds as day.month in the device's default time zone; e.g. a time on 5
     * March gives 05.03. createDate is unboxed, so a null value throws NullPointerException.
     */
    private String getStringDate(Long createDate) {
        final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(createDate);
        return sdf.format(calendar.getTime());
    }

    /**
     * Requires context to be an Activity; any other Context makes the cast throw
     * ClassCastException.
     */
    public void startProgressDialog() {
        Activity activity = (Activity) this.context;
        dialog = LoadingDialog.Companion.get(activity).show();
    }

    /**
     * Does nothing when no dialog was started; an IllegalArgumentException thrown by hide is
     * logged and ignored.
     */
    public void stopProgressDialog() {
        try {
            if (dialog != null) {
                dialog.hide();
            }
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "FavoriteActivity: " + e.getMessage());
        }
    }
}

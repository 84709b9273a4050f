/*
 * Loads watch face records from the Firestore collection Constants.DB_NAME for MainActivity,
 * filtered by language, type, hour type and background and ordered by a sort choice, all read once
 * from shared preferences in the constructor. createQuery turns those choices plus the paging
 * cursor tmpDocument into a query and calls getFromDB. getFromDB merges each result into
 * watchFaceLinkedMap by document id, shuffles it for random sorting, and installs a new
 * WatchAdapter while keeping the list's scroll position. After the first completed load,
 * addQueryListener watches that query and copies changed counts into loaded entries until
 * removeQueryListener runs. checkFirstStart chooses between the tutorial screen and the storage
 * permission request.
 */
package dev.galrolor.corwfpro.presenters;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import dev.galrolor.corwfpro.R;
import dev.galrolor.corwfpro.adapters.WatchAdapter;
import dev.galrolor.corwfpro.data.WatchFace;
import dev.galrolor.corwfpro.ui.MainActivity;
import dev.galrolor.corwfpro.utils.Constants;
import dev.galrolor.corwfpro.utils.Tutorial;

import eu.allerio.easysharedprefslib.IStorage;
import eu.allerio.easysharedprefslib.SharedPreferenceStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class MainActivityPresenter {

    /**
     * Page size for every sorted query; random sorting instead uses a fixed limit of 100 and no
     * cursor.
     */
    private final int LIMIT_COUNT = 20;
    /**
     * Filter and sort choices, assigned only in the constructor, so a choice saved to preferences
     * later takes effect only in a new presenter. A filter left at its "all" constant adds no
     * condition to the query.
     */
    private String type, sortBy, hourType, selectLanguage, background;
    private IStorage storage;
    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    /**
     * Every query that createQuery builds starts from this collection reference.
     */
    private CollectionReference watchFacesCollection = db.collection(Constants.DB_NAME);
    /**
     * Null until createQuery runs; getFromDB and addQueryListener both dereference it, so
     * createQuery must be called first.
     */
    private Query query;
    /**
     * All records loaded so far, keyed by document id. It is never cleared here, so each page is
     * appended. A document loaded twice replaces its value but keeps its first position, because
     * LinkedHashMap keeps insertion order when a key is inserted again.
     */
    private LinkedHashMap<String, WatchFace> watchFaceLinkedMap = new LinkedHashMap<>();
    private Context context;
    /**
     * Grows by one for each document received, duplicates included, and is only logged.
     */
    private int count = 0;
    /**
     * Last document of the most recent non-empty result, used as the startAfter cursor for the
     * next sorted page. An empty page leaves it unchanged, so the next createQuery asks for the
     * same page again.
     */
    private DocumentSnapshot tmpDocument;
    private MainActivity mainActivity;
    private String TAG = "TAG";
    /**
     * Replaced by a new adapter on every completed load. The snapshot listener reads this field,
     * so it always notifies the newest adapter.
     */
    private WatchAdapter watchAdapter = null;
    /**
     * Stays null until addQueryListener runs; getFromDB checks it so that the listener is started
     * only once.
     */
    private ListenerRegistration registration;

    /**
     * Reads each saved choice with its default: all languages, all types, all hour types, all
     * backgrounds, and sorting by Constants.Sort.CREATE_DATE. The activity's base context serves
     * the preferences here and, later, the toasts and the permission check.
     */
    public MainActivityPresenter(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        this.context = mainActivity.getBaseContext();
        storage = new SharedPreferenceStorage(mainActivity.getBaseContext(),
                Constants.PREF_NAME, Context.MODE_PRIVATE);
        selectLanguage = storage.get(Constants.Language.LANGUAGE, Constants.Language.ALL_LANGUAGE);
        sortBy = storage.get(Constants.Sort.SORT_BY, Constants.Sort.CREATE_DATE);
        type = storage.get(Constants.Type.TYPE, Constants.Type.ALL_TYPE);
        hourType = storage.get(Constants.HourType.HOUR_TYPE, Constants.HourType.HOUR_ALL);
        background = storage.get(Constants.Background.BACKGROUND, Constants.Background.ALL_BG);
    }

    public void checkFirstStart(){
        Log.d(TAG, "checkFirstStart: " + storage.get(Constants.FIRST_START, true));
        // FIRST_START defaults to true, so a fresh install opens Tutorial. This method never
        // writes the flag, so the tutorial keeps opening until other code stores false. The
        // permission check runs only on the non-tutorial path.
        if (storage.get(Constants.FIRST_START, true)){
            mainActivity.startActivity(new Intent(context, Tutorial.class));
        } else {
            checkPermission();
        }
    }

    private void checkPermission(){
        // Only the write permission is checked, but read and write are requested together under
        // request code 0.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // Skipped when write access is already granted; otherwise the answer arrives in the
            // activity's onRequestPermissionsResult with request code 0.
            ActivityCompat.requestPermissions(mainActivity, permissions, 0);
        }
    }

    // Random sorting loads up to 100 documents to shuffle; other sortings page by LIMIT_COUNT after the last loaded document.
    public void createQuery(){
        // Each of the four filters is either applied as an equality condition or left out when set
        // to its "all" value, giving 16 query shapes per sort mode. The sorted branch doubles that
        // with a first-page form and a next-page form. For example, random sorting with a language
        // and an hour type chosen, but type and background at "all", takes the branch that filters
        // on hoursType and the language field only, limited to 100.
        if (sortBy.equals(Constants.Sort.RANDOM)){
            // The chosen language string is used as a field name whose value must be true,
            // matching the per-language Boolean flags stored on each record.
            if (!selectLanguage.equals(Constants.Language.ALL_LANGUAGE)) {
                if (!type.equals(Constants.Type.ALL_TYPE)){
                    if (!hourType.equals(Constants.HourType.HOUR_ALL)) {
                        if (!background.equals(Constants.Background.ALL_BG)) {
                            query = watchFacesCollection.whereEqualTo("background", background)
                                    .whereEqualTo("type", type)
                                    .whereEqualTo("hoursType", hourType)
                                    .whereEqualTo(selectLanguage, true)
                                    .limit(100);
                        } else {
                            query = watchFacesCollection.whereEqualTo("type", type)
                                    .whereEqualTo("hoursType", hourType)
                                    .whereEqualTo(selectLanguage, true)
                                    .limit(100);
                        }
                    } else {
                        if (!background.equals(Constants.Background.ALL_BG)) {
                            query = watchFacesCollection.whereEqualTo("type", type)
                                    .whereEqualTo(selectLanguage, true)
                                    .whereEqualTo("background", background)
                                    .limit(100);
                        } else {
                            query = watchFacesCollection.whereEqualTo("type", type)
                                    .whereEqualTo(selectLanguage, true)
                                    .limit(100);
                        }
                    }
                } else {
                    if (!hourType.equals(Constants.HourType.HOUR_ALL)) {
                        if (!background.equals(Constants.Background.ALL_BG)) {
                            query = watchFacesCollection.whereEqualTo("hoursType", hourType)
                                    .whereEqualTo("background", background)
                                    .whereEqualTo(selectLanguage, true)
                                    .limit(100);
                        } else {
                            query = watchFacesCollection.whereEqualTo("hoursType", hourType)
                                    .whereEqualTo(selectLanguage, true)
                                    .limit(100);
                        }
                    } else {
                        if (!background.equals(Constants.Background.ALL_BG)) {
                            query = watchFacesCollection.whereEqualTo("background", background)
                                    .whereEqualTo(selectLanguage, true)
                                    .limit(100);
                        } else {
                            query = watchFacesCollection.whereEqualTo(selectLanguage, true)
                                    .limit(100);
                        }
                    }
                }
            } else {
                if (!type.equals(Constants.Type.ALL_TYPE)) {
                    if (!hourType.equals(Constants.HourType.HOUR_ALL)) {
                        if (!background.equals(Constants.Background.ALL_BG)) {
                            query = watchFacesCollection.whereEqualTo("hoursType", hourType)
                                    .whereEqualTo("type", type)
                                    .whereEqualTo("background", background)
                                    .limit(100);
                        } else {
                            query = watchFacesCollection.whereEqualTo("hoursType", hourType)
                                    .whereEqualTo("type", type)
                                    .limit(100);
                        }
                    } else {
                        if (!background.equals(Constants.Background.ALL_BG)) {
                            query = watchFacesCollection.whereEqualTo("type", type)
                                    .whereEqualTo("background", background)
                                    .limit(100);
                        } else {
                            query = watchFacesCollection.whereEqualTo("type", type)
                                    .limit(100);
                        }
                    }
                } else {
                    if (!hourType.equals(Constants.HourType.HOUR_ALL)) {
                        if (!background.equals(Constants.Background.ALL_BG)) {
                            query = watchFacesCollection.whereEqualTo("hoursType", hourType)
                                    .whereEqualTo("background", background)
                                    .limit(100);
                        } else {
                            query = watchFacesCollection.whereEqualTo("hoursType", hourType)
                                    .limit(100);
                        }
                    } else {
                        if (!background.equals(Constants.Background.ALL_BG)) {
                            query = watchFacesCollection.whereEqualTo("background", background)
                                    .limit(100);
                        } else {
                            // No filter at all: the first 100 documents of the collection, which
                            // getFromDB then shuffles.
                            query = watchFacesCollection.limit(100);
                        }
                    }
                }
            }
        } else {
            // Sorted mode: orderBy uses the stored sortBy value as the field name, highest first,
            // and pages of LIMIT_COUNT continue after tmpDocument.
            if (!selectLanguage.equals(Constants.Language.ALL_LANGUAGE)) {
                if (!type.equals(Constants.Type.ALL_TYPE)){
                    if (!hourType.equals(Constants.HourType.HOUR_ALL)) {
                        if (!background.equals(Constants.Background.ALL_BG)) {
                            // tmpDocument is null only before the first non-empty load, so this
                            // builds page one; afterwards startAfter skips everything up to and
                            // including the last loaded document. With LIMIT_COUNT at 20, the
                            // first call loads documents 1 to 20 and the next call loads 21 to 40.
                            if (tmpDocument == null) {
                                query = watchFacesCollection.whereEqualTo("background", background)
                                        .orderBy(sortBy, Query.Direction.DESCENDING)
                                        .whereEqualTo("type", type)
                                        .whereEqualTo("hoursType", hourType)
                                        .whereEqualTo(selectLanguage, true)
                                        .limit(LIMIT_COUNT);
                            } else {
                                query = watchFacesCollection.whereEqualTo("background", background)
                                        .orderBy(sortBy, Query.Direction.DESCENDING)
                                        .whereEqualTo("type", type)
                                        .whereEqualTo("hoursType", hourType)
                                        .whereEqualTo(selectLanguage, true)
                                        .limit(LIMIT_COUNT)
                                        .startAfter(tmpDocument);
                            }
                        } else {
                            if (tmpDocument == null) {
                                query = watchFacesCollection.orderBy(sortBy, Query.Direction.DESCENDING)
                                        .whereEqualTo("type", type)
                                        .whereEqualTo("hoursType", hourType)
                                        .whereEqualTo(selectLanguage, true).limit(LIMIT_COUNT);
                            } else {
                                query = watchFacesCollection.orderBy(sortBy, Query.Direction.DESCENDING)
                                        .whereEqualTo("type", type)
                                        .whereEqualTo("hoursType", hourType)
                                        .whereEqualTo(selectLanguage, true)
                                        .limit(LIMIT_COUNT)
                                        .startAfter(tmpDocument);
                            }
                        }
                    } else {
                        if (!background.equals(Constants.Background.ALL_BG)) {
                            if (tmpDocument == null) {
                                query = watchFacesCollection.whereEqualTo("type", type)
                                        .orderBy(sortBy, Query.Direction.DESCENDING)
                                        .whereEqualTo("background", background)
                                        .whereEqualTo(selectLanguage, true)
                                        .limit(LIMIT_COUNT);
                            } else {
                                query = watchFacesCollection.whereEqualTo("type", type)
                                        .orderBy(sortBy, Query.Direction.DESCENDING)
                                        .whereEqualTo("background", background)
                                        .whereEqualTo(selectLanguage, true)
                                        .limit(LIMIT_COUNT)
                                        .startAfter(tmpDocument);
                            }
                        } else {
                            if (tmpDocument == null) {
                                query = watchFacesCollection.whereEqualTo("type", type)
                                        .orderBy(sortBy, Query.Direction.DESCENDING)
                                        .whereEqualTo(selectLanguage, true).limit(LIMIT_COUNT);
                            } else {
                                query = watchFacesCollection.whereEqualTo("type", type)
                                        .orderBy(sortBy, Query.Direction.DESCENDING)
                                        .whereEqualTo(selectLanguage, true)
                                        .limit(LIMIT_COUNT)
                                        .startAfter(tmpDocument);
                            }
                        }
                    }
                } else {
                    if (!hourType.equals(Constants.HourType.HOUR_ALL)) {
                        if (!background.equals(Constants.Background.ALL_BG)) {
                            if (tmpDocument == null) {
                                query = watchFacesCollection.whereEqualTo("hoursType", hourType)
                                        .orderBy(sortBy, Query.Direction.DESCENDING)
                                        .whereEqualTo("background", background)
                                        .whereEqualTo(selectLanguage, true)
                                        .limit(LIMIT_COUNT);
                            } else {
                                query = watchFacesCollection.whereEqualTo("hoursType", hourType)
                                        .orderBy(sortBy, Query.Direction.DESCENDING)
                                        .whereEqualTo("background", background)
                                        .whereEqualTo(selectLanguage, true)
                                        .limit(LIMIT_COUNT)
                                        .startAfter(tmpDocument);
                            }
                        } else {
                            if (tmpDocument == null) {
                                query = watchFacesCollection.whereEqualTo("hoursType", hourType)
                                        .orderBy(sortBy, Query.Direction.DESCENDING)
                                        .whereEqualTo(selectLanguage, true).limit(LIMIT_COUNT);
                            } else {
                                query = watchFacesCollection.whereEqualTo("hoursType", hourType)
                                        .orderBy(sortBy, Query.Direction.DESCENDING)
                                        .whereEqualTo(selectLanguage, true)
                                        .limit(LIMIT_COUNT)
                                        .startAfter(tmpDocument);
                            }
                        }
                    } else {
                        if (!background.equals(Constants.Background.ALL_BG)) {
                            if (tmpDocument == null) {
                                query = watchFacesCollection.whereEqualTo("background", background)
                                        .orderBy(sortBy, Query.Direction.DESCENDING)
                                        .whereEqualTo(selectLanguage, true).limit(LIMIT_COUNT);
                            } else {
                                query = watchFacesCollection.whereEqualTo("background", background)
                                        .orderBy(sortBy, Query.Direction.DESCENDING)
                                        .whereEqualTo(selectLanguage, true)
                                        .limit(LIMIT_COUNT)
                                        .startAfter(tmpDocument);
                            }
                        } else {
                            if (tmpDocument == null) {
                                query = watchFacesCollection.orderBy(sortBy, Query.Direction.DESCENDING)
                                        .whereEqualTo(selectLanguage, true)
                                        .limit(LIMIT_COUNT);
                            } else {
                                query = watchFacesCollection.orderBy(sortBy, Query.Direction.DESCENDING)
                                        .whereEqualTo(selectLanguage, true)
                                        .limit(LIMIT_COUNT)
                                        .startAfter(tmpDocument);
                            }
                        }
                    }
                }
            } else {
                if (!type.equals(Constants.Type.ALL_TYPE)) {
                    if (!hourType.equals(Constants.HourType.HOUR_ALL)) {
                        if (!background.equals(Constants.Background.ALL_BG)) {
                            if (tmpDocument == null) {
                                query = watchFacesCollection.whereEqualTo("hoursType", hourType)
                                        .orderBy(sortBy, Query.Direction.DESCENDING)
                                        .whereEqualTo("type", type)
                                        .whereEqualTo("background", background)
                                        .limit(LIMIT_COUNT);
                            } else {
                                query = watchFacesCollection.whereEqualTo("hoursType", hourType)
                                        .orderBy(sortBy, Query.Direction.DESCENDING)
                                        .whereEqualTo("type", type)
                                        .whereEqualTo("background", background)
                                        .limit(LIMIT_COUNT)
                                        .startAfter(tmpDocument);
                            }
                        } else {
                            if (tmpDocument == null) {
                                query = watchFacesCollection.whereEqualTo("hoursType", hourType)
                                        .orderBy(sortBy, Query.Direction.DESCENDING)
                                        .whereEqualTo("type", type).limit(LIMIT_COUNT);
                            } else {
                                query = watchFacesCollection.whereEqualTo("hoursType", hourType)
                                        .orderBy(sortBy, Query.Direction.DESCENDING)
                                        .whereEqualTo("type", type)
                                        .limit(LIMIT_COUNT)
                                        .startAfter(tmpDocument);
                            }
                        }
                    } else {
                        if (!background.equals(Constants.Background.ALL_BG)) {
                            if (tmpDocument == null) {
                                query = watchFacesCollection.orderBy(sortBy, Query.Direction.DESCENDING)
                                        .whereEqualTo("type", type)
                                        .whereEqualTo("background", background)
                                        .limit(LIMIT_COUNT);
                            } else {
                                query = watchFacesCollection.orderBy(sortBy, Query.Direction.DESCENDING)
                                        .whereEqualTo("type", type)
                                        .whereEqualTo("background", background)
                                        .limit(LIMIT_COUNT)
                                        .startAfter(tmpDocument);
                            }
                        } else {
                            if (tmpDocument == null) {
                                query = watchFacesCollection.orderBy(sortBy, Query.Direction.DESCENDING)
                                        .whereEqualTo("type", type)
                                        .limit(LIMIT_COUNT);
                            } else {
                                query = watchFacesCollection.orderBy(sortBy, Query.Direction.DESCENDING)
                                        .whereEqualTo("type", type)
                                        .limit(LIMIT_COUNT)
                                        .startAfter(tmpDocument);
                            }
                        }
                    }
                } else {
                    if (!hourType.equals(Constants.HourType.HOUR_ALL)){
                        if (!background.equals(Constants.Background.ALL_BG)) {
                            if (tmpDocument == null){
                                query = watchFacesCollection.orderBy(sortBy, Query.Direction.DESCENDING)
                                        .whereEqualTo("hoursType", hourType)
                                        .whereEqualTo("background", background)
                                        .limit(LIMIT_COUNT);
                            } else {
                                // startAfter comes before limit here, unlike most other branches;
                                // both only set query options, so the resulting query is the same.
                                query = watchFacesCollection.orderBy(sortBy, Query.Direction.DESCENDING)
                                        .whereEqualTo("hoursType", hourType)
                                        .whereEqualTo("background", background)
                                        .startAfter(tmpDocument)
                                        .limit(LIMIT_COUNT);
                            }
                        } else {
                            if (tmpDocument == null){
                                query = watchFacesCollection.orderBy(sortBy, Query.Direction.DESCENDING)
                                        .whereEqualTo("hoursType", hourType)
                                        .limit(LIMIT_COUNT);
                            } else {
                                query = watchFacesCollection.orderBy(sortBy, Query.Direction.DESCENDING)
                                        .whereEqualTo("hoursType", hourType)
                                        .startAfter(tmpDocument)
                                        .limit(LIMIT_COUNT);
                            }
                        }
                    } else {
                        if (!background.equals(Constants.Background.ALL_BG)) {
                            if (tmpDocument == null){
                                query = watchFacesCollection.orderBy(sortBy, Query.Direction.DESCENDING)
                                        .whereEqualTo("background", background)
                                        .limit(LIMIT_COUNT);
                            } else {
                                query = watchFacesCollection.orderBy(sortBy, Query.Direction.DESCENDING)
                                        .whereEqualTo("background", background)
                                        .startAfter(tmpDocument)
                                        .limit(LIMIT_COUNT);
                            }
                        } else {
                            if (tmpDocument == null){
                                query = watchFacesCollection.orderBy(sortBy, Query.Direction.DESCENDING)
                                        .limit(LIMIT_COUNT);
                            } else {
                                query = watchFacesCollection.orderBy(sortBy, Query.Direction.DESCENDING)
                                        .limit(LIMIT_COUNT)
                                        .startAfter(tmpDocument);
                            }
                        }
                    }
                }
            }
        }
        // Every branch above assigns query, so getFromDB always runs the query just built.
        getFromDB();
    }

    /**
     * Runs the current query asynchronously, and the callback below does all list updates. Calling
     * it again without createQuery re-runs the same page, because the cursor is fixed inside the
     * query object, so the same ids are simply replaced in the map.
     */
    public void getFromDB() {
        // The refresh indicator marks the load in progress; both result paths in the callback turn
        // it off.
        mainActivity.getSwipeRefreshLayout().setRefreshing(true);
        query.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {

                    // Results arrive in query order, so tmpDocument ends on the last,
                    // lowest-sorted document of this page.
                    for (DocumentSnapshot document : task.getResult()) {
                        tmpDocument = document;
                        // toObject maps the stored fields onto WatchFace's setters by name.
                        watchFaceLinkedMap.put(document.getId(), document.toObject(WatchFace.class));
                        count++;
                    }
                    mainActivity.getSwipeRefreshLayout().setRefreshing(false);
                    Log.d(TAG, "COUNT: " + count);

                } else {
                    // On failure nothing is added, but the code below still rebuilds the adapter
                    // from the records already held.
                    Log.d(TAG, "Error getting documents: ", task.getException());
                    mainActivity.getSwipeRefreshLayout().setRefreshing(false);
                }

                // Shuffles the keys of the whole accumulated map, not just the new page, then
                // swaps in a new map built in that order. For example, keys a, b, c may become c,
                // a, b. Because a new map object replaces the field, the adapter built below must
                // receive this new map.
                if (sortBy.equals(Constants.Sort.RANDOM)){
                    LinkedHashMap<String, WatchFace> linkedHashMap = new LinkedHashMap<>();
                    List<String> sortedKey = new ArrayList<>(watchFaceLinkedMap.keySet());
                    Collections.shuffle(sortedKey);
                    for (String key: sortedKey) {
                        linkedHashMap.put(key, watchFaceLinkedMap.get(key));
                    }
                    watchFaceLinkedMap = linkedHashMap;
                }

                // Saving the list state before setAdapter and restoring it afterwards keeps the
                // user's scroll position across the adapter swap.
                Parcelable state = mainActivity.getWatchList().onSaveInstanceState();

                // Checks the accumulated map, so the empty-filter toast appears only when nothing
                // at all has been loaded, including after a failed first load.
                if (watchFaceLinkedMap.size() == 0) {
                    Toast.makeText(context, mainActivity.getString(R.string.empty_filter), Toast.LENGTH_SHORT).show();
                }
                // A new adapter is built over the full map each time, since the shuffle above may
                // have replaced the map object.
                watchAdapter = new WatchAdapter(mainActivity, watchFaceLinkedMap, false);
                mainActivity.getWatchList().setAdapter(watchAdapter);



                mainActivity.getWatchList().onRestoreInstanceState(state);

                // The count listener needs the adapter, so it starts after the first load.
                if (registration == null) {
                    addQueryListener();
                }

                // An IllegalArgumentException from stopProgressDialog is caught, so the callback
                // still finishes and the user sees an error toast.
                try {
                    mainActivity.stopProgressDialog();
                }catch (IllegalArgumentException e){
                    Toast.makeText(context, mainActivity.getText(R.string.some_error), Toast.LENGTH_SHORT).show();
                    Log.e(TAG, "IllegalArgumentException: " + e.getMessage());
                }

                // Both result paths already stopped the refresh indicator; this repeats it after
                // the adapter work.
                mainActivity.getSwipeRefreshLayout().setRefreshing(false);
            }
        });
    }

    /**
     * Listens only to the query object current at this call; a later createQuery assigns a new
     * object and does not move this listener. Expects watchAdapter to exist, so a completed
     * getFromDB must come first. The listener runs until removeQueryListener.
     */
    public void addQueryListener(){
        // After a first sorted load this is normally the page-one query limited to LIMIT_COUNT, so
        // only count changes inside that window arrive. For random sorting it is the 100-document
        // query.
        registration = query.addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot snapshots,
                                @Nullable FirebaseFirestoreException e) {
                // On error the event is only logged and the list is left unchanged.
                if (e != null) {
                    Log.w(TAG, "listen:error", e);
                    return;
                }

                // snapshots is non-null whenever e is null. The first event lists every matched
                // document as ADDED, which the switch ignores, so only later modifications change
                // anything.
                for (DocumentChange dc : snapshots.getDocumentChanges()) {
                    switch (dc.getType()) {
                        case MODIFIED:
                            // Only ids already in the map are updated, and only their count is
                            // copied. Other changed fields are ignored, as are ADDED and REMOVED
                            // changes.
                            if (watchFaceLinkedMap.containsKey(dc.getDocument().getId())) {
                                watchFaceLinkedMap.get(dc.getDocument().getId()).
                                        setCount(dc.getDocument().toObject(WatchFace.class).getCount());
                                // Refreshes the whole adapter once for each modified document in
                                // this event.
                                watchAdapter.notifyDataSetChanged();

                                Log.d(TAG, "MODIFIED: " + dc.getDocument().getData().toString());
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    /** Stops the count listener, if the first load has started it. */
    public void removeQueryListener() {
        if (registration != null) {
            // registration keeps its reference after removal, so the null check in getFromDB will
            // not start a new listener later.
            registration.remove();
        }
    }
}

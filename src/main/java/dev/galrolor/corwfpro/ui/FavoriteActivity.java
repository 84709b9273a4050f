/*
 * Shows the user's favorite watch faces. The ids stored in private shared preferences are read and
 * reversed, and each one is fetched as its own Firestore document. Each face that exists goes to a
 * MapProcessor with its position. The MapProcessor shares watchFaceLinkedMap, the adapter and the
 * loading dialog, so the list fills as reads complete in any order. A favorite whose document is
 * gone is removed from storage and the screen relaunches, while a failed read only shows an error.
 */
package dev.galrolor.corwfpro.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.github.loadingview.LoadingDialog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import dev.galrolor.corwfpro.R;
import dev.galrolor.corwfpro.adapters.WatchAdapter;
import dev.galrolor.corwfpro.data.WatchFace;
import dev.galrolor.corwfpro.utils.Constants;
import dev.galrolor.corwfpro.utils.MapProcessor;

import eu.allerio.easysharedprefslib.IStorage;
import eu.allerio.easysharedprefslib.SharedPreferenceStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

public class FavoriteActivity extends AppCompatActivity {
	/**
	 * The same map instance is handed to the adapter and to the MapProcessor.
	 */
	private LinkedHashMap<String, WatchFace> watchFaceLinkedMap = new LinkedHashMap<>();
	private ArrayList<WatchFace> watchFaceArrayList = new ArrayList<>();
	private WatchAdapter watchAdapter = null;
	private Toolbar toolbar;
	private ListView watchList;
	private IStorage storage;
	private LinkedHashMap<String, String> favoriteMap;
	/**
	 * Holds favorite ids in display order; an id's index here is the slot its fetched face is
	 * given.
	 */
	private ArrayList<String> tmpList = new ArrayList<>();
	private LoadingDialog dialog;
	private AlertDialog progressDialog;
	private String TAG = "TAG";
	private ArrayList<WatchFace> listWF = new ArrayList<>();


	FirebaseFirestore db = FirebaseFirestore.getInstance();
	private DocumentReference query;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite);
		// Forces light mode for this screen whatever the system setting.
		getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);

		storage = new SharedPreferenceStorage(this, Constants.PREF_NAME, Context.MODE_PRIVATE);

		// Order matters: initView finds watchList before the adapter is attached, and the dialog
		// and adapter must exist before loadingFavorites, because both are passed to the
		// MapProcessor there and would otherwise be null.
		initView();
		watchAdapter = new WatchAdapter(this, watchFaceLinkedMap, false);
		watchList.setAdapter(watchAdapter);
		startProgressDialog();
		loadingFavorites();

    }

	private void loadingFavorites() {
		// The empty LinkedHashMap is the default passed for when nothing is stored, which leads to
		// the empty branch below.
		favoriteMap = storage.get(Constants.FAVORITE_ID_MAP, new LinkedHashMap<>());
		tmpList.addAll(favoriteMap.keySet());
		// Reverses the map's key order, so keys a, b, c are requested as c, b, a and the last one
		// stored shows first.
		Collections.reverse(tmpList);
		if (tmpList.size() == 0){
			Toast.makeText(this, getString(R.string.do_not_favorite), Toast.LENGTH_SHORT).show();
			stopProgressDialog();
		} else {
			// Built once with the expected number of results, so every callback below reports to
			// the same instance.
			MapProcessor mapProcessor = new MapProcessor(watchFaceLinkedMap, tmpList.size(), watchAdapter, dialog);
			for (int i = 0; i < tmpList.size(); i++) {
				// Every read starts at once, and the listener takes the id from the snapshot
				// rather than from query or i, which keep changing as the loop goes on.
				query = db.collection(Constants.DB_NAME).document(tmpList.get(i));
				query.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
					@Override
					public void onComplete(@NonNull Task<DocumentSnapshot> task) {
						if (task.isSuccessful()) {
							DocumentSnapshot document = task.getResult();
							if (document.exists()) {
								Log.d(TAG, "onComplete: " + tmpList.indexOf(document.getId()));
								// indexOf finds the id's position in tmpList, e.g. 1 for the
								// second id in display order, so the face keeps its place even if
								// its read finishes first.
								mapProcessor.add(tmpList.indexOf(document.getId()), document.getId(), document.toObject(WatchFace.class));
							} else {
								// The stored favorite no longer exists: drop it and reload the screen
								stopProgressDialog();
								// Removing the id and storing the map before relaunching means the
								// new instance reads the list without it. Only the first missing id
								// relaunches; later ones are just removed.
								favoriteMap.remove(document.getId());
								storage.store(Constants.FAVORITE_ID_MAP, favoriteMap);
								if (!isFinishing()) {
									startActivity(new Intent(FavoriteActivity.this, FavoriteActivity.class));
									finish();
								}
							}
						} else {
							// A failed read leaves the stored ids unchanged and shows an error; a
							// relaunch would only fail again.
							stopProgressDialog();
							Log.e(TAG, "get failed with ", task.getException());
							Toast.makeText(FavoriteActivity.this, getString(R.string.some_error), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}
	}


	private void initView() {
		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// setSupportActionBar must come first, or getSupportActionBar would return null here.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		watchList = findViewById(R.id.watchList);
		watchList.setNestedScrollingEnabled(true);
	}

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

	public void startProgressDialog() {
		// Keeps the dialog in a field so stopProgressDialog and the MapProcessor act on this
		// instance.
		dialog = LoadingDialog.Companion.get(this).show();
	}

	public void stopProgressDialog() {
		// dialog is null if no dialog was shown; an IllegalArgumentException from hide is logged
		// and dropped rather than crashing the screen.
		try {
			if (dialog != null) {
				dialog.hide();}
		}catch (IllegalArgumentException e){
			Log.d(TAG, "FavoriteActivity: " + e.getMessage());
		}
	}
}

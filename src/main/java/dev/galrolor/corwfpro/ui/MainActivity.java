/*
 * Shows the main list of watch faces with a navigation drawer, a toolbar menu for language and
 * settings, pull-to-refresh and endless scrolling. onCreate builds a MainActivityPresenter around
 * this activity, shows a loading dialog and asks the presenter for the first page; the scroll
 * listener asks for each later page, and getWatchList and getSwipeRefreshLayout expose the views
 * built in initView. The sort order and language live in shared preferences, and changing either
 * stores the new value and then restarts this activity, so the whole screen is rebuilt from
 * storage. On a first creation whose intent carries the "export" flag, favorites passed in the
 * intent are merged into the stored favorites before the list loads. onDestroy hides the loading
 * dialog and detaches the presenter's query listener.
 */
package dev.galrolor.corwfpro.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.loadingview.LoadingDialog;
import com.gohn.nativedialog.ButtonType;
import com.gohn.nativedialog.NDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.vorlonsoft.android.rate.AppRate;
import com.vorlonsoft.android.rate.StoreType;
import com.vorlonsoft.android.rate.Time;

import dev.galrolor.corwfpro.R;
import dev.galrolor.corwfpro.adapters.WatchAdapter;
import dev.galrolor.corwfpro.presenters.MainActivityPresenter;
import dev.galrolor.corwfpro.utils.Constants;
import dev.galrolor.corwfpro.utils.Tutorial;

import eu.allerio.easysharedprefslib.IStorage;
import eu.allerio.easysharedprefslib.SharedPreferenceStorage;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Used only as the log tag in stopProgressDialog.
     */
    private String TAG = "TAG";

    private DrawerLayout drawer;
    private Toolbar toolbar;
    private NavigationView navigationView;
    private ListView watchList;
    private Menu menu;
    private WatchAdapter watchAdapter = null;
    private final int INFO_NUMBER = 11;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MainActivityPresenter presenter;
    private NDialog languageDialog;
    private IStorage storage;
    private LoadingDialog dialog;
    private LinkedHashMap<String, String> favoriteMap;
    private Set<String> favoriteSet;
    private AlertDialog progressDialog;
    /**
     * Paging state for the scroll listener: a new page is requested once the end of the list is
     * within visibleThreshold rows of the view, previousTotal is the item count seen when the last
     * page arrived, and loading stays true while a request is outstanding.
     */
    private int visibleThreshold = 15;
    private int previousTotal = 0;
    /**
     * Starts true, so no page is requested until the first query has added rows and totalItemCount
     * has grown past zero.
     */
    private boolean loading = true;
    private FirebaseAnalytics firebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Forces the light theme for this activity, whatever the system night setting is.
        getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        presenter = new MainActivityPresenter(this);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // This one preference store holds the favorites map, the sort order and the language
        // choice read throughout this class.
        storage = new SharedPreferenceStorage(this, Constants.PREF_NAME, 
                Context.MODE_PRIVATE);
        // A recreated activity keeps its intent, so the import runs only on the first creation.
        if (savedInstanceState == null) exportFavorites();
        presenter.checkFirstStart();
        initView();
        // The dialog is shown before the first query starts, so it covers the initial load until
        // stopProgressDialog hides it.
        startProgressDialog();
        presenter.createQuery();
        // Runs last, after the views and the first query have been set up.
        showRating();
    }

    /**
     * Runs only when the launch intent has the boolean "export" extra set to true. If the
     * favorites extra can't be read, it toasts an error and stores nothing. Otherwise it merges
     * the favorites into the stored map, toasts success and opens FavoriteActivity on top of this
     * screen.
     */
    private void exportFavorites() {
        boolean imp = getIntent().getBooleanExtra("export", false);
        if (imp) {
            HashMap<String, String> map = readFavoriteExtra();
            if (map == null) {
                Toast.makeText(this, getString(R.string.import_error), Toast.LENGTH_SHORT).show();
                return;
            }
            // This local shadows the favoriteMap field, which stays untouched. An empty
            // LinkedHashMap is the default when nothing has been stored yet.
            LinkedHashMap<String, String> favoriteMap = storage.get(Constants.FAVORITE_ID_MAP,
                    new LinkedHashMap<String, String>());
            // On a duplicate key the incoming value replaces the stored one but keeps its old
            // place in the insertion order. New keys are appended after the existing ones.
            favoriteMap.putAll(map);
            storage.store(Constants.FAVORITE_ID_MAP, favoriteMap);
            Toast.makeText(this, getString(R.string.import_success), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(MainActivity.this, FavoriteActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Expects the "favoriteSet" extra to be a HashMap whose own "favoriteSet" key holds
     * string-to-string pairs. For example, {"favoriteSet": {"a": "b"}} yields {"a": "b"}, while
     * {"favoriteSet": {"a": 1}} yields null. A missing, unreadable or wrongly shaped extra also
     * gives null, whereas an empty inner map gives an empty map.
     */
    private HashMap<String, String> readFavoriteExtra() {
        Object extra;
        try {
            // Any RuntimeException thrown while reading the extra is treated the same as a missing
            // extra.
            extra = getIntent().getSerializableExtra("favoriteSet");
        } catch (RuntimeException e) {
            return null;
        }
        if (!(extra instanceof HashMap)) return null;
        Object inner = ((HashMap<?, ?>) extra).get("favoriteSet");
        if (!(inner instanceof HashMap)) return null;
        HashMap<String, String> map = new HashMap<>();
        for (Map.Entry<?, ?> entry : ((HashMap<?, ?>) inner).entrySet()) {
            // A single non-string key or value rejects the whole map, so no partial import
            // happens.
            if (!(entry.getKey() instanceof String) || !(entry.getValue() instanceof String)) return null;
            map.put((String) entry.getKey(), (String) entry.getValue());
        }
        return map;
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Makes the toolbar's drawer icon match the drawer's current open or closed state.
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        Menu menuNav = navigationView.getMenu();
        MenuItem label_1_item = menuNav.findItem(R.id.label_1);
        MenuItem label_3_item = menuNav.findItem(R.id.label_3);
        MenuItem nav_all = menuNav.findItem(R.id.nav_all);
        MenuItem nav_shuffle = menuNav.findItem(R.id.nav_shuffle);
        // Both section labels get the NavigateLabel text style, spanned over the whole title, so
        // they look different from the clickable items.
        SpannableString s_1 = new SpannableString(label_1_item.getTitle());
        SpannableString s_2 = new SpannableString(label_3_item.getTitle());
        s_1.setSpan(new TextAppearanceSpan(this, R.style.NavigateLabel), 0, s_1.length(), 0);
        s_2.setSpan(new TextAppearanceSpan(this, R.style.NavigateLabel), 0, s_2.length(), 0);
        label_1_item.setTitle(s_1);
        label_3_item.setTitle(s_2);
        String sortBy = storage.get(Constants.Sort.SORT_BY, Constants.Sort.CREATE_DATE);
        // A stored RANDOM order checks the shuffle item. Any other value, including the
        // CREATE_DATE default, checks the all item.
        if (sortBy.equals(Constants.Sort.RANDOM)) nav_shuffle.setChecked(true);
        else nav_all.setChecked(true);
        navigationView.setNavigationItemSelectedListener(this);

        watchList = findViewById(R.id.watchList);
        watchList.setNestedScrollingEnabled(true);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once, because the refresh is done by restarting the
                // activity rather than by updating the list in place.
                swipeRefreshLayout.setRefreshing(false);
                Intent intent = new Intent(MainActivity.this, MainActivity.class);
                startActivity(intent); finish();
            }
        });

        watchList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The sort order is read again from storage on every scroll callback. In random
                // order, no further pages are ever requested.
                String sortBy = storage.get(Constants.Sort.SORT_BY, Constants.Sort.CREATE_DATE);
                if (!sortBy.equals(Constants.Sort.RANDOM)) {
                    if (loading) {
                        // A page has arrived once the item count grows past the count recorded
                        // last time. If a query adds no rows, loading stays true and paging stops.
                        if (totalItemCount > previousTotal) {
                            loading = false;
                            previousTotal = totalItemCount;
                        }
                    }
                    // For example, with 40 items, 10 visible and the first visible at 15, the
                    // check is 30 <= 30, so the next page is requested. With the first visible at
                    // 14, the check is 30 <= 29, and nothing is requested yet.
                    if (!loading && (totalItemCount - visibleItemCount)
                            <= (firstVisibleItem + visibleThreshold)) {
                        presenter.createQuery();
                        loading = true;
                    }
                }
            }
        });
    }

    /**
     * The all and shuffle items store a sort order and restart this activity so the list is
     * queried again in that order. The other items open their screens on top. Every id, matched or
     * not, closes the drawer and returns true.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_all:
                storage.store(Constants.Sort.SORT_BY, Constants.Sort.CREATE_DATE);
                Intent intent = new Intent(MainActivity.this, MainActivity.class);
                startActivity(intent); finish();
                break;
            case R.id.nav_shuffle:
                storage.store(Constants.Sort.SORT_BY, Constants.Sort.RANDOM);
                intent = new Intent(MainActivity.this, MainActivity.class);
                startActivity(intent); finish();
                break;
            case R.id.nav_favorite:
                openFavorite();
                break;
            case R.id.nav_search:
                intent = new Intent(MainActivity.this, SearchActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_wfMiFit:
                intent = new Intent(MainActivity.this, MiFitWatchFaceActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_feedback:
                leaveFeedback();
                break;
            case R.id.nav_userWF:
                intent = new Intent(MainActivity.this, UserAddActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_tutorial:
                intent = new Intent(MainActivity.this, Tutorial.class);
                startActivity(intent);
                break;
            case R.id.nav_import:
                PackageManager pm = MainActivity.this.getPackageManager();
                try {
                    String appPackageName = "dev.example.corwf";
                    // getLaunchIntentForPackage returns null when that package isn't installed.
                    // putExtra then throws the NullPointerException caught below, which shows the
                    // import error toast.
                    Intent intent1 = pm.getLaunchIntentForPackage(appPackageName);
                    intent1.putExtra("import", true);
                    Toast.makeText(this, R.string.waiting, Toast.LENGTH_SHORT).show();
                    startActivity(intent1);
                } catch (NullPointerException e) {
                    Toast.makeText(this, getString(R.string.import_error),
                            Toast.LENGTH_SHORT).show();
                }
        }

        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void openFavorite() {
        Intent intent = new Intent(MainActivity.this, FavoriteActivity.class);
        startActivity(intent);
    }

    private void leaveFeedback() {
        Intent intent = new Intent(MainActivity.this, FeedbackActivity.class);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows from the adapter's current data when the screen comes back. It is
        // skipped while no adapter has been set.
        if (watchAdapter != null) watchAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Hides the loading dialog and detaches the query listener before the activity itself is
        // destroyed.
        stopProgressDialog();
        presenter.removeQueryListener();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes an open drawer. The default back behaviour runs only
        // when the drawer is closed.
        drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_activity, menu);
        // Keeps the inflated menu in a field.
        this.menu = menu;

        MenuItem item_1 = menu.findItem(R.id.language_icon);
        // The toolbar icon shows the stored language, defaulting to ALL_LANGUAGE. Any value with
        // no case here leaves the icon from the menu resource.
        String language = storage.get(Constants.Language.LANGUAGE, Constants.Language.ALL_LANGUAGE);
        switch (language) {
            case Constants.Language.ALL_LANGUAGE:
                item_1.setIcon(R.drawable.all_language_icon);
                break;
            case Constants.Language.EN:
                item_1.setIcon(R.drawable.flag_united_states);
                break;
            case Constants.Language.ES:
                item_1.setIcon(R.drawable.flag_spain);
                break;
            case Constants.Language.DE:
                item_1.setIcon(R.drawable.flag_germany);
                break;
            case Constants.Language.IT:
                item_1.setIcon(R.drawable.flag_italy);
                break;
            case Constants.Language.FR:
                item_1.setIcon(R.drawable.flag_france);
                break;
            case Constants.Language.PT:
                item_1.setIcon(R.drawable.flag_portugal);
                break;
            case Constants.Language.PL:
                item_1.setIcon(R.drawable.flag_poland);
                break;
            case Constants.Language.CZ:
                item_1.setIcon(R.drawable.flag_czech);
                break;
            case Constants.Language.RU:
                item_1.setIcon(R.drawable.flag_russia);
                break;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent intent;
        switch (id) {
            case R.id.language_icon: //start language choose
                setLanguage();
                break;
            case R.id.setting_icon: //start Settings
                intent = new Intent(MainActivity.this, SettingsActivity.class);
                startActivity(intent);
                break;
        }

        // Every item is passed on to the superclass, including the two handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a new dialog each time it is opened. Only direct children of the custom layout whose
     * id matches a case get the shared listener. On a view whose own id matches, findViewById
     * returns the view itself.
     */
    private void setLanguage() {
        languageDialog = new NDialog(this, ButtonType.NO_BUTTON);
        languageDialog.setCustomView(R.layout.language_dialog);

        for (View item : languageDialog.getCustomViewChildren()) {
            switch (item.getId()) {
                case R.id.all_language_icon:
                    ImageView allLanguage = item.findViewById(R.id.all_language_icon);
                    allLanguage.setOnClickListener(selectLanguageListener);
                    break;
                case R.id.flag_united_states:
                    ImageView flag_en = item.findViewById(R.id.flag_united_states);
                    flag_en.setOnClickListener(selectLanguageListener);
                    break;
                case R.id.flag_spain:
                    ImageView flag_es = item.findViewById(R.id.flag_spain);
                    flag_es.setOnClickListener(selectLanguageListener);
                    break;
                case R.id.flag_germany:
                    ImageView flag_de = item.findViewById(R.id.flag_germany);
                    flag_de.setOnClickListener(selectLanguageListener);
                    break;
                case R.id.flag_italy:
                    ImageView flag_it = item.findViewById(R.id.flag_italy);
                    flag_it.setOnClickListener(selectLanguageListener);
                    break;
                case R.id.flag_france:
                    ImageView flag_fr = item.findViewById(R.id.flag_france);
                    flag_fr.setOnClickListener(selectLanguageListener);
                    break;
                case R.id.flag_portugal:
                    ImageView flag_pt = item.findViewById(R.id.flag_portugal);
                    flag_pt.setOnClickListener(selectLanguageListener);
                    break;
                case R.id.flag_russia:
                    ImageView flag_ru = item.findViewById(R.id.flag_russia);
                    flag_ru.setOnClickListener(selectLanguageListener);
                    break;
                case R.id.flag_poland:
                    ImageView flag_pl = item.findViewById(R.id.flag_poland);
                    flag_pl.setOnClickListener(selectLanguageListener);
                    break;
                case R.id.flag_czech:
                    ImageView flag_cz = item.findViewById(R.id.flag_czech);
                    flag_cz.setOnClickListener(selectLanguageListener);
                    break;
            }
        }

        languageDialog.show();
    }

    /**
     * Every choice stores its language code under the same key and then restarts the activity, so
     * the menu icon and the list are rebuilt from the new value.
     */
    View.OnClickListener selectLanguageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.all_language_icon:
                    storage.store(Constants.Language.LANGUAGE, Constants.Language.ALL_LANGUAGE);
                    reOpenMainActivity();
                    break;

                case R.id.flag_united_states:
                    storage.store(Constants.Language.LANGUAGE, Constants.Language.EN);
                    reOpenMainActivity();
                    break;

                case R.id.flag_spain:
                    storage.store(Constants.Language.LANGUAGE, Constants.Language.ES);
                    reOpenMainActivity();
                    break;

                case R.id.flag_germany:
                    storage.store(Constants.Language.LANGUAGE, Constants.Language.DE);
                    reOpenMainActivity();
                    break;

                case R.id.flag_italy:
                    storage.store(Constants.Language.LANGUAGE, Constants.Language.IT);
                    reOpenMainActivity();
                    break;

                case R.id.flag_france:
                    storage.store(Constants.Language.LANGUAGE, Constants.Language.FR);
                    reOpenMainActivity();
                    break;

                case R.id.flag_portugal:
                    storage.store(Constants.Language.LANGUAGE, Constants.Language.PT);
                    reOpenMainActivity();
                    break;

                case R.id.flag_russia:
                    storage.store(Constants.Language.LANGUAGE, Constants.Language.RU);
                    reOpenMainActivity();
                    break;

                case R.id.flag_poland:
                    storage.store(Constants.Language.LANGUAGE, Constants.Language.PL);
                    reOpenMainActivity();
                    break;

                case R.id.flag_czech:
                    storage.store(Constants.Language.LANGUAGE, Constants.Language.CZ);
                    reOpenMainActivity();
                    break;
            }
        }
    };

    public void startProgressDialog() {
        // The shown dialog is kept in a field so stopProgressDialog can later hide this same
        // instance.
        dialog = LoadingDialog.Companion.get(this).show();
    }

    public void stopProgressDialog() {
        try {
            // An IllegalArgumentException from hide is logged at debug level and swallowed, so the
            // calling teardown carries on.
            if (dialog != null) dialog.hide();
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "MainActivity: " + e.getMessage());
        }
    }

    /**
     * Dismisses the language dialog if one was ever created, then finishes this instance before
     * starting a fresh one.
     */
    public void reOpenMainActivity() {
        if (languageDialog != null) languageDialog.dismiss();
        finish();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Both getters return the views found in initView, so they are null until onCreate has called
     * it.
     */
    public ListView getWatchList() {
        return watchList;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    /**
     * The rating prompt needs 10 days and 10 launches. After "later" it waits 2 more days and 1
     * launch, with at most 3 prompts in any 365 days. Button clicks are only logged. monitor()
     * counts this launch toward those limits.
     */
    private void showRating() {
        AppRate.with(this)
                .setStoreType(StoreType.GOOGLEPLAY)
                .setTimeToWait(Time.DAY, (short)10)
                .setLaunchTimes((byte)10)
                .setRemindTimeToWait(Time.DAY, (short)2)
                .setRemindLaunchesNumber((byte)1)
                .setSelectedAppLaunches((byte)1)
                .setShowLaterButton(true)
                .set365DayPeriodMaxNumberDialogLaunchTimes((short)3)
                .setDebug(false)
                .setOnClickButtonListener(which -> Log.d(MainActivity.this.getLocalClassName(), Byte.toString(which)))
                .monitor();
        if(AppRate.with(this).getStoreType() == StoreType.GOOGLEPLAY){//if the app is download by Google Play, then check for Google Play services
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            // Any result other than SERVICE_MISSING, such as Play services needing an update,
            // still lets the dialog be shown.
            int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);

            //the rate dialog is only shown when Google Play services are present
            if (resultCode != ConnectionResult.SERVICE_MISSING){
                AppRate.showRateDialogIfMeetsConditions(this);
            }
        } else
            AppRate.showRateDialogIfMeetsConditions(this);
    }
}

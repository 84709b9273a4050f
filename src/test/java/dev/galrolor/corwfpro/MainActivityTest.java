/*
 * Tests the main list end to end: the first page and row fields, paging on scroll, restart on
 * swipe, the language filter, drawer navigation and sorting, import and export with a companion
 * app, the rating prompt and live count updates. Most tests seed faces, write the database, start
 * the launcher activity and read rows back through the adapter. Actions that change a preference
 * are expected to finish the activity and start a new MainActivity, which follow() then launches
 * so that the new state can be checked.
 */
package dev.galrolor.corwfpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import dev.galrolor.corwfpro.ui.MainActivity;
import dev.galrolor.corwfpro.utils.Tutorial;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class MainActivityTest extends AppTestBase {

    /**
     * Inclusive and descending, e.g. ids(26, 7) gives the 20 ids from face 26 down to face 7.
     */
    private static List<String> ids(int from, int downTo) {
        List<String> ids = new ArrayList<>();
        for (int i = from; i >= downTo; i--) ids.add(id(i));
        return ids;
    }

    @Test
    public void firstStartOpensTheTutorialOverTheNewestTwentyFaces() throws Exception {
        for (int i = 1; i <= 25; i++) face(i);
        // Face 26 is the newest and differs from the default in every field the row shows.
        face(26, "language", "RU", "ru", true, "amazfit", true, "type", "analog", "hoursType", "12h");
        writeDatabase();
        // Face 25, which becomes row 1, is starred beforehand, so the row's star should show as
        // set.
        storage.store("favoriteIdMap", new java.util.LinkedHashMap<>(java.util.Map.of(id(25), id(25))));

        // Launched without launchMain, so firstStart is unset and the tutorial is expected on top.
        Activity main = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));

        assertEquals(Tutorial.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        ListView list = main.findViewById(R.id.watchList);
        assertEquals(ids(26, 7), keys(list));
        View newest = row(list, 0);
        // The expected date is formatted with the JVM's default time zone, so the app's rows must
        // use that zone too.
        assertEquals(new SimpleDateFormat("dd.MM").format(new Date(BASE_DATE + 26 * DAY)), text(newest, R.id.date));
        assertEquals("26", text(newest, R.id.count));
        assertEquals("Analog", text(newest, R.id.type));
        assertEquals("12h", text(newest, R.id.hoursType));
        assertEquals(R.drawable.flag_russia_mini, drawableOf(newest, R.id.langFlag));
        assertEquals("NEW!", text(newest, R.id.newLabel));
        assertEquals("by MyAmazFit.ru", text(newest, R.id.amazTV));
        assertFalse(((com.github.ivbaranov.mfb.MaterialFavoriteButton) newest.findViewById(R.id.favoriteBtn)).isFavorite());
        View second = row(list, 1);
        assertEquals("Digital", text(second, R.id.type));
        assertEquals("24h", text(second, R.id.hoursType));
        // A face without the amazfit flag shows an empty credit line.
        assertEquals("", text(second, R.id.amazTV));
        assertTrue(((com.github.ivbaranov.mfb.MaterialFavoriteButton) second.findViewById(R.id.favoriteBtn)).isFavorite());
    }

    @Test
    public void scrollingNearTheEndLoadsTheNextTwentyAndSwipeRestarts() throws Exception {
        for (int i = 1; i <= 45; i++) face(i);
        writeDatabase();
        Activity main = launchMain();
        ListView list = main.findViewById(R.id.watchList);
        assertEquals(20, list.getAdapter().getCount());

        // Selecting row 12 of 20 loads the next 20 (faces 45 to 6); selecting row 32 of 40 loads
        // the last 5.
        list.setSelection(12);
        idle();
        assertEquals(ids(45, 6), keys(list));
        list.setSelection(32);
        idle();
        assertEquals(ids(45, 1), keys(list));

        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeRefreshLayout);
        // The refresh listener is private in SwipeRefreshLayout and has no getter, so it is read
        // by reflection; a change to that field's name breaks this test.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertTrue(main.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLanguageFlagFiltersTheListAndShowsInTheToolbar() throws Exception {
        // Faces 1 and 3 carry the ru flag and face 2 does not, so the filter should keep 3 and 1,
        // newest first.
        face(1, "language", "RU", "ru", true);
        face(2);
        face(3, "language", "RU/EN", "ru", true);
        writeDatabase();
        Activity main = launchMain();

        shadowOf(main).clickMenuItem(R.id.language_icon);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.flag_russia).performClick();

        assertEquals("ru", storage.get("language", ""));
        assertTrue(main.isFinishing());
        // The restarted activity reads the language from storage, so the filter and the toolbar
        // icon come from the new instance.
        Activity filtered = follow(main);
        assertEquals(Arrays.asList(id(3), id(1)), keys(filtered.findViewById(R.id.watchList)));
        androidx.appcompat.widget.Toolbar toolbar = filtered.findViewById(R.id.toolbar);
        assertEquals(R.drawable.flag_russia,
                shadowOf(toolbar.getMenu().findItem(R.id.language_icon).getIcon()).getCreatedFromResId());
    }

    private static android.view.Menu drawer(Activity main) {
        return ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.nav_view)).getMenu();
    }

    @Test
    public void drawerItemsSetTheSortOrOpenTheirScreens() throws Exception {
        face(1);
        writeDatabase();
        Activity main = launchMain();
        android.view.Menu menu = drawer(main);
        // Each row pairs a drawer item id with the class name, relative to the app package, that
        // the item should open.
        Object[][] screens = {
                {R.id.nav_favorite, "ui.FavoriteActivity"}, {R.id.nav_search, "ui.SearchActivity"},
                {R.id.nav_wfMiFit, "ui.MiFitWatchFaceActivity"}, {R.id.nav_feedback, "ui.FeedbackActivity"},
                {R.id.nav_userWF, "ui.UserAddActivity"}, {R.id.nav_tutorial, "utils.Tutorial"}};
        for (Object[] screen : screens) {
            menu.performIdentifierAction((Integer) screen[0], 0);
            assertEquals("dev.galrolor.corwfpro." + screen[1],
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // Opening these screens leaves the main list running, unlike the sort items below.
        assertFalse(main.isFinishing());

        // Shuffle stores the sort "random" and restarts the list; the All item in the restarted
        // list sets it back to "createDate".
        menu.performIdentifierAction(R.id.nav_shuffle, 0);
        assertEquals("random", storage.get("sortBy", ""));
        assertTrue(main.isFinishing());
        Activity shuffled = follow(main);
        assertTrue(drawer(shuffled).findItem(R.id.nav_shuffle).isChecked());
        drawer(shuffled).performIdentifierAction(R.id.nav_all, 0);
        assertEquals("createDate", storage.get("sortBy", ""));
        assertEquals(MainActivity.class.getName(), shadowOf(shuffled).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void importLaunchesTheCompanionAppOrToastsWhenItIsMissing() throws Exception {
        face(1);
        writeDatabase();
        Activity main = launchMain();
        android.view.Menu menu = drawer(main);

        menu.performIdentifierAction(R.id.nav_import, 0);
        assertTrue(toasted(main.getString(R.string.import_error)));
        // With no companion installed, only the import_error toast appears and no activity is
        // started.
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        // The companion package that the app looks up for import.
        install("dev.example.corwf");
        menu.performIdentifierAction(R.id.nav_import, 0);
        android.content.Intent companion = shadowOf(main).getNextStartedActivity();
        assertEquals("dev.example.corwf", companion.getComponent().getPackageName());
        assertTrue(companion.getBooleanExtra("import", false));
    }

    /**
     * Builds the intent the companion sends back, with the export flag and the favorites as one
     * Serializable extra.
     */
    private static android.content.Intent exported(java.io.Serializable favoriteSet) {
        android.content.Intent intent = new android.content.Intent(
                org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class);
        return intent.putExtra("export", true).putExtra("favoriteSet", favoriteSet);
    }

    @Test
    public void exportedFavoritesAreMergedAndBadDataStoresNothing() throws Exception {
        face(1);
        writeDatabase();
        storage.store("firstStart", false);
        shadowOf(app).grantPermissions(WRITE, READ);
        storage.store("favoriteIdMap", new java.util.LinkedHashMap<>(java.util.Map.of(id(1), id(1))));
        java.util.HashMap<String, Object> bad = new java.util.HashMap<>();
        // The extra is a map whose "favoriteSet" entry holds the id map; here one value is the
        // Integer 2 rather than an id string, which makes the data bad.
        bad.put("favoriteSet", new java.util.HashMap<>(java.util.Map.of(id(2), 2)));

        Activity rejected = launch(exported(bad));
        assertTrue(toasted(app.getString(R.string.import_error)));
        // Bad data leaves the favorites stored before it untouched.
        assertEquals(java.util.Map.of(id(1), id(1)), favorites(storage));
        assertEquals(null, shadowOf(rejected).getNextStartedActivity());

        java.util.HashMap<String, Object> good = new java.util.HashMap<>();
        good.put("favoriteSet", new java.util.HashMap<>(java.util.Map.of(id(2), id(2), id(3), id(3))));
        Activity main = launch(exported(good));
        assertTrue(toasted(app.getString(R.string.import_success)));
        // Good data is merged into the existing favorites, not put in their place, and the
        // favorites screen opens next.
        assertEquals(java.util.Map.of(id(1), id(1), id(2), id(2), id(3), id(3)), favorites(storage));
        assertEquals("dev.galrolor.corwfpro.ui.FavoriteActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theRatingDialogShowsOnceItsConditionsAreMet() throws Exception {
        // AppRate keeps the context of its first caller for the life of the process; a test's
        // process is shared with the tests before it.
        java.lang.reflect.Field singleton = com.vorlonsoft.android.rate.AppRate.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        // With the field cleared, the next AppRate.with builds a new instance around the activity
        // passed in.
        singleton.set(null, null);
        face(1);
        writeDatabase();
        Activity first = launchMain();
        assertFalse(com.vorlonsoft.android.rate.AppRate.with(first).isShowingRateDialog());

        // The install date moved back 11 days and a count of 10 launches are what the test expects
        // to satisfy the app's rating conditions; commit writes them to disk before the next
        // launch.
        app.getSharedPreferences("androidrate_pref_file", 0).edit()
                .putLong("androidrate_install_date", System.currentTimeMillis() - 11 * DAY)
                .putInt("androidrate_launch_times", 10).commit();
        Activity later = launchMain();
        assertTrue(com.vorlonsoft.android.rate.AppRate.with(later).isShowingRateDialog());
    }

    @Test
    public void aCountChangedOnTheServerShowsInTheOpenList() throws Exception {
        face(1);
        face(2);
        writeDatabase();
        storage.store("firstStart", false);
        shadowOf(app).grantPermissions(WRITE, READ);
        // The controller is kept so the lifecycle can be ended later in the test.
        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        Activity main = controller.get();

        com.google.firebase.firestore.FirebaseFirestore.getInstance().collection("CorWF").document(id(1))
                .update("count", com.google.firebase.firestore.FieldValue.increment(5));
        idle();

        ListView list = main.findViewById(R.id.watchList);
        // The new count leaves the order, newest first, unchanged.
        assertEquals(Arrays.asList(id(2), id(1)), keys(list));
        assertEquals("6", text(row(list, 1), R.id.count));

        // Once the activity is destroyed, a further increment must not reach the adapter, so row 1
        // still reads 6.
        controller.pause().stop().destroy();
        com.google.firebase.firestore.FirebaseFirestore.getInstance().collection("CorWF").document(id(1))
                .update("count", com.google.firebase.firestore.FieldValue.increment(5));
        idle();
        assertEquals("6", text(row(list, 1), R.id.count));
    }
}

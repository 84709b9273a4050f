/*
 * Sets up each Robolectric test: faces are collected as JSON with face(), written once to a
 * temporary file by writeDatabase() and named by the system property firestore.data, which the
 * app's data layer reads. Faces must be added before writeDatabase is called, because it writes
 * only the faces collected at that moment. Every face gets download URLs on a local HttpServer,
 * which url() starts the first time it is called and stopServer shuts down. Preferences are seeded
 * and checked through storage, which uses the preferences file named watchFace_Pref. The remaining
 * helpers start activities the way the system would, read list rows and views, and run the main
 * looper.
 */
package dev.galrolor.corwfpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import eu.allerio.easysharedprefslib.IStorage;
import eu.allerio.easysharedprefslib.SharedPreferenceStorage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric with the Firestore stand-in on a data file of the test's own,
 * and serves files on 127.0.0.1 where a download is involved.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * One day in milliseconds; face i is dated BASE_DATE plus i days, so a higher i means a newer
     * face.
     */
    static final long DAY = 86_400_000L;
    static final long BASE_DATE = 1_735_689_600_000L;
    static final String WRITE = "android.permission.WRITE_EXTERNAL_STORAGE";
    static final String READ = "android.permission.READ_EXTERNAL_STORAGE";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    Application app;
    IStorage storage;
    File data;
    /**
     * Keyed by face id and filled across all face() calls of one test.
     */
    JSONObject faces = new JSONObject();
    HttpServer server;
    /**
     * The server adds to this list on its own thread, so the handler adds under the list's lock.
     */
    final List<String> served = new ArrayList<>();

    @Before
    public void setUpApp() {
        app = RuntimeEnvironment.getApplication();
        storage = new SharedPreferenceStorage(app, "watchFace_Pref", 0);
    }

    @After
    public void stopServer() {
        // Null when no test step called url(); stop(0) closes without waiting for open exchanges.
        if (server != null) server.stop(0);
    }

    /** Face number i: 20-character id, one day newer than face i - 1, language EN unless set. */
    static String id(int i) {
        // For example, id(7) is "face0000000000000007"; the 16-digit zero padding keeps ids of
        // equal length for any i up to 16 digits.
        return String.format("face%016d", i);
    }

    JSONObject face(int i, Object... fieldValues) throws Exception {
        // i is an int but DAY is a long, so i * DAY is computed in long arithmetic without
        // overflow; calling url() here starts the server on the first face.
        JSONObject face = new JSONObject().put("createDate", BASE_DATE + i * DAY).put("count", i)
                .put("type", "digital").put("hoursType", "24h").put("background", "black")
                .put("language", "EN").put("en", true)
                .put("binUrl", url("COR%2Fface" + i + ".bin?alt=media"))
                .put("gifUrl", url("COR%2Fface" + i + ".gif?alt=media"));
        // fieldValues alternate name and value, and JSONObject.put replaces a default, e.g.
        // face(26, "language", "RU") turns "EN" into "RU"; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int f = 0; f < fieldValues.length; f += 2) face.put((String) fieldValues[f], fieldValues[f + 1]);
        // Calling face again with the same i replaces that face.
        faces.put(id(i), face);
        return face;
    }

    /** Writes the faces added so far as the CorWF collection and points the stand-in at it. */
    void writeDatabase() throws Exception {
        // A fresh file per call, removed by the TemporaryFolder rule after the test.
        data = folder.newFile();
        Files.write(data.toPath(), new JSONObject().put("CorWF", faces).toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("firestore.data", data.getPath());
    }

    JSONObject storedFace(String id) throws Exception {
        // Reads the file as it is on disk now, not the faces object, so it sees whatever has been
        // written to the file since writeDatabase.
        String json = new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8);
        return new JSONObject(json).getJSONObject("CorWF").getJSONObject(id);
    }

    /** Serves any path's last segment, decoded once, as its own bytes; records each request. */
    String url(String path) throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port, and backlog 0 uses the system default.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                // getPath is decoded and getRawPath is not: for /COR%2Fface1.bin the body is
                // "/COR/face1.bin" while served records "/COR%2Fface1.bin"; the ?alt=media query
                // is in neither.
                String name = exchange.getRequestURI().getPath();
                synchronized (served) {
                    served.add(exchange.getRequestURI().getRawPath());
                }
                byte[] body = name.getBytes(StandardCharsets.UTF_8);
                // Any path containing "missing" still gets its body, but with status 404.
                exchange.sendResponseHeaders(name.contains("missing") ? 404 : 200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            server.start();
        }
        // The path is appended as given, so callers pass segments already encoded, such as COR%2F.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    static void idle() {
        // Runs main-looper tasks that fall due within the next 100 ms of the Robolectric clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Lets background work (downloads) finish, up to ten seconds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 50 ms, about ten seconds; each round also runs the main looper so
        // that callbacks posted back from background threads can make done true.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        // Runs the callbacks posted by the last completed task, even when done was already true
        // before the first round.
        idle();
    }

    /** The launcher activity of the manifest, started as Android starts it, after the tutorial was seen. */
    Activity launchMain() throws Exception {
        // Clearing firstStart skips the tutorial, and granting both storage permissions keeps the
        // app from asking for them.
        storage.store("firstStart", false);
        shadowOf(app).grantPermissions(WRITE, READ);
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, post-create and resume, and makes it
        // visible.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts what the activity started last, as Android would. */
    Activity follow(Activity from) throws Exception {
        // getNextStartedActivity removes the intent it returns, so a later call gives the next one
        // or null.
        return launch(shadowOf(from).getNextStartedActivity());
    }

    static View row(ListView list, int position) {
        // Builds a new row from the adapter with no recycled view, so the row reflects the
        // adapter's current data, not the children the list has laid out.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static int drawableOf(View view, int id) {
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static List<String> keys(ListView list) {
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) keys.add(text(row(list, i), R.id.key));
        return keys;
    }

    /** The first view under root that shows this text. */
    static View withText(View root, String text) {
        // A depth-first search in child order; contentEquals compares characters, so styled text
        // matches too.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static boolean toasted(String text) {
        // True for any toast shown since the last ShadowToast.reset(), not only the latest.
        return ShadowToast.showedToast(text);
    }

    /** Makes another app launchable, as Android would know it once installed. */
    void install(String packageName) {
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        // Only the package manager learns of this component; no such class has to exist.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    static File miFit(String folder, String name) {
        // An empty name gives the folder path itself.
        return new File(android.os.Environment.getExternalStorageDirectory(),
                "Android/data/com.xiaomi.hm.health/files/" + folder + "/" + name);
    }

    static Map<String, String> favorites(IStorage storage) {
        // A missing key reads as an empty map.
        return storage.get("favoriteIdMap", new java.util.LinkedHashMap<>());
    }
}

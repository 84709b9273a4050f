/*
 * Runs the app once under Robolectric from its launcher activity and reports which activity it
 * started, one line of row texts per listed face, and a PNG of the drawn window. The sample data
 * is copied and its path set in the firestore.data system property before any activity is built.
 * The main looper is idled after setup so that work posted during launch has run before the list
 * is read.
 */
package dev.galrolor.corwfpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * The start, not a test: launches the app as Android would, from the manifest's launcher activity,
 * with the Firestore stand-in on a copy of the sample data in stubs/, then prints what the main
 * screen lists and saves a picture of it as target/start.png.
 * Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Path data = Paths.get("target", "start", "CorWF.json");
        Files.createDirectories(data.getParent());
        // REPLACE_EXISTING resets the copy on every run, dropping changes the app made last time.
        Files.copy(Paths.get("stubs", "CorWF.json"), data, StandardCopyOption.REPLACE_EXISTING);
        System.setProperty("firestore.data", data.toString());

        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher class is looked up at run time; asSubclass throws ClassCastException if it
        // is not an Activity.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start, resume and visible.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Null when the launcher started no other activity, and the printed line then leaves that
        // part out.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        System.out.println("Started " + launcher.getSimpleName()
                + (opened == null ? "" : ", which opened " + opened.getComponent().getShortClassName()));
        ListView list = activity.findViewById(R.id.watchList);
        ListAdapter adapter = list.getAdapter();
        System.out.println("The list shows " + adapter.getCount() + " watch faces:");
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing no view to reuse asks for a row for every position, so rows beyond the
            // visible ones are printed too.
            ViewGroup row = (ViewGroup) adapter.getView(i, null, list);
            StringBuilder line = new StringBuilder();
            for (int id : new int[]{R.id.key, R.id.date, R.id.count, R.id.type, R.id.hoursType, R.id.newLabel, R.id.amazTV}) {
                line.append(((TextView) row.findViewById(id)).getText()).append("  ");
            }
            // %2d pads the 1-based row number to two columns, so rows 1 to 99 line up.
            System.out.println(String.format("%2d  %s", i + 1, line.toString().trim()));
        }

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and under the NATIVE graphics mode draw
        // renders real pixels into it.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality of 100 is ignored.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved a picture of the screen as target/start.png");
    }
}

/*
 * Drives three drawer screens without writing a database: the clock list, which fetches an image
 * from the local server and opens another package; the screen that copies a picked .bin file over
 * a stock face; and the feedback page with its version line, mail link and parent navigation.
 * Files are placed under the Robolectric external storage directory, and results are sent back to
 * the activity by hand the way the picker would return them.
 */
package dev.galrolor.corwfpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import dev.galrolor.corwfpro.ui.FeedbackActivity;
import dev.galrolor.corwfpro.ui.MainActivity;
import dev.galrolor.corwfpro.ui.MiFitWatchFaceActivity;
import dev.galrolor.corwfpro.ui.UserAddActivity;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The screens of the drawer that need no database: Mi Fit faces, the user's own face, feedback. */
public class ScreensTest extends AppTestBase {

    @Test
    public void miFitFacesShowTheLastInstalledGifsAndOpenMiFit() throws Exception {
        // clock_new holds a URL on the local server, so the fetch shows up in served.
        storage.store("clock_new", url("COR%2Flast.gif"));
        Activity faces = launch(new Intent(app, MiFitWatchFaceActivity.class));
        View screen = faces.getWindow().getDecorView();
        // Drawing the whole window into an offscreen bitmap runs the views' draw code; the test
        // then waits for the request to reach the server.
        screen.draw(new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        // served holds raw paths, so the %2F is still encoded here.
        waitFor(() -> served.contains("/COR%2Flast.gif"));
        assertTrue(served.contains("/COR%2Flast.gif"));

        faces.findViewById(R.id.modern_series_1_new).performClick();
        // Before the package is installed, a face button only shows the mifit_is_not_installed
        // toast; after install, the clock opens that package.
        assertTrue(toasted(app.getString(R.string.mifit_is_not_installed)));
        install("com.xiaomi.hm.health");
        faces.findViewById(R.id.clock).performClick();
        assertEquals("com.xiaomi.hm.health", shadowOf(faces).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void aPickedBinIsCopiedOverTheChosenStockFace() throws Exception {
        File faces = new File(Environment.getExternalStorageDirectory(), "faces");
        faces.mkdirs();
        Files.write(new File(faces, "mine.bin").toPath(), "my face".getBytes(StandardCharsets.UTF_8));
        // Only mine.bin should be listed: the .txt file and the dot-prefixed file are both
        // expected to be hidden.
        Files.write(new File(faces, "notes.txt").toPath(), new byte[1]);
        Files.write(new File(faces, ".hidden.bin").toPath(), new byte[1]);
        Activity userAdd = launch(new Intent(app, UserAddActivity.class));

        userAdd.findViewById(R.id.chooseBin).performClick();
        Intent pick = shadowOf(userAdd).getNextStartedActivityForResult().intent;
        Activity picker = launch(pick);
        ListView entries = (ListView) ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // The picker lists folders with a trailing slash, so faces/ is looked up by that name.
        shadowOf(entries).performItemClick(indexOf(entries, "faces/"));
        assertEquals(1, entries.getAdapter().getCount());
        shadowOf(entries).performItemClick(0);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        Intent picked = shadowOf(picker).getResultIntent();
        // Per slot, [0] is the button in the chooser dialog, [1] the image expected in the dialog
        // that follows, and [3] the paths that must then hold the picked bytes; each round sends
        // the pick result again to reopen the chooser.
        for (Object[] slot : WatchAdapterTest.SLOTS) {
            shadowOf(userAdd).receiveResult(pick, Activity.RESULT_OK, picked);
            ShadowDialog.getLatestDialog().findViewById((Integer) slot[0]).performClick();
            WatchAdapterTest.assertInstalled((String[]) slot[3], "my face");
            Dialog open = ShadowDialog.getLatestDialog();
            assertEquals((int) (Integer) slot[1], drawableOf(open.getWindow().getDecorView(), R.id.faceImage));
        }

        File blocked = miFit("watch_skin", "");
        FileUtils.deleteDirectory(blocked);
        // A plain file where the watch_skin folder should be makes the copy fail.
        blocked.createNewFile();
        shadowOf(userAdd).receiveResult(pick, Activity.RESULT_OK, picked);
        Dialog choose = ShadowDialog.getLatestDialog();
        choose.findViewById(R.id.clock).performClick();
        assertTrue(toasted(app.getString(R.string.some_error)));
        // The failed copy shows the some_error toast and leaves the chooser as the latest dialog.
        assertEquals(choose, ShadowDialog.getLatestDialog());
    }

    private static int indexOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) return i;
        }
        // -1 when no entry has this name.
        return -1;
    }

    @Test
    public void feedbackShowsTheVersionMailsAndGoesBackUp() throws Exception {
        Activity feedback = launch(new Intent(app, FeedbackActivity.class));
        View page = feedback.getWindow().getDecorView();
        assertNotNull(withText(page, app.getString(R.string.version_label) + " 1.3.7"));

        View contact = withText(page, app.getString(R.string.about_contact_us));
        while (!contact.isClickable()) contact = (View) contact.getParent();
        contact.performClick();
        Intent mail = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail intent carries no address.
        assertEquals("mailto:", mail.getDataString());

        feedback.onBackPressed(); // throws where the manifest names no parent
        // NavUtils reads the parent named in the manifest.
        assertEquals(MainActivity.class.getName(),
                androidx.core.app.NavUtils.getParentActivityIntent(feedback).getComponent().getClassName());
    }
}

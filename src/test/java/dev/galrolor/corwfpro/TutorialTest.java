/*
 * Walks the tutorial activity page by page and checks that finishing, but not skipping, records in
 * storage that it was seen. The permission page shows only while write access is missing.
 */
package dev.galrolor.corwfpro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import dev.galrolor.corwfpro.utils.Tutorial;

import org.junit.Test;

public class TutorialTest extends AppTestBase {

    @Test
    public void walkingToTheEndStoresThatTheTutorialWasSeen() throws Exception {
        Activity tutorial = launch(new Intent(app, Tutorial.class));
        View page = tutorial.getWindow().getDecorView();
        assertNotNull(withText(page, app.getString(R.string.grant_access_title)));
        withText(page, app.getString(R.string.give_tut)).performClick();
        // The grant button asks for read and write storage together, in that order.
        assertArrayEquals(new String[]{READ, WRITE}, shadowOf(tutorial).getLastRequestedPermission().requestedPermissions);

        // The five pages that follow, in the order Next must reach them.
        int[] next = {R.string.language_tittle, R.string.menu_title, R.string.installing_title,
                R.string.replacing_tittle, R.string.open_mifit_tittle};
        for (int title : next) {
            withText(page, app.getString(R.string.next_tut)).performClick();
            assertNotNull(withText(page, app.getString(title)));
        }
        // firstStart stays true until Finish is tapped on the last page.
        assertTrue(storage.get("firstStart", true));
        withText(page, app.getString(R.string.finish_tut)).performClick();
        assertFalse(storage.get("firstStart", true));
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void withWriteAccessThePermissionPageIsLeftOutAndSkipLeaves() throws Exception {
        // Write access alone drops the permission page, so the tutorial opens on the language
        // page.
        shadowOf(app).grantPermissions(WRITE);
        Activity tutorial = launch(new Intent(app, Tutorial.class));
        View page = tutorial.getWindow().getDecorView();
        assertNotNull(withText(page, app.getString(R.string.language_tittle)));
        assertNull(withText(page, app.getString(R.string.grant_access_title)));

        withText(page, app.getString(R.string.cancel_tut)).performClick();
        assertTrue(tutorial.isFinishing());
        // Skipping closes the tutorial without marking it as seen.
        assertTrue(storage.get("firstStart", true));
    }
}

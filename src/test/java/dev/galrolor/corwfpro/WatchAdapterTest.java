/*
 * Checks the actions on a row of the main list: installing a face over one of four stock faces in
 * the MiFit folders, downloading its files only, sharing and copying its id, the NEW label and the
 * language flag. Each test writes faces, launches the main screen and clicks a row's buttons. It
 * then waits for files, toasts, dialogs or started activities. Installed and downloaded files are
 * compared with the text /COR/face1.bin or /COR/face1.gif that the test expects them to hold.
 */
package dev.galrolor.corwfpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class WatchAdapterTest extends AppTestBase {
    /** Each stock face's view in the choose dialog, its picture and the four files it is made of. */
    static final Object[][] SLOTS = {
            {R.id.clock, R.drawable.clock, "clock_new", new String[]{"2006d4df7d424432dc19f113e3d234bb",
                    "8b39921a8d2f1c2fedbd18b2d20b1dbc", "f45b425d95e1d846707f6ba1a17b77a3", "31949fd7a39bf8f0453d8d216ea4a448"}},
            {R.id.clock_series_2, R.drawable.clock_series_2, "clock_series_2_new", new String[]{"441701029eb65b82ceeb0ea6216a555d",
                    "dbbeb6d36d4f7b1205fd24a53c36678a", "d8145e2141ac6a2979b06e7eccf6a45b", "9365410d4330f4681639df1a7b1ae7bd"}},
            {R.id.modern_series_1, R.drawable.modern_series_1, "modern_series_1_new", new String[]{"feaa56d3db1f68eb2d1bde57e8dfba6d",
                    "90763ef4d324bbb9452a60317817a364"}},
            {R.id.modern_series_2, R.drawable.modern_series_2, "modern_series_2_new", new String[]{"60da9d369bfd3a811a00ff4e7189bca6",
                    "5900f856866e7cbd3b5e7b71da4119fb", "49529caa1f3feef170bd9059502d4bb7", "48508aaa0de220901d08a9dc910a99d0"}}};

    /**
     * Reads a whole file as UTF-8 text, enough for the short test files compared here.
     */
    static String content(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Each name of a stock face must be written twice with the same content, both as name.bin:
     * once inside its own folder under watch_skin_local and once directly under watch_skin.
     */
    static void assertInstalled(String[] names, String bin) throws Exception {
        for (String name : names) {
            assertEquals(bin, content(miFit("watch_skin_local/" + name, name + ".bin")));
            assertEquals(bin, content(miFit("watch_skin", name + ".bin")));
        }
    }

    @Test
    public void installingOverAStockFaceCopiesItAndOpensMiFit() throws Exception {
        face(1);
        writeDatabase();
        // MiFit is installed here so that the open button can start it; the next test leaves it
        // out.
        install("com.xiaomi.hm.health");
        Activity main = launchMain();
        String[] clock = (String[]) SLOTS[0][3];

        row(main.findViewById(R.id.watchList), 0).findViewById(R.id.downloadBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.clock).performClick();
        // Waits until the fourth file of the clock slot appears under watch_skin before checking
        // the install.
        waitFor(() -> miFit("watch_skin", clock[3] + ".bin").exists());

        assertInstalled(clock, "/COR/face1.bin");
        // A finished install is expected to leave the face's count at 2 and store its gifUrl under
        // the slot's key, clock_new.
        assertEquals(2, storedFace(id(1)).getInt("count"));
        assertEquals(storedFace(id(1)).getString("gifUrl"), storage.get("clock_new", ""));
        Dialog open = ShadowDialog.getLatestDialog();
        // The follow-up dialog shows the chosen stock face's picture, and its open button starts
        // the MiFit package and closes the dialog.
        assertEquals(R.drawable.clock, drawableOf(open.getWindow().getDecorView(), R.id.faceImage));
        withText(open.getWindow().getDecorView(), app.getString(R.string.open_mifit)).performClick();
        assertEquals("com.xiaomi.hm.health", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
        assertFalse(open.isShowing());

        // Replacing the second file's folder under watch_skin_local with a plain file makes the
        // next install fail; the test expects the some_error toast and a closed dialog.
        File blocked = miFit("watch_skin_local", clock[1]);
        FileUtils.deleteDirectory(blocked);
        blocked.createNewFile();
        row(main.findViewById(R.id.watchList), 0).findViewById(R.id.downloadBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.clock).performClick();
        waitFor(() -> toasted(app.getString(R.string.some_error)));
        assertTrue(toasted(app.getString(R.string.some_error)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void eachStockFaceGetsItsOwnFilesAndPicture() throws Exception {
        face(1);
        writeDatabase();
        Activity main = launchMain();
        for (Object[] slot : SLOTS) {
            String[] names = (String[]) slot[3];
            // Deleting the last file first makes its reappearance mark this round's copy.
            File last = miFit("watch_skin", names[names.length - 1] + ".bin");
            last.delete();
            row(main.findViewById(R.id.watchList), 0).findViewById(R.id.downloadBtn).performClick();
            ShadowDialog.getLatestDialog().findViewById((Integer) slot[0]).performClick();
            waitFor(last::exists);
            // modern_series_1 has only two files, so two names are checked for it and four for the
            // others.
            assertInstalled(names, "/COR/face1.bin");
            Dialog open = ShadowDialog.getLatestDialog();
            assertEquals((int) (Integer) slot[1], drawableOf(open.getWindow().getDecorView(), R.id.faceImage));
            withText(open.getWindow().getDecorView(), app.getString(R.string.open_mifit)).performClick();
            // MiFit is not installed in this test, so open must give the not-installed toast.
            assertTrue(toasted(app.getString(R.string.mifit_is_not_installed)));
        }
    }

    @Test
    public void onlyDownloadSavesTheBinAndGifUnderTheFacesOwnFolder() throws Exception {
        face(1);
        // Face 2's binUrl names a missing file, so its download fails.
        face(2, "binUrl", url("COR%2Fmissing.bin"));
        writeDatabase();
        ListView list = launchMain().findViewById(R.id.watchList);
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/CorFace/" + id(1));

        // Row 1 holds face 1, as the folder and count checks below show, so face 2 is listed
        // first.
        row(list, 1).findViewById(R.id.onlyDownload).performClick();
        row(list, 0);
        waitFor(() -> new File(folder, "face1.gif").exists() && toasted(folder.getPath()));

        assertEquals("/COR/face1.bin", content(new File(folder, "face1.bin")));
        assertEquals("/COR/face1.gif", content(new File(folder, "face1.gif")));
        // Exactly the bin and the gif are saved, nothing else.
        assertEquals(2, folder.list().length);
        assertEquals(2, storedFace(id(1)).getInt("count"));
        assertTrue(toasted(app.getString(R.string.only_download_toast)));

        // Row 0 is face 2, whose missing bin must end in the error toast.
        row(list, 0).findViewById(R.id.onlyDownload).performClick();
        waitFor(() -> toasted(app.getString(R.string.error_label)));
        assertTrue(toasted(app.getString(R.string.error_label)));
        assertEquals(2, storedFace(id(2)).getInt("count"));
    }

    @Test
    public void shareSendsTheIdAndCopyPutsItOnTheClipboard() throws Exception {
        face(1);
        writeDatabase();
        Activity main = launchMain();
        View row = row(main.findViewById(R.id.watchList), 0);

        row.findViewById(R.id.sharedBtn).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the search message, a blank line, then ID: and the face id.
        assertEquals(app.getString(R.string.search_message) + "\n\nID: " + id(1), send.getStringExtra(Intent.EXTRA_TEXT));

        row.findViewById(R.id.copyIdBtn).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard gets only ID: and the id, without the search message.
        assertEquals("ID: " + id(1), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(toasted(app.getString(R.string.id_copy)));
    }

    @Test
    public void newShowsOnlyForFacesNotSeenBefore() throws Exception {
        for (int i = 1; i <= 21; i++) face(i);
        writeDatabase();
        ListView first = launchMain().findViewById(R.id.watchList);
        assertEquals("NEW!", text(row(first, 0), R.id.newLabel));
        assertEquals("NEW!", text(row(first, 1), R.id.newLabel));

        // After a relaunch only the added face 22 keeps NEW!, and faces listed before show an
        // empty label.
        face(22);
        writeDatabase();
        ListView second = launchMain().findViewById(R.id.watchList);
        assertEquals("NEW!", text(row(second, 0), R.id.newLabel));
        assertEquals("", text(row(second, 1), R.id.newLabel));
        assertEquals("", text(row(second, 2), R.id.newLabel));
    }

    @Test
    public void eachLanguageShowsItsFlagAndCombinedOnesFollowTheChosenLanguage() throws Exception {
        String[] codes = {"RU", "EN", "ES", "DE", "IT", "FR", "PT", "PL", "CZ", "RU/EN", "RU/EN/ES"};
        int[] flags = {R.drawable.flag_russia_mini, R.drawable.flag_united_states_mini, R.drawable.flag_spain_mini,
                R.drawable.flag_germany_mini, R.drawable.flag_italy_mini, R.drawable.flag_france_mini,
                R.drawable.flag_portugal_mini, R.drawable.flag_poland_mini, R.drawable.flag_czech_mini,
                R.drawable.flag_united_states_mini, R.drawable.flag_united_states_mini};
        // Face numbers run down from 11, so codes[i] lands on row i; the last argument is true
        // only for the three codes that start with RU.
        for (int i = 0; i < codes.length; i++) face(codes.length - i, "language", codes[i], "ru", codes[i].startsWith("RU"));
        writeDatabase();
        ListView list = launchMain().findViewById(R.id.watchList);
        // Under the default language, the combined codes RU/EN and RU/EN/ES show the US flag, not
        // the Russian one.
        for (int i = 0; i < codes.length; i++) assertEquals(codes[i], flags[i], drawableOf(row(list, i), R.id.langFlag));

        storage.store("language", "ru");
        ListView russian = launchMain().findViewById(R.id.watchList);
        // Choosing ru leaves only the three RU faces, and each then shows the Russian flag.
        assertEquals(3, russian.getAdapter().getCount());
        for (int i = 0; i < 3; i++) assertEquals(R.drawable.flag_russia_mini, drawableOf(row(russian, i), R.id.langFlag));
    }
}

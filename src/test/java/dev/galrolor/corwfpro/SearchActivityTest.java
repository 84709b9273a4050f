/*
 * Pastes clipboard contents on the search screen and checks the message label, the result list and
 * the toasts. The first paste of each test writes two faces and launches the screen; later pastes
 * in the same test reuse that screen, so results replace the earlier ones.
 */
package dev.galrolor.corwfpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import dev.galrolor.corwfpro.ui.SearchActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

public class SearchActivityTest extends AppTestBase {
    /**
     * JUnit makes a new test object for each test, so each test starts with null here and launches
     * its own screen.
     */
    private Activity search;

    private void paste(ClipData clip) throws Exception {
        if (search == null) {
            face(1);
            face(2);
            writeDatabase();
            search = launch(new Intent(app, SearchActivity.class));
        }
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clip == null) clipboard.clearPrimaryClip();
        else clipboard.setPrimaryClip(clip);
        // Clears earlier toasts so that toasted() sees only what this paste shows.
        ShadowToast.reset();
        search.findViewById(R.id.pasteBtn).performClick();
        idle();
    }

    private String message() {
        return text(search.getWindow().getDecorView(), R.id.message);
    }

    @Test
    public void aPastedIdAmongOtherWordsShowsThatFace() throws Exception {
        paste(ClipData.newPlainText("ID", "Look at this face\n\nID: " + id(2) + " thanks"));
        // Only the ID and the 20-character id are kept from the pasted text; the words around it
        // are dropped.
        assertEquals("ID: " + id(2), message());
        assertEquals(Collections.singletonList(id(2)), keys(search.findViewById(R.id.list)));

        paste(ClipData.newPlainText("ID", id(1)));
        assertEquals(Collections.singletonList(id(1)), keys(search.findViewById(R.id.list)));
    }

    @Test
    public void unknownOrMissingIdsResetTheLabelAndToastTwice() throws Exception {
        // The second clip is 20 characters like an id but matches no face; both cases should reset
        // the label and show both toasts.
        for (String clip : Arrays.asList("no id in here", "unknown0000000000000")) {
            paste(ClipData.newPlainText("ID", clip));
            assertEquals(app.getString(R.string.search_label), message());
            assertTrue(toasted(app.getString(R.string.id_not_found_toast)));
            assertTrue(toasted(app.getString(R.string.copy_again_toast)));
        }
        assertEquals(0, ((ListView) search.findViewById(R.id.list)).getAdapter().getCount());
    }

    @Test
    public void anEmptyClipboardOrAClipThatIsNotTextAsksToCopyFirst() throws Exception {
        // null clears the clipboard; the URI clip has no plain text, and both should ask the user
        // to copy first.
        paste(null);
        assertTrue(toasted(app.getString(R.string.dont_copy_toast)));
        paste(ClipData.newRawUri("picture", Uri.parse("content://pictures/1")));
        assertTrue(toasted(app.getString(R.string.dont_copy_toast)));
        assertEquals(app.getString(R.string.search_label), message());
    }
}

/*
 * Stars faces in the main list and checks that favoriteIdMap keeps them in starring order, that
 * the favorites screen shows them with the most recent star first, and that entries whose face is
 * no longer in the collection are removed. A last test drives MapProcessor directly to check that
 * it holds rows back until all of them have arrived and then publishes them in position order.
 */
package dev.galrolor.corwfpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import dev.galrolor.corwfpro.adapters.WatchAdapter;
import dev.galrolor.corwfpro.data.WatchFace;
import dev.galrolor.corwfpro.ui.FavoriteActivity;
import dev.galrolor.corwfpro.utils.MapProcessor;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;

public class FavoriteActivityTest extends AppTestBase {

    @Test
    public void starredFacesListLastStarredFirst() throws Exception {
        for (int i = 1; i <= 3; i++) face(i);
        writeDatabase();
        ListView list = launchMain().findViewById(R.id.watchList);
        // The list is newest first, so row 0 is face 3, row 1 is face 2 and row 2 is face 1; the
        // three clicks star faces 2, 3 and 1 in that order.
        row(list, 1).findViewById(R.id.favoriteBtn).performClick();
        row(list, 0).findViewById(R.id.favoriteBtn).performClick();
        row(list, 2).findViewById(R.id.favoriteBtn).performClick();
        assertEquals(Arrays.asList(id(2), id(3), id(1)), new ArrayList<>(favorites(storage).keySet()));
        // A second click on the same row unstars face 1 and removes it from the map.
        row(list, 2).findViewById(R.id.favoriteBtn).performClick();
        assertEquals(Arrays.asList(id(2), id(3)), new ArrayList<>(favorites(storage).keySet()));

        Activity favorites = launch(new Intent(app, FavoriteActivity.class));
        // The favorites screen reverses the stored order.
        assertEquals(Arrays.asList(id(3), id(2)), keys(favorites.findViewById(R.id.watchList)));
    }

    @Test
    public void aFavoriteWhoseFaceIsGoneIsDroppedAndNoneToasts() throws Exception {
        face(1);
        writeDatabase();
        LinkedHashMap<String, String> stored = new LinkedHashMap<>();
        stored.put(id(1), id(1));
        stored.put(id(9), id(9));
        stored.put(id(8), id(8));
        // Faces 8 and 9 are not in the collection written above.
        storage.store("favoriteIdMap", stored);

        Activity favorites = launch(new Intent(app, FavoriteActivity.class));
        assertEquals(Collections.singleton(id(1)), favorites(storage).keySet());
        // After dropping the dead ids, the screen finishes and starts itself once; the second poll
        // returning null shows that it starts nothing else.
        assertTrue(favorites.isFinishing());
        assertEquals(FavoriteActivity.class.getName(),
                shadowOf(favorites).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, shadowOf(favorites).getNextStartedActivity());

        storage.store("favoriteIdMap", new LinkedHashMap<>());
        launch(new Intent(app, FavoriteActivity.class));
        // With nothing starred, the screen shows the do_not_favorite toast.
        assertTrue(toasted(app.getString(R.string.do_not_favorite)));
    }

    @Test
    public void mapProcessorPublishesInPositionOrderOnceAllHaveArrived() throws Exception {
        writeDatabase();
        LinkedHashMap<String, WatchFace> shown = new LinkedHashMap<>();
        // 3 is the number of rows expected; rows are added out of order, and shown stays empty
        // until the third arrives.
        MapProcessor processor = new MapProcessor(shown, 3, new WatchAdapter(app, shown, false), null);
        processor.add(2, "c", new WatchFace());
        processor.add(0, "a", new WatchFace());
        assertTrue(shown.isEmpty());
        processor.add(1, "b", new WatchFace());
        assertEquals(Arrays.asList("a", "b", "c"), new ArrayList<>(shown.keySet()));
    }
}

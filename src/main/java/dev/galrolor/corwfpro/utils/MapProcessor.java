/*
 * Gathers watch faces that may arrive in any order, each tagged with its list position. Once
 * listSize distinct positions have been added, it copies them in ascending position order into the
 * shared LinkedHashMap, refreshes the adapter and hides the loading dialog.
 */
package dev.galrolor.corwfpro.utils;

import android.util.Log;
import android.util.Pair;

import com.github.loadingview.LoadingDialog;

import dev.galrolor.corwfpro.adapters.WatchAdapter;
import dev.galrolor.corwfpro.data.WatchFace;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class MapProcessor {
    private LinkedHashMap<String, WatchFace> watchFaceLinkedMap;
    /**
     * A TreeMap keeps its keys sorted, so the loop in add walks positions from low to high and the
     * LinkedHashMap receives entries in list order.
     */
    private Map<Integer, Pair<String, WatchFace>> map;
    private int listSize;
    private WatchAdapter watchAdapter;
    private LoadingDialog dialog;

    public MapProcessor(LinkedHashMap<String, WatchFace> watchFaceLinkedMap, int listSize, WatchAdapter watchAdapter, LoadingDialog dialog) {
        this.watchFaceLinkedMap = watchFaceLinkedMap;
        this.listSize = listSize;
        this.map = new TreeMap<Integer, Pair<String, WatchFace>>();
        this.watchAdapter = watchAdapter;
        this.dialog = dialog;
    }

    public void add(int position, String id, WatchFace watchFace) {
        // Reusing a position replaces the earlier pair without growing the map, so with listSize 3
        // the calls for positions 0, 1, 1 and 2 complete only on the fourth call.
        this.map.put(position, new Pair<String, WatchFace>(id, watchFace));
        // The test is for equality, so the results are published once, and with listSize 0 they
        // are never published.
        if (map.size() == listSize) {
            for (Map.Entry<Integer, Pair<String, WatchFace>> entry : map.entrySet()) {
                Pair<String, WatchFace> p = entry.getValue();
                watchFaceLinkedMap.put(p.first, p.second);
            }
            watchAdapter.notifyDataSetChanged();
            // An IllegalArgumentException from hide is logged and not rethrown, so the data update
            // above still stands.
            try {
                if (dialog!=null){
                    dialog.hide();
                }

            } catch (IllegalArgumentException e) {
                Log.e(Constants.TAG, "MapProcessor: IllegalArgumentException");
            }
        }
    }
}

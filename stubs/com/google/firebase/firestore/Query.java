/*
 * Part of the Firestore stand-in (see FirebaseFirestore): a query over one collection. Every
 * whereEqualTo must hold (a document without the field does not match); orderBy sorts on its
 * field, leaving out documents that lack it, with the id breaking ties; startAfter continues
 * after the given document in that order; limit cuts. Each call gives a new query.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore db;
    final String collection;
    private final List<Object[]> filters = new ArrayList<>();
    private String orderField;
    private Direction direction = Direction.ASCENDING;
    private DocumentSnapshot cursor;
    private long limit = -1;

    Query(FirebaseFirestore db, String collection) {
        this.db = db;
        this.collection = collection;
    }

    private Query copy() {
        Query query = new Query(db, collection);
        query.filters.addAll(filters);
        query.orderField = orderField;
        query.direction = direction;
        query.cursor = cursor;
        query.limit = limit;
        return query;
    }

    public Query whereEqualTo(String field, Object value) {
        Query query = copy();
        query.filters.add(new Object[]{field, value});
        return query;
    }

    public Query orderBy(String field, Direction direction) {
        Query query = copy();
        query.orderField = field;
        query.direction = direction;
        return query;
    }

    public Query limit(long limit) {
        Query query = copy();
        query.limit = limit;
        return query;
    }

    public Query startAfter(DocumentSnapshot document) {
        Query query = copy();
        query.cursor = document;
        return query;
    }

    public Task<QuerySnapshot> get() {
        return FirebaseFirestore.answer(() -> new QuerySnapshot(run(), new ArrayList<>()));
    }

    /** Sends a MODIFIED change for each update of a document that this query holds, until removed. */
    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return db.listen(this, listener);
    }

    /** The documents that this query gives now, in its order. */
    List<DocumentSnapshot> run() {
        List<DocumentSnapshot> matches = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> document : db.documents(collection).entrySet()) {
            Map<String, Object> fields = document.getValue();
            boolean holds = orderField == null || fields.containsKey(orderField);
            for (Object[] filter : filters) {
                holds &= fields.containsKey((String) filter[0])
                        && Objects.equals(fields.get((String) filter[0]), filter[1]);
            }
            if (holds) matches.add(new DocumentSnapshot(document.getKey(), fields));
        }
        Comparator<DocumentSnapshot> order = (a, b) -> {
            int byField = orderField == null ? 0 : compare(a.getData().get(orderField), b.getData().get(orderField));
            int result = byField != 0 ? byField : a.getId().compareTo(b.getId());
            return direction == Direction.DESCENDING ? -result : result;
        };
        matches.sort(order);
        List<DocumentSnapshot> page = new ArrayList<>();
        for (DocumentSnapshot match : matches) {
            if (cursor != null && order.compare(match, cursor) <= 0) continue;
            if (limit >= 0 && page.size() >= limit) break;
            page.add(match);
        }
        return page;
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable<Object>) a).compareTo(b);
    }
}

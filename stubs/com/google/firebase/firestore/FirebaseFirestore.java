/*
 * Stand-in for Cloud Firestore (client and server in one process), written for this app: no
 * registry here serves the client and its server can't be had. It keeps the documents in memory,
 * loaded from the JSON data file that the system property "firestore.data" names
 * ({"collection": {"id": {fields}}}), and writes each update back to that file.
 */
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    private final File file;
    private final JSONObject data;
    private final List<Query> listenedQueries = new ArrayList<>();
    private final List<EventListener<QuerySnapshot>> listeners = new ArrayList<>();

    private FirebaseFirestore(File file) throws IOException, JSONException {
        this.file = file;
        data = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /** The database of the data file that "firestore.data" names now; another file is loaded anew. */
    public static synchronized FirebaseFirestore getInstance() {
        File file = new File(System.getProperty("firestore.data", "firestore.json"));
        if (instance == null || !instance.file.equals(file)) {
            try {
                instance = new FirebaseFirestore(file);
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("Cannot load the database " + file, e);
            }
        }
        return instance;
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(this, name);
    }

    /** The documents of a collection, by id, each a map of its fields. */
    synchronized Map<String, Map<String, Object>> documents(String collection) {
        Map<String, Map<String, Object>> documents = new LinkedHashMap<>();
        JSONObject stored = data.optJSONObject(collection);
        if (stored == null) return documents;
        for (Iterator<String> ids = stored.keys(); ids.hasNext(); ) {
            String id = ids.next();
            documents.put(id, fields(stored.optJSONObject(id)));
        }
        return documents;
    }

    private static Map<String, Object> fields(JSONObject document) {
        Map<String, Object> fields = new LinkedHashMap<>();
        for (Iterator<String> names = document.keys(); names.hasNext(); ) {
            String name = names.next();
            fields.put(name, document.opt(name));
        }
        return fields;
    }

    /** Sets one field of an existing document, saves the file and tells the listeners. */
    synchronized void update(String collection, String id, String field, Object value)
            throws FirebaseFirestoreException, IOException, JSONException {
        JSONObject stored = data.optJSONObject(collection);
        JSONObject document = stored == null ? null : stored.optJSONObject(id);
        if (document == null) {
            throw new FirebaseFirestoreException("No document to update: " + collection + "/" + id);
        }
        if (value instanceof FieldValue) {
            Object current = document.opt(field);
            long base = current instanceof Number ? ((Number) current).longValue() : 0;
            value = base + ((FieldValue) value).increment;
        }
        document.put(field, value);
        Files.write(file.toPath(), data.toString(2).getBytes(StandardCharsets.UTF_8));
        DocumentSnapshot changed = new DocumentSnapshot(id, fields(document));
        for (int i = 0; i < listeners.size(); i++) {
            Query query = listenedQueries.get(i);
            for (DocumentSnapshot held : query.run()) {
                if (held.getId().equals(id)) {
                    EventListener<QuerySnapshot> listener = listeners.get(i);
                    List<DocumentChange> changes = new ArrayList<>();
                    changes.add(new DocumentChange(DocumentChange.Type.MODIFIED, changed));
                    QuerySnapshot snapshot = new QuerySnapshot(query.run(), changes);
                    onMainThread(() -> listener.onEvent(snapshot, null));
                }
            }
        }
    }

    synchronized ListenerRegistration listen(Query query, EventListener<QuerySnapshot> listener) {
        listenedQueries.add(query);
        listeners.add(listener);
        return () -> {
            synchronized (this) {
                int i = listeners.indexOf(listener);
                if (i >= 0) {
                    listenedQueries.remove(i);
                    listeners.remove(i);
                }
            }
        };
    }

    /** A task that the work completes later on the main thread, as an answer from the server. */
    static <T> Task<T> answer(Callable<T> work) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        onMainThread(() -> {
            try {
                source.setResult(work.call());
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    private static void onMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}

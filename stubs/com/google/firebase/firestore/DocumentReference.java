/* Part of the Firestore stand-in (see FirebaseFirestore): one document by its id. */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

public class DocumentReference {
    private final FirebaseFirestore db;
    private final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore db, String collection, String id) {
        this.db = db;
        this.collection = collection;
        this.id = id;
    }

    /** The snapshot of an unknown id does not exist. */
    public Task<DocumentSnapshot> get() {
        return FirebaseFirestore.answer(() -> new DocumentSnapshot(id, db.documents(collection).get(id)));
    }

    /** Fails for an unknown id; a FieldValue.increment adds to the stored number. */
    public Task<Void> update(String field, Object value) {
        return FirebaseFirestore.answer(() -> {
            db.update(collection, id, field, value);
            return null;
        });
    }
}

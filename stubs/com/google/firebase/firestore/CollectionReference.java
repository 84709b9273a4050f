/* Part of the Firestore stand-in (see FirebaseFirestore): a collection, the query of all its documents. */
package com.google.firebase.firestore;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore db, String collection) {
        super(db, collection);
    }

    public DocumentReference document(String id) {
        return new DocumentReference(db, collection, id);
    }
}

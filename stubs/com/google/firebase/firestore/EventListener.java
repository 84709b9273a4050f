/* Part of the Firestore stand-in (see FirebaseFirestore): what a snapshot listener is called with. */
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}

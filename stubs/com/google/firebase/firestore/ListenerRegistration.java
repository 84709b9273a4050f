/* Part of the Firestore stand-in (see FirebaseFirestore): what stops a snapshot listener. */
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}

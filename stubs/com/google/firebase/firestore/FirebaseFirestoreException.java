/* Part of the Firestore stand-in (see FirebaseFirestore): a failed database operation. */
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
    public FirebaseFirestoreException(String message) {
        super(message);
    }
}

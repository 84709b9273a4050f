/* Part of the Firestore stand-in (see FirebaseFirestore): a number to add to a stored field. */
package com.google.firebase.firestore;

public class FieldValue {
    final long increment;

    private FieldValue(long increment) {
        this.increment = increment;
    }

    public static FieldValue increment(long n) {
        return new FieldValue(n);
    }
}

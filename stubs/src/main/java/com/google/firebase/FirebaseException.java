// Stand-in for com.google.firebase.FirebaseException (firebase-common 16.x, not served).
package com.google.firebase;

public class FirebaseException extends Exception {

    public FirebaseException(String detailMessage) {
        super(detailMessage);
    }
}

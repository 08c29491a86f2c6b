// Stand-in for com.google.firebase.auth.FirebaseAuthException (firebase-auth, not served).
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthException extends FirebaseException {

    /**
     * errorCode is the service's code ("ERROR_WRONG_PASSWORD", ...); nothing here reads it back.
     */
    public FirebaseAuthException(String errorCode, String detailMessage) {
        super(detailMessage);
    }
}

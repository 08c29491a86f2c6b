// Stand-in for ML Kit's FirebaseMLException (firebase-ml-common, not served).
package com.google.firebase.ml.common;

import com.google.firebase.FirebaseException;

public class FirebaseMLException extends FirebaseException {
    public FirebaseMLException(String message) {
        super(message);
    }
}

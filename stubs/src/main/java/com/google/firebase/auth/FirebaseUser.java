// Stand-in for com.google.firebase.auth.FirebaseUser (firebase-auth, not served): an account kept
// by the FirebaseAuth stand-in. Its ID token is "standin.<base64url(email)>.<uid>", the form the
// web-service stand-in reads (no secret, no expiry).
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;

public class FirebaseUser {

    private final FirebaseAuth auth;
    final String key;
    private final String uid;
    private final String email;

    FirebaseUser(FirebaseAuth auth, String key, String uid, String email) {
        this.auth = auth;
        this.key = key;
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Tokens are made on the device, so a forced refresh gives the same token.
     */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        byte[] mail = (email == null ? "" : email).getBytes(StandardCharsets.UTF_8);
        String encoded = Base64.encodeToString(mail, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        return Tasks.forResult(new GetTokenResult("standin." + encoded + "." + uid));
    }

    public Task<Void> reauthenticate(AuthCredential credential) {
        return auth.reauthenticate(this, credential);
    }

    public Task<Void> updatePassword(String password) {
        return auth.updatePassword(this, password);
    }
}

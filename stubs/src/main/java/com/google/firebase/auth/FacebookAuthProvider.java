// Stand-in for com.google.firebase.auth.FacebookAuthProvider (firebase-auth, not served).
package com.google.firebase.auth;

public class FacebookAuthProvider {

    public static final String PROVIDER_ID = "facebook.com";

    /**
     * The stand-in cannot ask Facebook who owns the token, so the token itself names the account.
     */
    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential(PROVIDER_ID, accessToken, null);
    }
}

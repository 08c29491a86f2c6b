// Stand-in for com.google.firebase.auth.AuthCredential (firebase-auth, not served): a sign-in
// method's provider with the identifier and secret it carries.
package com.google.firebase.auth;

public class AuthCredential {

    final String provider;
    final String identifier;
    final String secret;

    AuthCredential(String provider, String identifier, String secret) {
        this.provider = provider;
        this.identifier = identifier;
        this.secret = secret;
    }
}

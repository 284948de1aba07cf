// Stand-in for Firebase Authentication (not the real library): makes credentials from Google sign-in.
package com.google.firebase.auth;

public class GoogleAuthProvider {

    /** Only the ID token is used; the access token is ignored. */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}

// Stand-in for Firebase Authentication (not the real library): a credential to sign in with,
// here the Google ID token GoogleAuthProvider wraps.
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}

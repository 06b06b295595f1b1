package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication, which is not rebuilt here: the token that a provider handed back.
 */
public class AuthCredential {

    private final String token;

    AuthCredential(String token) {
        this.token = token;
    }

    String getToken() {
        return token;
    }
}

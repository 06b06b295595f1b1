package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication, which is not rebuilt here.
 */
public class FacebookAuthProvider {

    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential(accessToken);
    }
}

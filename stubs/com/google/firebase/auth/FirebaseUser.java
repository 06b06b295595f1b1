package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication, which is not rebuilt here.
 */
public class FirebaseUser {

    private final String email;

    FirebaseUser(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public String getUid() {
        return Integer.toHexString(email.hashCode());
    }
}

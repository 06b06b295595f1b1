package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google Play services, which is not rebuilt here: the account's ID token is its e-mail address.
 */
public class GoogleSignInAccount {

    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getId() {
        return email;
    }

    public String getIdToken() {
        return email;
    }
}

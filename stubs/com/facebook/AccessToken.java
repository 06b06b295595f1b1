package com.facebook;

/**
 * Stand-in for the Facebook SDK, which is not rebuilt here: the token that the login screen hands back.
 */
public class AccessToken {

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}

package com.facebook.login;

/**
 * Stand-in for the Facebook SDK, which is not rebuilt here: there is no Facebook session to close.
 */
public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
    }
}

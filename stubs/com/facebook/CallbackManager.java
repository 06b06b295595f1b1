package com.facebook;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

/**
 * Stand-in for the Facebook SDK, which is not rebuilt here: hands the login screen's result to the callback that LoginButton registered. The result
 * Intent carries the account under AccountManager.KEY_ACCOUNT_NAME, which becomes the token.
 */
public class CallbackManager {

    public static final int REQUEST_CODE_LOGIN = 64206;

    private FacebookCallback<LoginResult> callback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void registerCallback(FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_LOGIN || callback == null) return false;
        String cuenta = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (resultCode == Activity.RESULT_OK && cuenta != null) {
            callback.onSuccess(new LoginResult(new AccessToken(cuenta)));
        } else {
            callback.onError(new FacebookException("login failed"));
        }
        return true;
    }
}

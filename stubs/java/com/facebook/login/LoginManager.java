// Stand-in for Facebook SDK LoginManager: signs in ONE local account without any network or UI.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {

    private static final String TAG = "LoginManager";

    public static final String LOCAL_USER_ID = "1000000000000001";
    public static final String LOCAL_USER_NAME = "Local User";

    private static final LoginManager instance = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /** Signs in on the next turn of the main looper, so a callback registered right after this call gets the answer. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Log.d(TAG, "logInWithReadPermissions " + permissions);
        new Handler(Looper.getMainLooper()).post(() -> {
            AccessToken accessToken = new AccessToken("local-token-" + LOCAL_USER_ID, LOCAL_USER_ID);
            AccessToken.setCurrentAccessToken(accessToken);
            Log.d(TAG, "signed in " + accessToken);
            if (callback != null) {
                callback.onSuccess(new LoginResult(accessToken));
            }
        });
    }

    public void logOut() {
        Log.d(TAG, "logOut");
        AccessToken.setCurrentAccessToken(null);
    }
}

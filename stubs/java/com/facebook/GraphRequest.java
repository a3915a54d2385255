// Stand-in for Facebook SDK GraphRequest: the "me" request answers with the local account's id and name.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    private static final String TAG = "GraphRequest";

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Makes no network call and ignores the requested fields: a fixed id and name answer, where
     * the real request queries the Graph API.
     */
    public void executeAsync() {
        Log.d(TAG, "me request for " + accessToken + " fields " + parameters.getString("fields"));
        final JSONObject object = new JSONObject();
        try {
            object.put("id", accessToken.getUserId());
            object.put("name", LoginManager.LOCAL_USER_NAME);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(object, new GraphResponse(object)));
    }

    public interface GraphJSONObjectCallback {

        void onCompleted(JSONObject object, GraphResponse response);
    }
}

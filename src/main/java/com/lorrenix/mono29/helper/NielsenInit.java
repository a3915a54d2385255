/*
 * Builds a JSON configuration for the Nielsen AppSdk, constructs the SDK with the caller's context
 * and notifier, keeps the instance in a field and returns it.
 */
package com.lorrenix.mono29.helper;

import android.content.Context;

import com.nielsen.app.sdk.AppSdk;
import com.nielsen.app.sdk.IAppNotifier;

import org.json.JSONException;
import org.json.JSONObject;

public class NielsenInit {

    // Nielsen Variables..
    private AppSdk mAppSdk = null;

    public NielsenInit() {
    }

    public AppSdk initAppSdk(Context context, IAppNotifier iAppNotifier) {

        try {
            JSONObject config = new JSONObject();
            config.put("appid", "YOUR_NIELSEN_APP_ID")
                    .put("appversion", "1.0")
                    .put("sfcode", "dcr")
                    .put("nol_devDebug", "DEBUG");


            mAppSdk = new AppSdk(context, config, iAppNotifier);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If building the config throws, the previous instance is returned instead, which is null
        // on the first call.
        return mAppSdk;
    }


}

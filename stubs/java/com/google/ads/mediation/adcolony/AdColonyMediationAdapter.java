// Stand-in for the AdColony mediation adapter for Google Mobile Ads: shared app options and version strings.
package com.google.ads.mediation.adcolony;

import android.util.Log;

import com.adcolony.sdk.AdColonyAppOptions;

public class AdColonyMediationAdapter {

    private static final String TAG = "AdColonyMediationAdapter";

    private static final String VERSION = "0.0.0";

    private static final AdColonyAppOptions appOptions = new AdColonyAppOptions();

    public static AdColonyAppOptions getAppOptions() {
        return appOptions;
    }

    public String getVersionInfo() {
        Log.d(TAG, "getVersionInfo " + VERSION);
        return VERSION;
    }

    public String getSDKVersionInfo() {
        Log.d(TAG, "getSDKVersionInfo " + VERSION);
        return VERSION;
    }
}

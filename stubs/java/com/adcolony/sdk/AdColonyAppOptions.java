// Stand-in for AdColony AdColonyAppOptions: logs the privacy settings it is given.
package com.adcolony.sdk;

import android.util.Log;

public class AdColonyAppOptions {

    private static final String TAG = "AdColonyAppOptions";

    /**
     * Only logged here; the real options object keeps the value.
     */
    public AdColonyAppOptions setPrivacyFrameworkRequired(String framework, boolean required) {
        Log.d(TAG, "setPrivacyFrameworkRequired " + framework + " " + required);
        return this;
    }

    public AdColonyAppOptions setPrivacyConsentString(String framework, String consentString) {
        Log.d(TAG, "setPrivacyConsentString " + framework + " " + consentString);
        return this;
    }
}

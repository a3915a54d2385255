// Stand-in for AdColony AdColonyAppOptions: keeps the privacy settings it is given.
package com.adcolony.sdk;

import android.os.Bundle;
import android.util.Log;

public class AdColonyAppOptions {

    private static final String TAG = "AdColonyAppOptions";

    private final Bundle options = new Bundle();

    public AdColonyAppOptions setPrivacyFrameworkRequired(String framework, boolean required) {
        Log.d(TAG, "setPrivacyFrameworkRequired " + framework + " " + required);
        options.putBoolean(framework + "_required", required);
        return this;
    }

    public AdColonyAppOptions setPrivacyConsentString(String framework, String consentString) {
        Log.d(TAG, "setPrivacyConsentString " + framework + " " + consentString);
        options.putString(framework + "_consent_string", consentString);
        return this;
    }
}

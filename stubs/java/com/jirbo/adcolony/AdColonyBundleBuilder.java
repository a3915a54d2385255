// Stand-in for AdColony AdColonyBundleBuilder: builds the network extras bundle from the popup settings.
package com.jirbo.adcolony;

import android.os.Bundle;
import android.util.Log;

public final class AdColonyBundleBuilder {

    private static final String TAG = "AdColonyBundleBuilder";

    private static boolean showPrePopup;
    private static boolean showPostPopup;

    private AdColonyBundleBuilder() {
    }

    public static void setShowPrePopup(boolean show) {
        Log.d(TAG, "setShowPrePopup " + show);
        showPrePopup = show;
    }

    public static void setShowPostPopup(boolean show) {
        Log.d(TAG, "setShowPostPopup " + show);
        showPostPopup = show;
    }

    public static Bundle build() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_pre_popup", showPrePopup);
        bundle.putBoolean("show_post_popup", showPostPopup);
        return bundle;
    }
}

// Stand-in for Google Mobile Ads AdRequest: logs the network extras bundles it is built with.
package com.google.android.gms.ads;

import android.os.Bundle;
import android.util.Log;

public class AdRequest {

    private static final String TAG = "AdRequest";

    public static class Builder {

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            Log.d(TAG, "addNetworkExtrasBundle " + adapterClass.getName() + " " + extras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

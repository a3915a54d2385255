// Stand-in for Google Mobile Ads AdRequest: holds the network extras bundles it was built with.
package com.google.android.gms.ads;

import android.os.Bundle;
import android.util.Log;

public class AdRequest {

    private static final String TAG = "AdRequest";

    private final Bundle networkExtras;

    protected AdRequest(Bundle networkExtras) {
        this.networkExtras = networkExtras;
    }

    public static class Builder {

        private final Bundle networkExtras = new Bundle();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            Log.d(TAG, "addNetworkExtrasBundle " + adapterClass.getName() + " " + extras);
            networkExtras.putBundle(adapterClass.getName(), extras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(networkExtras);
        }
    }
}

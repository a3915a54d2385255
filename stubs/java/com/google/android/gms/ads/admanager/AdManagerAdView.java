// Stand-in for Google Ad Manager AdManagerAdView: a blank banner placeholder usable in an XML layout.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;

import java.util.Arrays;

public class AdManagerAdView extends FrameLayout {

    private static final String TAG = "AdManagerAdView";

    public AdManagerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSizes(AdSize... adSizes) {
        Log.d(TAG, "setAdSizes " + Arrays.toString(adSizes));
    }

    public void loadAd(AdManagerAdRequest adRequest) {
        Log.d(TAG, "loadAd");
    }
}

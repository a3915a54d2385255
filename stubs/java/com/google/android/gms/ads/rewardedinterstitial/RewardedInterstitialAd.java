// Stand-in for Google Mobile Ads RewardedInterstitialAd: every load answers with a blank placeholder ad.
package com.google.android.gms.ads.rewardedinterstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public class RewardedInterstitialAd {

    private static final String TAG = "RewardedInterstitialAd";

    private RewardedInterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest,
            final RewardedInterstitialAdLoadCallback loadCallback) {
        Log.d(TAG, "load " + adUnitId);
        // Never fails here; the real load can report onAdFailedToLoad.
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new RewardedInterstitialAd()));
    }
}

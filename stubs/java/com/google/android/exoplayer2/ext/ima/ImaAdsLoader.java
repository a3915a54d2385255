// Stand-in for the ExoPlayer IMA extension's ImaAdsLoader: inserts no ads, so the content plays.
package com.google.android.exoplayer2.ext.ima;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ads.AdPlaybackState;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.ui.AdViewProvider;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.util.Arrays;

public final class ImaAdsLoader implements AdsLoader {

    private static final String TAG = "ImaAdsLoader";

    private final Uri adTagUri;

    public ImaAdsLoader(Context context, Uri adTagUri) {
        this.adTagUri = adTagUri;
        Log.d(TAG, "new ImaAdsLoader " + adTagUri);
    }

    @Override
    public void setPlayer(Player player) {
        Log.d(TAG, "setPlayer " + player);
    }

    @Override
    public void release() {
        Log.d(TAG, "release");
    }

    @Override
    public void setSupportedContentTypes(int... contentTypes) {
        Log.d(TAG, "setSupportedContentTypes " + Arrays.toString(contentTypes));
    }

    @Override
    public void start(AdsMediaSource adsMediaSource, DataSpec adTagDataSpec, Object adsId,
            AdViewProvider adViewProvider, EventListener eventListener) {
        Log.d(TAG, "start " + adTagUri + ": no ad groups");
        // Reports an empty ad playback state at once, so no ads are inserted; the real loader
        // requests the ad tag and fills in ad groups from its response.
        eventListener.onAdPlaybackState(new AdPlaybackState(adsId));
    }

    @Override
    public void stop(AdsMediaSource adsMediaSource, EventListener eventListener) {
        Log.d(TAG, "stop");
    }

    @Override
    public void handlePrepareComplete(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup) {
        Log.d(TAG, "handlePrepareComplete " + adGroupIndex + "/" + adIndexInAdGroup);
    }

    @Override
    public void handlePrepareError(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup,
            IOException exception) {
        Log.d(TAG, "handlePrepareError " + adGroupIndex + "/" + adIndexInAdGroup, exception);
    }
}

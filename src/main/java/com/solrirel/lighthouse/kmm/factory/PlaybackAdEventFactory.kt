/*
 * Builds ad playback events by combining a snapshot of the player's current state from
 * IPlayerDataSource with optional ad metadata and the ad identifiers held in a shared Store. Every
 * public method picks an event type and goes through createPlaybackAdEvent. Several also change
 * the store's identifiers, so call order matters: a request sets a new adRequestId and clears
 * adPlayId, a load sets a new adPlayId, and complete, skipped, error and all-complete clear
 * identifiers. When the store is null, no identifiers are kept and every event carries null for
 * them.
 */
package com.solrirel.lighthouse.kmm.factory

import identifier.AdIdentifier
import com.solrirel.lighthouse.kmm.Store
import com.solrirel.lighthouse.kmm.constant.PlaybackAdEventTypes
import com.solrirel.lighthouse.kmm.interfaces.IPlayerDataSource
import com.solrirel.lighthouse.kmm.model.AdMetaData
import com.solrirel.lighthouse.kmm.model.PlaybackAdEvent

class PlaybackAdEventFactory(private val playerDataSource: IPlayerDataSource, private val store: Store?) {
    private fun createPlaybackAdEvent(
        type: PlaybackAdEventTypes,
        adMetaData: AdMetaData?
    ): PlaybackAdEvent {
        // lastSeekTime and lastSeekTimeMs both carry the last seek time, or 0 when there is no
        // store or nothing is recorded.
        val lastSeekTime = this.store?.lastSeekTime ?: 0L
        // The playhead in milliseconds is only given for non-live media, so 12 seconds gives
        // 12000; for live streams it is null.
        val currentTimeMs = if (!playerDataSource.isLive()) {
            playerDataSource.currentTime()?.times(1000L)
        } else {
            null
        }
        // bufferHealthMs is null whenever buffer health is unknown, e.g. 2 seconds of buffer gives
        // 2000.
        val bufferLengthMs = if (playerDataSource.bufferHealth() != null) {
            playerDataSource.bufferHealth()?.times(1000)
        } else {
            null
        }

        // The ad type kept in the store takes precedence over the one from the ad metadata
        val adType =
            this.store?.adType?.name ?: adMetaData?.adMetaDataAdType?.name

        // adRequestId and adPlayId are read from the store at this moment, so whether a caller
        // changes the store before or after this call decides which identifiers the event carries.
        return PlaybackAdEvent(
            type = type,
            playheadPosition = playerDataSource.currentTime(),
            playheadPositionMs = currentTimeMs,
            playbackResolution = playerDataSource.playbackResolution(),
            playbackResolutionMode = playerDataSource.playbackResolutionMode(),
            bandwidthEstimate = playerDataSource.playbackBandwidthEstimate(),
            bufferHealth = playerDataSource.bufferHealth(),
            bufferHealthMs = bufferLengthMs,
            lastSeekTime = lastSeekTime,
            lastSeekTimeMs = lastSeekTime,
            adId = adMetaData?.adId,
            adSystem = adMetaData?.adSystem,
            adAdvertiserName = adMetaData?.adAdvertiserName,
            adCreativeAdId = adMetaData?.adCreativeAdId,
            adCreativeId = adMetaData?.adCreativeId,
            adTitle = adMetaData?.adTitle,
            adIsLinear = adMetaData?.adIsLinear,
            adMediaUrl = adMetaData?.adMediaUrl,
            adType = adType,
            adRequestId = this.store?.adRequestId,
            adPlayId = this.store?.adPlayId
        )
    }

    /**
     * adPlayId is cleared before the event is built, so the all-complete event carries no play id
     * but still carries the request id, which is cleared only after the event exists.
     */
    fun createPlaybackAdAllCompleteEvent(): PlaybackAdEvent {
        if (store != null) {
            store.adPlayId = null
        }

        val playbackAdEvent = createPlaybackAdEvent(
            PlaybackAdEventTypes.PLAYBACK_ALL_COMPLETE,
            null
        )

        if (store != null) {
            store.adRequestId = null
        }

        return playbackAdEvent
    }

    fun createPlaybackAdClickEvent(adMetaData: AdMetaData?): PlaybackAdEvent {
        return createPlaybackAdEvent(PlaybackAdEventTypes.PLAYBACK_AD_CLICK, adMetaData)
    }

    /**
     * The event is built before adPlayId is cleared, so it still carries the play id of the ad
     * that finished.
     */
    fun createPlaybackAdCompleteEvent(adMetaData: AdMetaData?): PlaybackAdEvent {
        val event = createPlaybackAdEvent(PlaybackAdEventTypes.PLAYBACK_AD_COMPLETE, adMetaData)
        if (store != null) {
            store.adPlayId = null
        }

        return event
    }

    /**
     * The code is sent as a string and stays null when no code is given; both identifiers are
     * cleared only after the event is built, so the error event still carries them.
     */
    fun createPlaybackAdErrorEvent(
        code: Int?,
        message: String?,
        adMetaData: AdMetaData?
    ): PlaybackAdEvent {
        val event = createPlaybackAdEvent(PlaybackAdEventTypes.PLAYBACK_AD_ERROR, adMetaData)
        event.errorMessage = message
        event.errorCode = code?.toString()

        if (store != null) {
            store.adRequestId = null
            store.adPlayId = null
        }

        return event
    }

    fun createPlaybackAdFirstQuartileEvent(adMetaData: AdMetaData?): PlaybackAdEvent {
        return createPlaybackAdEvent(PlaybackAdEventTypes.PLAYBACK_AD_FIRST_QUARTILE, adMetaData)
    }

    fun createPlaybackAdImpressionEvent(adMetaData: AdMetaData?): PlaybackAdEvent {
        return createPlaybackAdEvent(PlaybackAdEventTypes.PLAYBACK_AD_IMPRESSION, adMetaData)
    }

    /**
     * A fresh play id is set before the event is built, so this load event and every later event
     * share it until complete, skipped, error or all-complete clears it.
     */
    fun createPlaybackAdLoadEvent(adMetaData: AdMetaData?): PlaybackAdEvent {
        if (store != null) {
            store.adPlayId = AdIdentifier()
        }

        return createPlaybackAdEvent(PlaybackAdEventTypes.PLAYBACK_AD_LOAD, adMetaData)
    }

    fun createPlaybackAdMidPointEvent(adMetaData: AdMetaData?): PlaybackAdEvent {
        return createPlaybackAdEvent(PlaybackAdEventTypes.PLAYBACK_AD_MID_POINT, adMetaData)
    }

    /**
     * The new request id is set and any old play id is cleared before the event is built, so the
     * request event carries the new request id and no play id.
     */
    fun createPlaybackAdRequestEvent(): PlaybackAdEvent {
         if (store != null) {
            store.adRequestId = AdIdentifier()
            store.adPlayId = null
        }
        
        return createPlaybackAdEvent(
            PlaybackAdEventTypes.PLAYBACK_AD_REQUEST,
            null
        )
    }

    /**
     * As with complete, the skipped event keeps the current play id, which is cleared afterwards.
     */
    fun createPlaybackAdSkippedEvent(adMetaData: AdMetaData?): PlaybackAdEvent {
        val event = createPlaybackAdEvent(PlaybackAdEventTypes.PLAYBACK_AD_SKIPPED, adMetaData)
        if (store != null) {
            store.adPlayId = null
        }

        return event
    }

    fun createPlaybackAdStartEvent(adMetaData: AdMetaData?): PlaybackAdEvent {
        return createPlaybackAdEvent(PlaybackAdEventTypes.PLAYBACK_AD_START, adMetaData)
    }

    fun createPlaybackAdThirdQuartileEvent(adMetaData: AdMetaData?): PlaybackAdEvent {
        return createPlaybackAdEvent(PlaybackAdEventTypes.PLAYBACK_AD_THIRD_QUARTILE, adMetaData)
    }
}

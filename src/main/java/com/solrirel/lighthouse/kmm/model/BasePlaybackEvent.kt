/*
 * Common shape of playback events: mutable playback metrics, three of them paired with Ms-suffixed
 * variants, plus an optional eventId and a required timestamp. JSON decoding picks the subclass
 * through BasePlaybackEventSerializer.
 */
package com.solrirel.lighthouse.kmm.model

import kotlinx.serialization.Serializable

import T9.AdIdentifier

import com.solrirel.lighthouse.kmm.constant.ResolutionModes

@Serializable(with = BasePlaybackEventSerializer::class)
abstract class BasePlaybackEvent {
    abstract var playbackResolutionMode : ResolutionModes?
    abstract var playbackResolution : String?
    abstract var bandwidthEstimate : Float?
    abstract var bufferHealth : Float?
    abstract var bufferHealthMs : Float?
    abstract var playheadPosition : Long?
    abstract var playheadPositionMs : Long?
    abstract var lastSeekTime : Long?
    abstract var lastSeekTimeMs : Long?
    abstract val eventId: AdIdentifier?
    abstract val timestamp: Long

}

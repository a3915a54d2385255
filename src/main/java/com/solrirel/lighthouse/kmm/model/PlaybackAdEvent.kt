/*
 * Describes one ad-related playback event as a record that kotlinx.serialization turns into
 * snake_case keys through the SerialName annotations. It extends BasePlaybackEvent and overrides
 * its event id, timestamp and player-state properties. The player-state fields and the error
 * fields are var, so a caller can fill them after construction, while the ad metadata fields are
 * fixed once built.
 */
package com.solrirel.lighthouse.kmm.model

import E9.c_2
import T9.AdIdentifier
import clock.InstantParser
import com.solrirel.lighthouse.kmm.constant.PlaybackAdEventTypes
import com.solrirel.lighthouse.kmm.constant.ResolutionModes
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only type has no default, so it is the only required argument. eventId and timestamp defaults
 * are evaluated anew for each instance, and they also apply when a decoded payload lacks event_id
 * or client_timestamp. Each nullable field stays null unless it is set.
 */
@Serializable
data class PlaybackAdEvent(
    @SerialName("event_id")
    override val eventId: AdIdentifier = AdIdentifier(),
    @SerialName("type")
    val type: PlaybackAdEventTypes,
    @SerialName("client_timestamp")
    override val timestamp: Long = c_2(InstantParser.parse("instant(...)")).a(),
    @SerialName("playhead_position")
    override var playheadPosition: Long? = null,
    @SerialName("playhead_position_ms")
    override var playheadPositionMs: Long? = null,
    @SerialName("playback_resolution")
    override var playbackResolution: String? = null,
    @SerialName("playback_resolution_mode")
    override var playbackResolutionMode: ResolutionModes? = null,
    @SerialName("bandwidth_estimate")
    override var bandwidthEstimate: Float? = null,
    @SerialName("buffer_health")
    override var bufferHealth: Float? = null,
    @SerialName("buffer_health_ms")
    override var bufferHealthMs: Float? = null,
    @SerialName("last_seek_time")
    override var lastSeekTime: Long? = null,
    @SerialName("last_seek_time_ms")
    override var lastSeekTimeMs: Long? = null,
    @SerialName("error_message")
    var errorMessage: String? = null,
    @SerialName("error_code")
    var errorCode: String? = null,
    @SerialName("ad_id")
    val adId: String? = null,
    @SerialName("ad_system")
    val adSystem: String? = null,
    @SerialName("ad_advertiser_name")
    val adAdvertiserName: String? = null,
    @SerialName("ad_creative_ad_id")
    val adCreativeAdId: String? = null,
    @SerialName("ad_creative_id")
    val adCreativeId: String? = null,
    @SerialName("ad_title")
    val adTitle: String? = null,
    @SerialName("ad_is_linear")
    val adIsLinear: Boolean? = null,
    @SerialName("ad_media_url")
    val adMediaUrl: String? = null,
    @SerialName("ad_type")
    val adType: String? = null,
    @SerialName("ad_request_id")
    val adRequestId: AdIdentifier? = null,
    @SerialName("ad_play_id")
    val adPlayId: AdIdentifier? = null,
) : BasePlaybackEvent()

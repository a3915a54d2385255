/*
 * Carries one playback report as a kotlinx.serialization data class: project, video and playback
 * identifiers, media details, client, player and SDK descriptors, two collection flags, the watch
 * start timestamp and a list of events. Snake_case keys come from SerialName, playbackId goes
 * through EventIdSerializer, and each event goes through BasePlaybackEventSerializer.
 */
package com.solrirel.lighthouse.kmm.model

import com.solrirel.lighthouse.kmm.constant.MediaTypes
import identifier.AdIdentifier
import identifier.EventIdSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing when decoding. Under default Json settings, userId,
 * mediaDuration and mediaDurationMs are nullable but have no default, so their keys must be
 * present, even if null. Also under default Json settings, fields still at their default value are
 * left out when encoding.
 */
@Serializable
data class PlaybackEventPayload(
    @SerialName("project_id")
    val projectId: String,
    @SerialName("video_id")
    val videoId: String,
    @SerialName("playback_id")
    @Serializable(with = EventIdSerializer::class)
    val playbackId: AdIdentifier,
    @SerialName("user_id")
    val userId: String?,
    @SerialName("x_ark_signature")
    val xArkSignature: String?=null,
    @SerialName("media_url")
    val mediaUrl: String,
    @SerialName("media_type")
    val mediaType: MediaTypes,
    @SerialName("media_duration")
    val mediaDuration: Long?,
    @SerialName("media_duration_ms")
    val mediaDurationMs: Long?,
    @SerialName("media_referer")
    val mediaReferer: String?=null,
    @SerialName("cdn_server")
    val cdnServer: String?=null,
    @SerialName("client_ip")
    val clientIp: String?=null,
    @SerialName("client_ua")
    val clientUA: String?=null,
    @SerialName("client_id")
    val clientId: String?=null,
    @SerialName("session_id")
    val sessionId: String?=null,
    @SerialName("player_name")
    val playerName: String,
    @SerialName("player_version")
    val playerVersion: String,
    @SerialName("lighthouse_sdk_version")
    val lighthouseSdkVersion: String,
    @SerialName("lighthouse_sdk_type")
    val lighthouseSdkType: String,
    @SerialName("lighthouse_plugin_version")
    val lighthousePluginVersion: String,
    @SerialName("collected_response_time")
    val collectedResponseTime: Boolean = false,
    @SerialName("collected_buffer_health")
    val collectedBufferHealth: Boolean = false,
    @SerialName("start_watching_timestamp")
    val startWatchingTimestamp: Long,
    @SerialName("events")
    val events: List<@Serializable(with = BasePlaybackEventSerializer::class) BasePlaybackEvent> = emptyList()
)

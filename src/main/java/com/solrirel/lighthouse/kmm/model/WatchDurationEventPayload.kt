/*
 * Holds one watch-duration event for serialization with kotlinx.serialization, mapping each
 * property to a snake_case key such as video_id. Both playbackId and eventId are AdIdentifier
 * values encoded through EventIdSerializer. When the caller does not pass them, eventId defaults
 * to a default-constructed AdIdentifier and client_timestamp to the current epoch milliseconds at
 * construction time.
 */
package com.solrirel.lighthouse.kmm.model

import identifier.AdIdentifier
import identifier.EventIdSerializer
import kotlinx.datetime.Clock
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * On decoding, keys for properties without defaults must be present, even nullable ones like
 * media_duration, or decoding fails. Defaulted keys like event_id may be absent. A Json instance
 * with encodeDefaults off omits properties still at their default.
 */
@Serializable
data class WatchDurationEventPayload(
        @SerialName("project_id")
        val projectId: String,
        @SerialName("video_id")
        val videoId: String,
        @SerialName("playback_id")
        @Serializable(with = EventIdSerializer::class)
        val playbackId: AdIdentifier,
        @SerialName("x_ark_signature")
        val xArkSignature: String? = null,
        @SerialName("media_url")
        val mediaUrl: String,
        @SerialName("media_duration")
        val mediaDuration: Long?,
        @SerialName("media_duration_ms")
        val mediaDurationMs: Long?,
        @SerialName("media_referer")
        val mediaReferer: String? = null,
        @SerialName("client_ua")
        val clientUA: String? = null,
        @SerialName("player_name")
        val playerName: String,
        @SerialName("player_version")
        val playerVersion: String?,
        @SerialName("lighthouse_sdk_version")
        val lighthouseSdkVersion: String,
        @SerialName("lighthouse_sdk_type")
        val lighthouseSdkType: String,
        @SerialName("lighthouse_plugin_version")
        val lighthousePluginVersion: String,
        @SerialName("event_id")
        @Serializable(with = EventIdSerializer::class)
        val eventId: AdIdentifier = AdIdentifier(),
        @SerialName("client_timestamp")
        val timestamp: Long = Clock.System.now().toEpochMilliseconds(),
        @SerialName("watch_duration")
        val watchDuration: Int,
        @SerialName("start_watching_timestamp")
        val startWatchingTimestamp: Long
)

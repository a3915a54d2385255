/*
 * Bundles one playback's identifying data with its list of RetentionEvent samples into a single
 * serializable object.
 */
package com.solrirel.lighthouse.kmm.model

import identifier.AdIdentifier
import identifier.EventIdSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both duration fields are nullable but have no default, so every caller must pass them, even as
 * null; events defaults to an empty list, and playbackId is encoded through EventIdSerializer.
 */
@Serializable
data class RetentionEventPayload(
    @SerialName("project_id")
    val projectId: String,
    @SerialName("video_id")
    val videoId: String,
    @SerialName("playback_id")
    @Serializable(EventIdSerializer::class)
    val playbackId: AdIdentifier,
    @SerialName("media_url")
    val mediaUrl: String,
    @SerialName("media_duration")
    val mediaDuration: Long?,
    @SerialName("media_duration_ms")
    val mediaDurationMs: Long?,
    @SerialName("start_watching_timestamp")
    val startWatchingTimestamp: Long,
    @SerialName("events")
    val events: List<RetentionEvent> = listOf(),
) {}

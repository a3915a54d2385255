/*
 * Serializable video description with snake_case JSON keys; the event identifier is written
 * through EventIdSerializer.
 */
package com.solrirel.lighthouse.kmm.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import T9.AdIdentifier
import T9.EventIdSerializer

/**
 * Only project_id and video_id must be present when decoding; every other field falls back to its
 * default.
 */
@Serializable
data class VideoDetailPayload(
    @SerialName("project_id")
    val projectId: String,
    @SerialName("video_id")
    val videoId: String,
    @SerialName("event_id")
    @Serializable(with = EventIdSerializer::class)
    val eventId: AdIdentifier = AdIdentifier(),
    val title: String? = null,
    val subtitle: String? = null,
    @SerialName("cover_image_url")
    val coverImageUrl: String? = null,
    @SerialName("media_referer")
    val mediaReferer: String? = null,
)

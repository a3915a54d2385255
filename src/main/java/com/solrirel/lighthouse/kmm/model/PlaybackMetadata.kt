/*
 * Groups the custom, user and video metadata objects, each nullable, under the serialized keys
 * "custom", "user" and "video" instead of their property names.
 */
package com.solrirel.lighthouse.kmm.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PlaybackMetadata(
    @SerialName("custom")
    val playbackCustomMetadata: PlaybackCustomMetadata?,
    @SerialName("user")
    val playbackUserMetadata: PlaybackUserMetadata?,
    @SerialName("video")
    val playbackVideoMetadata: PlaybackVideoMetadata?
)

package com.solrirel.lighthouse.kmm.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName

/**
 * Video information.
 */
@Serializable
data class PlaybackVideoMetadata(
    val duration: String?,
    val episode: String?,
    val genres: String?,
    @SerialName("published_date")
    val publishedDate: String?,
    val rating: String?,
    val season: String?,
    @SerialName("series_id")
    val seriesId: String?,
    @SerialName("series_title")
    val seriesTitle: String?,
    @SerialName("sub_episode")
    val subEpisode: String?,
    @SerialName("video_title")
    val videoTitle: String?
)

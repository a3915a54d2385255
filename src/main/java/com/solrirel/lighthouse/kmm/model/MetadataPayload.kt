package com.solrirel.lighthouse.kmm.model

import identifier.AdIdentifier
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Metadata payload: user, video and custom dimension fields of a playback.
@Serializable
data class MetadataPayload(
    @SerialName(value = "project_id")
    val projectId: String?,
    @SerialName(value = "playback_id")
    val playbackId: AdIdentifier,
    @SerialName(value = "event_id")
    override val eventId: AdIdentifier,
    @SerialName(value = "user_id")
    val userId: String?,
    @SerialName(value = "user_age")
    val userAge: String?,
    @SerialName(value = "user_country")
    val userCountry: String?,
    @SerialName(value = "user_city")
    val userCity: String?,
    @SerialName(value = "user_lat")
    val userLat: String?,
    @SerialName(value = "user_long")
    val userLong: String?,
    @SerialName(value = "user_gender")
    val userGender: String?,
    @SerialName(value = "user_nationality")
    val userNationality: String?,
    @SerialName(value = "user_subscription_plan")
    val userSubscriptionPlan: String?,
    @SerialName(value = "user_account_creation_date")
    val userAccountCreationDate: String?,
    @SerialName(value = "video_id")
    val videoId: String?,
    @SerialName(value = "video_title")
    val videoTitle: String?,
    @SerialName(value = "video_series_id")
    val videoSeriesId: String?,
    @SerialName(value = "video_series_title")
    val videoSeriesTitle: String?,
    @SerialName(value = "video_season")
    val videoSeason: String?,
    @SerialName(value = "video_episode")
    val videoEpisode: String?,
    @SerialName(value = "video_sub_episode")
    val videoSubEpisode: String?,
    @SerialName(value = "video_duration")
    val videoDuration: String?,
    @SerialName(value = "video_published_date")
    val videoPublishedDate: String?,
    @SerialName(value = "video_genres")
    val videoGenres: String?,
    @SerialName(value = "video_rating")
    val videoRating: String?,
    @SerialName(value = "custom_d1")
    val customD1: String?,
    @SerialName(value = "custom_d2")
    val customD2: String?,
    @SerialName(value = "custom_d3")
    val customD3: String?,
    @SerialName(value = "custom_d4")
    val customD4: String?,
    @SerialName(value = "custom_d5")
    val customD5: String?,
    @SerialName(value = "custom_d6")
    val customD6: String?,
    @SerialName(value = "custom_d7")
    val customD7: String?,
    @SerialName(value = "custom_d8")
    val customD8: String?,
    @SerialName(value = "custom_d9")
    val customD9: String?,
    @SerialName(value = "custom_d10")
    val customD10: String?
): BaseDataPayload()

/*
 * Sends one playback metadata record to the Lighthouse server each time execute runs.
 * MetadataService first checks the player data source, then reads user, video and custom fields
 * from the SDK config into a MetadataPayload. It then posts that payload as JSON on a background
 * IO coroutine. The caller gets no result: failures in checking or sending go to b_2.b and are not
 * rethrown.
 */
package com.solrirel.lighthouse.kmm.network

import com.solrirel.lighthouse.kmm.builder.UUIDBuilder
import com.solrirel.lighthouse.kmm.interfaces.IPlayerDataSource
import com.solrirel.lighthouse.kmm.interfaces.IService
import com.solrirel.lighthouse.kmm.model.LighthouseNativeSDKConfig
import com.solrirel.lighthouse.kmm.model.MetadataPayload
import com.solrirel.lighthouse.kmm.util.HttpClientUtil
import com.solrirel.lighthouse.kmm.validator.PlayerDataSourceValidator
import io.ktor.client.request.preparePost
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import p8.b_2

/**
 * Holds only the player data source and config given at construction; each execute call reads them
 * again, so later changes to the config show up in the next payload.
 */
class MetadataService(
    private val playerDataSource: IPlayerDataSource,
    private val config: LighthouseNativeSDKConfig
) : IService<Unit> {
    /**
     * Returns either right after validation fails or right after the send is launched, never after
     * the request finishes.
     */
    override suspend fun execute() {
        try {
            PlayerDataSourceValidator.validate(playerDataSource)
        } catch (ex: Exception) {
            // Returning here means no payload is built and no request is launched for an invalid
            // data source.
            b_2.b(5, "LighthouseSDK", ex, "Failed to send video detail data, missing required field in PlayerDataSource")
            return
        }
        // The path is appended to config.lighthouseUrl as is, with no separator handling.
        val apiUrl = "${config.lighthouseUrl}/metadata"
        val projectId = config.projectId
        val playbackId = config.playbackId
        // A new event id is taken from UUIDBuilder.buildV1 on every call, so two calls never share
        // one eventId.
        val id = UUIDBuilder.buildV1()

        // The user id in playbackUserMetadata wins; config.userId is used when that id,
        // playbackUserMetadata or playbackMetadata is null. For example, with no playbackMetadata
        // and config.userId "u1", the payload carries "u1".
        val validUserId = config.playbackMetadata?.playbackUserMetadata?.userId ?: config.userId
        // These user fields have no fallback: any missing level of the chain gives null in the
        // payload.
        val validAge = config.playbackMetadata?.playbackUserMetadata?.age
        val validCountry = config.playbackMetadata?.playbackUserMetadata?.country
        val validCity = config.playbackMetadata?.playbackUserMetadata?.city
        val validLat = config.playbackMetadata?.playbackUserMetadata?.lat
        val validLong = config.playbackMetadata?.playbackUserMetadata?.long
        val validGender = config.playbackMetadata?.playbackUserMetadata?.gender
        val validNationality = config.playbackMetadata?.playbackUserMetadata?.nationality
        val validSubscriptionPlan = config.playbackMetadata?.playbackUserMetadata?.subscriptionPlan
        val validAccountCreationDate = config.playbackMetadata?.playbackUserMetadata?.accountCreationDate

        // Unlike every other video field, the id comes from the player data source, which
        // validation has just checked.
        val validMetadataMediaId = playerDataSource.mediaId()
        val validVideoTitle = config.playbackMetadata?.playbackVideoMetadata?.videoTitle
        val validSeriesId = config.playbackMetadata?.playbackVideoMetadata?.seriesId
        val validSeriesTitle = config.playbackMetadata?.playbackVideoMetadata?.seriesTitle
        val validSeason = config.playbackMetadata?.playbackVideoMetadata?.season
        val validEpisode = config.playbackMetadata?.playbackVideoMetadata?.episode
        val validSubEpisode = config.playbackMetadata?.playbackVideoMetadata?.subEpisode
        val validDuration = config.playbackMetadata?.playbackVideoMetadata?.duration
        val validPublishedDate = config.playbackMetadata?.playbackVideoMetadata?.publishedDate
        val validGenres = config.playbackMetadata?.playbackVideoMetadata?.genres
        val validMaturityRating = config.playbackMetadata?.playbackVideoMetadata?.rating

        // The ten custom dimensions pass through one-to-one, and each is null when
        // playbackCustomMetadata is absent.
        val validD1 = config.playbackMetadata?.playbackCustomMetadata?.d1
        val validD2 = config.playbackMetadata?.playbackCustomMetadata?.d2
        val validD3 = config.playbackMetadata?.playbackCustomMetadata?.d3
        val validD4 = config.playbackMetadata?.playbackCustomMetadata?.d4
        val validD5 = config.playbackMetadata?.playbackCustomMetadata?.d5
        val validD6 = config.playbackMetadata?.playbackCustomMetadata?.d6
        val validD7 = config.playbackMetadata?.playbackCustomMetadata?.d7
        val validD8 = config.playbackMetadata?.playbackCustomMetadata?.d8
        val validD9 = config.playbackMetadata?.playbackCustomMetadata?.d9
        val validD10 = config.playbackMetadata?.playbackCustomMetadata?.d10


        // The payload is complete before the coroutine starts, so the background send uses these
        // values even if the config changes afterwards.
        val metadataPayload = MetadataPayload(
            projectId = projectId,
            playbackId = playbackId,
            eventId = id,
            userId = validUserId,
            userAge = validAge,
            userCountry = validCountry,
            userCity = validCity,
            userLat = validLat,
            userLong = validLong,
            userGender = validGender,
            userNationality = validNationality,
            userSubscriptionPlan = validSubscriptionPlan,
            userAccountCreationDate = validAccountCreationDate,
            videoId = validMetadataMediaId,
            videoTitle = validVideoTitle,
            videoSeriesId = validSeriesId,
            videoSeriesTitle = validSeriesTitle,
            videoSeason = validSeason,
            videoEpisode = validEpisode,
            videoSubEpisode = validSubEpisode,
            videoDuration = validDuration,
            videoPublishedDate = validPublishedDate,
            videoGenres = validGenres,
            videoRating = validMaturityRating,
            customD1 = validD1,
            customD2 = validD2,
            customD3 = validD3,
            customD4 = validD4,
            customD5 = validD5,
            customD6 = validD6,
            customD7 = validD7,
            customD8 = validD8,
            customD9 = validD9,
            customD10 = validD10
        )

        // The request runs in the background; execute() returns without waiting for it.
        CoroutineScope(Dispatchers.IO).launch {
            // A client is created for each send, and use closes it when the block ends, whether or
            // not the request succeeded.
            val httpClient = HttpClientUtil.getHttpClient(config.clientUA, config.debug)
            httpClient.use {
                try {
                    b_2.a("MetadataService - send request with payload = $metadataPayload")
                    // The body is serialized as JSON. The response from execute is ignored.
                    val httpRequest = httpClient.preparePost(apiUrl) {
                        contentType(ContentType.Application.Json)
                        setBody(metadataPayload)
                    }
                    httpRequest.execute()
                } catch (ex: Exception) {
                    // Catching here keeps request errors inside the launched coroutine; execute
                    // has already returned, so its caller never sees them.
                    b_2.b(5, "LighthouseSDK", ex, "MetadataService - Failed to request")
                }
            }
        }
    }
}

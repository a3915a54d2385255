/*
 * Sends one media's details as a JSON POST to the "/videos/details" path of the configured
 * Lighthouse URL. execute first validates the player data source. It then reads the player's
 * values on the main dispatcher and builds the payload. Finally it posts the payload with a fresh
 * HTTP client that is closed afterwards. Validation and request failures are logged and swallowed,
 * so callers never see an exception from either step.
 */
package com.solrirel.lighthouse.kmm.network

import com.solrirel.lighthouse.kmm.interfaces.IPlayerDataSource
import com.solrirel.lighthouse.kmm.interfaces.IService
import com.solrirel.lighthouse.kmm.builder.UUIDBuilder
import com.solrirel.lighthouse.kmm.model.LighthouseNativeSDKConfig
import com.solrirel.lighthouse.kmm.model.VideoDetailPayload
import com.solrirel.lighthouse.kmm.util.HttpClientUtil
import com.solrirel.lighthouse.kmm.util.Logger
import com.solrirel.lighthouse.kmm.validator.PlayerDataSourceValidator
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

internal class VideoDetailService constructor(
    private val playerDataSource: IPlayerDataSource,
    private val config: LighthouseNativeSDKConfig
): IService<Unit> {

    override suspend fun execute() {
        try {
            PlayerDataSourceValidator.validate(playerDataSource)
        } catch (e: Exception){
            Logger.error(e, "Failed to send video detail data, missing required field in PlayerDataSource")
            // An invalid data source ends the call before any player reads or network work happen.
            return
        }
        // Player getters are read on Dispatchers.Main, and execute suspends until each async block
        // finishes.
        val videoTitle = CoroutineScope(Dispatchers.Main).async {
            playerDataSource.mediaTitle()
        }.await()

        //Request
        val url = "${config.lighthouseUrl}/videos/details"

        val payload = CoroutineScope(Dispatchers.Main).async {
            // videoId is built by UUIDBuilder.buildV5 from projectId and mediaId, rather than read
            // from the player.
            VideoDetailPayload(
                projectId = config.projectId,
                mediaId = playerDataSource.mediaId(),
                videoId = UUIDBuilder.buildV5(config.projectId, playerDataSource.mediaId()),
                title = videoTitle,
                subtitle = playerDataSource.mediaSubtitle(),
                coverImageUrl = playerDataSource.coverImageUrl(),
                mediaReferer = config.mediaReferer
            )
        }.await()

        // A new client is made on every call, and the finally block closes it whether the post
        // succeeds or throws.
        val client = HttpClientUtil.getHttpClient(config.clientUA, config.debug)

        try {
            Logger.debug("VideoDetailService - send request with payload = ${payload}")

            client.post {
                this.url(url)
                contentType(ContentType.Application.Json)
                setBody(payload)
            }
        } catch (e: Exception) {
            Logger.error(e, "VideoDetailService - Failed to request")
        } finally {
            client.close()
        }
    }

}

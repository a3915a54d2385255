/*
 * Fetches CDN trace details for the media currently loaded in the player and returns them as a
 * `CdnTraceInfo`, or null when the request or parsing fails. The URL is built first from the
 * configured CDN base and the player's media URL. A new HTTP client from `HttpClientUtil` then
 * performs a GET and decodes the body, and the client is closed on every exit path.
 */
package com.solrirel.lighthouse.kmm.network

import io.ktor.client.call.body
import io.ktor.client.request.request
import io.ktor.http.HttpMethod
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import com.solrirel.lighthouse.kmm.builder.UrlBuilder
import com.solrirel.lighthouse.kmm.interfaces.IPlayerDataSource
import com.solrirel.lighthouse.kmm.interfaces.IService
import com.solrirel.lighthouse.kmm.model.CdnTraceInfo
import com.solrirel.lighthouse.kmm.model.LighthouseNativeSDKConfig
import com.solrirel.lighthouse.kmm.util.HttpClientUtil
import logging.Logger

class CdnTraceInfoService(private val playerDataSource: IPlayerDataSource, private val config: LighthouseNativeSDKConfig) :
    IService<CdnTraceInfo> {
    override suspend fun execute(): CdnTraceInfo? {
        val url =
            CoroutineScope(Dispatchers.Main).async {
                UrlBuilder.buildCDNTraceApiUrl(config.lighthouseCdnUrl, playerDataSource.mediaUrl())
            }.await()
        Logger.debug("CdnTraceInfoService - execute with url = $url")
        val httpClient = HttpClientUtil.getHttpClient(config.clientUA, config.debug)
        try {
            val response = httpClient
                .request(url) {
                    method = HttpMethod.Get
                }
            // Decoding happens inside the try, so a malformed body is logged like a network error
            // and yields null.
            return response.body<CdnTraceInfo?>()
        } catch (e: Exception) {
            Logger.log(5, "LighthouseSDK", e, "CdnTraceInfoService - Failed to request")
        } finally {
            httpClient.close()
        }
        // Reached only after a caught exception.
        return null
    }
}

/*
 * Sends a one-shot GET that reports the playback identifier together with a client IP. The caller
 * must set `clientIp` before calling `execute`; otherwise nothing is sent.
 */
package com.solrirel.lighthouse.kmm.network

import io.ktor.client.request.request
import io.ktor.http.HttpMethod
import com.solrirel.lighthouse.kmm.builder.UrlBuilder
import com.solrirel.lighthouse.kmm.interfaces.IService
import com.solrirel.lighthouse.kmm.model.LighthouseNativeSDKConfig
import com.solrirel.lighthouse.kmm.util.HttpClientUtil
import identity.AdIdentifier
import logging.Logger

class CdnTraceLogService(private val playbackId: AdIdentifier, private val config: LighthouseNativeSDKConfig) :
    IService<Unit> {

    /**
     * While this is null, `execute` returns without building a URL or opening a client.
     */
    var clientIp : String? = null

    override suspend fun execute() {
        val localIp = clientIp ?: return
        val url =
            UrlBuilder.buildCDNTraceLogUrl(playbackId, localIp) ?: return
        Logger.debug("CdnTraceLogService - execute with url = $url")
        val httpClient = HttpClientUtil.getHttpClient(config.clientUA, config.debug)
        try {
            httpClient
                .request(url) {
                    method = HttpMethod.Get
                }
        } catch (e: Exception) {
            Logger.log(5, "LighthouseSDK", e, "VideoDetailService - Failed to request")
        } finally {
            httpClient.close()
        }
    }
}

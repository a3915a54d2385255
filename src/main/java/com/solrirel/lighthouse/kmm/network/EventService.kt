/*
 * Posts an arbitrary body as JSON to a fixed URL, using one new client per call. Failures are
 * logged and not rethrown.
 */
package com.solrirel.lighthouse.kmm.network

import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import com.solrirel.lighthouse.kmm.model.LighthouseNativeSDKConfig
import com.solrirel.lighthouse.kmm.util.HttpClientUtil
import logging.Logger

class EventService(
    val url: String,
    val config: LighthouseNativeSDKConfig
) {
    /**
     * Being inline with a reified `T` lets `setBody` see the concrete type, so the serializer can
     * encode it.
     */
    suspend inline fun <reified T> execute(body : T) {
        val httpClient = HttpClientUtil.getHttpClient(config.clientUA, config.debug)
        try {
            httpClient
                .request(url){
                    contentType(ContentType.Application.Json)
                    setBody(body)
                    method = HttpMethod.Post
                }
        } catch (e: Exception) {
            Logger.log(5, "LighthouseSDK", e, "EventService - Failed to request")
        } finally {
            httpClient.close()
        }
    }
}

/*
 * Builds a Ktor client on the OkHttp engine and applies the caller's configuration block.
 */
package com.solrirel.lighthouse.kmm.network

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.okhttp.OkHttp

internal fun httpClient(config: HttpClientConfig<*>.() -> Unit = {}) = HttpClient(OkHttp) {
    config()
    // No engine-specific settings
    engine { }
}

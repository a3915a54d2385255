/*
 * Builds a Ktor HttpClient through the project's httpClient factory, with a fixed user agent and
 * JSON content negotiation. The Json setup registers polymorphic subclasses. Playback events and
 * data payloads typed as their base classes can then be encoded and decoded with a type
 * discriminator. When debug is true, log messages are passed to b_2.a.
 */
package com.solrirel.lighthouse.kmm.util

import com.solrirel.lighthouse.kmm.model.BaseDataPayload
import com.solrirel.lighthouse.kmm.model.BasePlaybackEvent
import com.solrirel.lighthouse.kmm.model.MetadataPayload
import com.solrirel.lighthouse.kmm.model.PlaybackAdEvent
import com.solrirel.lighthouse.kmm.model.PlaybackEvent
import com.solrirel.lighthouse.kmm.network.httpClient
import io.ktor.client.HttpClient
import io.ktor.client.plugins.UserAgent
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.http.ContentType
import io.ktor.serialization.kotlinx.KotlinxSerializationConverter
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic
import kotlinx.serialization.modules.subclass
import p8.b_2

class HttpClientUtil {
    companion object {
        fun getHttpClient(userAgent: String, debug: Boolean = false): HttpClient {
            return httpClient {

                // Logging is installed only in debug mode. At HEADERS level it covers request and
                // response lines and headers, but not bodies.
                if (debug) {
                    install(Logging) {
                        logger = object : Logger {
                            override fun log(message: String) {
                                b_2.a(message)
                            }
                        }
                        level = LogLevel.HEADERS
                    }
                }
                install(UserAgent) {
                    agent = userAgent
                }
                install(ContentNegotiation) {
                    val json = Json {
                        serializersModule = SerializersModule {
                            // Only the subclasses listed here can be handled as BasePlaybackEvent.
                            // Any other subclass fails during serialization.
                            polymorphic(BasePlaybackEvent::class) {
                                subclass(PlaybackEvent::class)
                                subclass(PlaybackAdEvent::class)
                            }
                            polymorphic(BaseDataPayload::class) {
                                subclass(MetadataPayload::class)
                            }
                        }
                        // The concrete type name is written under the "#class" key instead of the
                        // default "type".
                        classDiscriminator = "#class"
                        // Properties that still hold their default values are left out of the
                        // encoded JSON.
                        encodeDefaults = false
                        // Unknown keys in a response are ignored instead of failing. Lenient mode
                        // also accepts loosely formatted JSON, such as unquoted strings.
                        ignoreUnknownKeys = true
                        isLenient = true
                    }
                    // The converter is registered for application/json only.
                    this.register(
                        ContentType.Application.Json,
                        KotlinxSerializationConverter(json)
                    )
                }
            }
        }
    }
}

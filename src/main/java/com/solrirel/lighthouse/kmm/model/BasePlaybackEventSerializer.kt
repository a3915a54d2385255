/*
 * Picks the concrete playback event class for decoding by reading only the element's type field.
 */
package com.solrirel.lighthouse.kmm.model

import kotlinx.serialization.KSerializer

import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

object BasePlaybackEventSerializer: JsonContentPolymorphicSerializer<BasePlaybackEvent>(BasePlaybackEvent::class) {

    // Ad events are told apart by the "playback.ad_" prefix of their type
    public override fun selectDeserializer(element: JsonElement): KSerializer<out BasePlaybackEvent> {
        // If the type key is absent, the null content becomes the text "null". That text lacks the
        // ad prefix, so such elements decode as PlaybackEvent. A type such as "playback.ad_start"
        // would go to PlaybackAdEvent.
        val type = element.jsonObject["type"]?.jsonPrimitive?.content.toString()
        return if (type.startsWith("playback.ad_")) {
            PlaybackAdEvent.serializer()
        } else {
            PlaybackEvent.serializer()
        }
    }
}

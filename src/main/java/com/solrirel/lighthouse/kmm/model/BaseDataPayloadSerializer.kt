/*
 * Chooses the concrete class when JSON is decoded as BaseDataPayload. It ignores the element's
 * content and always picks MetadataPayload.
 */
package com.solrirel.lighthouse.kmm.model

import kotlinx.serialization.KSerializer

import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement

object BaseDataPayloadSerializer: JsonContentPolymorphicSerializer<BaseDataPayload>(BaseDataPayload::class) {

    public override fun selectDeserializer(element: JsonElement): KSerializer<out BaseDataPayload> =
        MetadataPayload.serializer()
}

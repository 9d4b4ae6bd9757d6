/*
 * Reads and writes a nullable string, writing null as JSON null and any other value as plain text.
 * When decoding a value that is present, it hands off to LegacyInstantStringSerializer, so numeric
 * timestamps become ISO strings just as they do for non-null fields.
 */
package com.talberel.domain.serialization

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object LegacyInstantStringNullableSerializer : KSerializer<String?> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("LegacyInstantStringNullable", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: String?) {
        if (value == null) {
            encoder.encodeNull()
        } else {
            encoder.encodeString(value)
        }
    }

    override fun deserialize(decoder: Decoder): String? {
        // The not-null mark is checked before anything is read, and decodeNull then consumes the
        // null token.
        return if (decoder.decodeNotNullMark()) {
            LegacyInstantStringSerializer.deserialize(decoder)
        } else {
            decoder.decodeNull()
            null
        }
    }
}

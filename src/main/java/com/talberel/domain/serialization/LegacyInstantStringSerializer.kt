/*
 * A non-null string serializer. It writes strings unchanged, but when reading it accepts legacy
 * timestamp forms that the shared extension below converts.
 */
package com.talberel.domain.serialization

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object LegacyInstantStringSerializer : KSerializer<String> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("LegacyInstantString", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: String) {
        encoder.encodeString(value)
    }

    override fun deserialize(decoder: Decoder): String {
        // A JSON null that reaches this non-null type comes back as an empty string.
        return decoder.extractLegacyInstantString().orEmpty()
    }
}

/*
 * Encodes TasteDelta as a bare integer rather than an enum name, so JSON holds -1, 0 or 1.
 */
package com.talberel.domain.enums

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object TasteDeltaSerializer : KSerializer<TasteDelta> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("TasteDelta", PrimitiveKind.INT)
    /**
     * Decoding goes through fromRaw, so an out-of-range integer such as 7 yields BALANCED instead
     * of failing.
     */
    override fun deserialize(decoder: Decoder): TasteDelta = TasteDelta.fromRaw(decoder.decodeInt())
    override fun serialize(encoder: Encoder, value: TasteDelta) = encoder.encodeInt(value.rawValue)
}

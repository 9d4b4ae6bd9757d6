/*
 * Serializes ShotEvaluation through a surrogate and reuses the surrogate's descriptor, so the
 * stored format is the surrogate's. Decoding reads a surrogate and then picks the taste choices
 * from it. Encoding writes the current choices and always leaves the slider field null.
 */
package com.talberel.domain.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object ShotEvaluationSerializer : KSerializer<ShotEvaluation> {
    override val descriptor: SerialDescriptor = ShotEvaluationSurrogate.serializer().descriptor

    override fun deserialize(decoder: Decoder): ShotEvaluation {
        val surrogate = ShotEvaluationSurrogate.serializer().deserialize(decoder)
        // Older data stored taste sliders; convert them, else fall back to balanced choices
        val choices = when {
            // Stored choices win even when sliders are also present, and an empty list is kept as
            // it is rather than defaulted.
            surrogate.tasteChoices != null -> surrogate.tasteChoices
            surrogate.tasteSliders != null -> surrogate.tasteSliders.map { it.toTasteChoice() }
            else -> defaultBalancedChoices()
        }
        return ShotEvaluation(
            starRating = surrogate.starRating,
            tasteChoices = choices,
            tags = surrogate.tags,
            notes = surrogate.notes
        )
    }

    override fun serialize(encoder: Encoder, value: ShotEvaluation) {
        ShotEvaluationSurrogate.serializer().serialize(encoder, ShotEvaluationSurrogate(
            starRating = value.starRating,
            tasteChoices = value.tasteChoices,
            tags = value.tags,
            notes = value.notes,
            tasteSliders = null
        ))
    }
}

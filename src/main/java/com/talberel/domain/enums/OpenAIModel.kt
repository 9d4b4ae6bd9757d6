/*
 * Defines two serializable model choices, with JSON names gpt-4o and gpt-4.1.
 */
package com.talberel.domain.enums

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class OpenAIModel {
    @SerialName("gpt-4o") GPT_4O,
    @SerialName("gpt-4.1") GPT_4_1
}

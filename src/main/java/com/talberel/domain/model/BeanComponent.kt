/*
 * Immutable serializable record of a bean's origin country, integer percentage, processing method
 * and bean type.
 */
package com.talberel.domain.model

import kotlinx.serialization.Serializable

/**
 * When decoding, a missing processingMethod or beanType takes its default value.
 */
@Serializable
data class BeanComponent(
    val originCountry: String,
    val percentage: Int,
    val processingMethod: String = "washed",
    val beanType: String = "arabica",
)

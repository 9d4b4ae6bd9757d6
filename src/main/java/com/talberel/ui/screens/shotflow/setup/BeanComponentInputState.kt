package com.talberel.ui.screens.shotflow.setup

import java.util.UUID

/**
 * UI state for a single bean component entry within the blend composition form.
 *
 * Holds the component's fields and a stable [UUID] identifying the entry.
 */
data class BeanComponentInputState(
    val id: UUID = UUID.randomUUID(),
    val percentage: Float = 100f,
    val country: String = "",
    val processingMethod: String = "",
    val beanType: String = "",
)

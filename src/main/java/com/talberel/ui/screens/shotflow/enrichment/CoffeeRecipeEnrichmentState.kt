package com.talberel.ui.screens.shotflow.enrichment

import android.net.Uri

/**
 * State model for the coffee enrichment form.
 *
 * Encapsulates all form field values and validation errors. Validation errors are
 * null when there is no error to show for a field.
 */
data class CoffeeRecipeEnrichmentState(
    val description: String = "",
    val website: String = "",
    /** Raw price string as entered by the user. */
    val pricePaid: String = "",
    /** Labels of currently selected tags. */
    val selectedTags: Set<String> = emptySet(),
    /** Text in the custom tag input field. */
    val customTag: String = "",
    /**
     * False (default): filtered preset tags are shown.
     * True: all preset tags are shown, including non-filtered ones.
     */
    val showAllTags: Boolean = false,
    /**
     * URI of a selected or newly captured coffee bag photo.
     * Null until the user selects or captures a photo.
     */
    val photoUri: Uri? = null,
    val descriptionError: String? = null,
    val websiteError: String? = null,
    val priceError: String? = null,
)

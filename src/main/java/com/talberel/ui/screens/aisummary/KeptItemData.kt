/*
 * Pairs a dial-in parameter with its display value, and either field may be null.
 */
package com.talberel.ui.screens.aisummary

import com.talberel.domain.enums.DialInParameter

internal data class KeptItemData(
    val parameter: DialInParameter?,
    val value: String?
)

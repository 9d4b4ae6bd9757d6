/*
 * Describes one in-progress item backed by a named snapshot file, with its modification time,
 * optional milk, photo, product and base-shot references.
 */
package com.talberel.data.repository

import com.talberel.domain.enums.DrinkType
import com.talberel.domain.enums.MilkType
import java.util.UUID

data class ContinueInProgress(
    val id: String,
    val roaster: String,
    val coffee: String,
    val drinkType: DrinkType,
    val milkType: MilkType?,
    val snapshotFileName: String,
    val snapshotPath: String,
    val modifiedAtMillis: Long,
    val pendingPhotoFilename: String?,
    val photoPath: String?,
    val coffeeProductId: UUID?,
    val baseShotId: UUID?,
    val isProductLevel: Boolean,
)

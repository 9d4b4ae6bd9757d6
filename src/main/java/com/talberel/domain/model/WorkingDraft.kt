/*
 * Holds an in-progress brew session as one kotlinx.serialization data class in which every field
 * has a default, so an empty draft can be built and decoding can fill absent keys from those
 * defaults. The field sourceFileUrl is read and written under the key "sourceFileURL", and
 * baseShotId is contextual, so the format's serializers module must supply a UUID serializer.
 */
package com.talberel.domain.model

import com.talberel.domain.enums.DrinkType
import com.talberel.domain.enums.MilkType
import com.talberel.domain.enums.RoastLevel
import com.talberel.domain.enums.SessionOrigin
import java.util.UUID
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serializable snapshot of an in-progress brew session.
 */
@Serializable
data class WorkingDraft(
    val version: Int = CURRENT_VERSION,
    val coffeeProduct: CoffeeProduct? = null,
    val pendingPhotoFilename: String? = null,
    val roastLevel: RoastLevel? = null,
    val beanComposition: List<BeanComponent> = emptyList(),
    val shotParams: ShotParamsDraft? = null,
    val selectedRoasterTags: List<String> = emptyList(),
    val photoPath: String? = null,
    val tasteEval: TasteEvalDraft? = null,
    val drinkType: DrinkType = DrinkType.ESPRESSO,
    val milkType: MilkType? = null,
    val pricePerKgCents: Int? = null,
    val uiPaidPriceCents: Int? = null,
    val uiPackageSizeGrams: Int? = null,
    @SerialName("sourceFileURL") val sourceFileUrl: String? = null,
    val sessionOrigin: SessionOrigin = SessionOrigin.FRESH,
    val renamePending: Boolean = false,
    val aiRun: AiRunDraft? = null,
    @Contextual val baseShotId: UUID? = null,
    val promotedAt: String? = null,
) {
    /**
     * CURRENT_VERSION is the default for version, so a draft built without one, or decoded without
     * that key, carries 6.
     */
    companion object {
        // Schema version written with new drafts
        const val CURRENT_VERSION = 6
    }
}

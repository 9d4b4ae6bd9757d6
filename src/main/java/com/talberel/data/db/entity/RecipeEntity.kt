/*
 * Immutable recipe record compared by value; starRating and imageFilename may be null, and tags
 * are held as one String.
 */
package com.talberel.data.db.entity

data class RecipeEntity(
    val recipeId: String,
    val roaster: String,
    val coffee: String,
    val drinkType: String,
    val starRating: Int?,
    val tagsJson: String,
    val createdAtMillis: Long,
    val imageFilename: String?
)

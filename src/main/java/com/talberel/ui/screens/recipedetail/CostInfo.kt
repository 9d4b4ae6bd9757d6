package com.talberel.ui.screens.recipedetail

/** Cost-per-unit strings: per kilogram and per shot. */
internal data class CostInfo(val perKg: String, val perShot: String)

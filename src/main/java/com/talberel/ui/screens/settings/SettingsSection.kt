/*
 * Maps each settings section to its icon vector and to string resource ids for its title and
 * description, and lists the sections in their display order. Callers read the three properties
 * from a constant, and use orderedSections, not declaration order, for presentation.
 */
package com.talberel.ui.screens.settings

import androidx.annotation.StringRes
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.HelpOutline
import androidx.compose.material.icons.outlined.Build
import androidx.compose.material.icons.outlined.Cloud
import androidx.compose.material.icons.outlined.Favorite
import androidx.compose.material.icons.outlined.Memory
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.ui.graphics.vector.ImageVector

import com.talberel.R

/**
 * Enumerates the sections of the settings layout, each with an icon, a title and a
 * description. The order in which they are shown is given by [orderedSections].
 */
internal enum class SettingsSection(
  val icon: ImageVector,
  @StringRes val titleRes: Int,
  @StringRes val descriptionRes: Int,
) {
  ESSENTIAL(
    icon = Icons.Outlined.Settings,
    titleRes = R.string.settings_section_essential_title,
    descriptionRes = R.string.settings_section_essential_description,
  ),
  EQUIPMENT(
    icon = Icons.Outlined.Build,
    titleRes = R.string.settings_section_equipment_title,
    descriptionRes = R.string.settings_section_equipment_description,
  ),
  BREWING_DEFAULTS(
    icon = Icons.Outlined.Tune,
    titleRes = R.string.settings_section_brewing_defaults_title,
    descriptionRes = R.string.settings_section_brewing_defaults_description,
  ),
  /**
   * DATA_SYNC is declared before AI, so it has the lower ordinal, but orderedSections places AI
   * first; iterating entries gives a different sequence.
   */
  DATA_SYNC(
    icon = Icons.Outlined.Cloud,
    titleRes = R.string.settings_section_data_sync_title,
    descriptionRes = R.string.settings_section_data_sync_description,
  ),
  AI(
    icon = Icons.Outlined.Memory,
    titleRes = R.string.settings_section_ai_features_title,
    descriptionRes = R.string.settings_section_ai_features_description,
  ),
  /**
   * SUPPORT is declared before HELP but comes after it in orderedSections.
   */
  SUPPORT(
    icon = Icons.Outlined.Favorite,
    titleRes = R.string.settings_section_support_title,
    descriptionRes = R.string.settings_section_support_description,
  ),
  /**
   * The AutoMirrored icon is flipped in right-to-left layouts.
   */
  HELP(
    icon = Icons.AutoMirrored.Outlined.HelpOutline,
    titleRes = R.string.settings_section_help_title,
    descriptionRes = R.string.settings_section_help_description,
  ),
  /**
   * The semicolon ends the constant list so that the companion object body can follow.
   */
  ;

  /**
   * orderedSections holds each of the seven constants exactly once; a new constant is missing from
   * it unless it is also added there.
   */
  companion object {
    /**
     * Presentation order for the settings card list. Hard-coded and different from
     * declaration order; help and support come last.
     */
    val orderedSections: List<SettingsSection> =
      listOf(
        ESSENTIAL,
        EQUIPMENT,
        BREWING_DEFAULTS,
        AI,
        DATA_SYNC,
        HELP,
        SUPPORT,
      )
  }
}

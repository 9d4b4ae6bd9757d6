package com.talberel.ui.screens.cookbook

// Sort options for the cookbook. The key is the value stored in settings;
// unknown or missing keys fall back to DATE.
enum class CookbookSortOrder(val settingsKey: String) {
    RATING("rating"),
    DATE("date"),
    NAME("name"),
    DRINK_TYPE("drinkType");

    companion object {
        /**
         * Keys are matched exactly, so renaming a settingsKey sends saved choices back to DATE.
         */
        fun fromSettings(key: String?): CookbookSortOrder =
            entries.firstOrNull { it.settingsKey == key } ?: DATE
    }
}

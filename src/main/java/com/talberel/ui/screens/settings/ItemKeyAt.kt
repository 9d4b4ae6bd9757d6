package com.talberel.ui.screens.settings

// Maps an item index to the key of the section at that index.
internal class ItemKeyAt(
    private val key: (SettingsSection) -> Any,
    private val items: List<SettingsSection>,
) : (Int) -> Any {
    /**
     * Lazy list keys must be unique, so distinct sections need distinct key values.
     */
    override fun invoke(index: Int): Any = key(items[index])
}

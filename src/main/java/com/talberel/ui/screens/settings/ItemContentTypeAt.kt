package com.talberel.ui.screens.settings

// Maps an item index to the content type of the section at that index.
internal class ItemContentTypeAt(
    private val contentType: (SettingsSection) -> Any?,
    private val items: List<SettingsSection>,
) : (Int) -> Any? {
    /**
     * Index must be below items.size, since items[index] throws IndexOutOfBoundsException
     * otherwise.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}

package com.talberel.ui.screens.settings

// Default contentType for the section items: no content type.
internal object NoContentType : (Any) -> Nothing? {
    /**
     * Returns null for every section, so all items share one content type.
     */
    override fun invoke(section: Any): Nothing? = null
}

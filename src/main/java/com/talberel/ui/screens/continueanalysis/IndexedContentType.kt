/*
 * Adapts a per-item content-type function to index lookup; the index must be within items.
 */
package com.talberel.ui.screens.continueanalysis

internal class IndexedContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

/*
 * Content-type function that returns null for every item it is given.
 */
package com.talberel.ui.screens.continueanalysis

internal object DefaultItemContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}

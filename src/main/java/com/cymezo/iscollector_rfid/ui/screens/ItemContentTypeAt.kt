/*
 * An index-based wrapper that looks up the item, then returns its content type.
 */
package com.cymezo.iscollector_rfid.ui.screens

internal class ItemContentTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}

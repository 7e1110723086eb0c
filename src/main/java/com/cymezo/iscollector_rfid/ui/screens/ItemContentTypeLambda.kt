/*
 * Maps a list index to its item's content type; the index must lie within the list.
 */
package com.cymezo.iscollector_rfid.ui.screens

private class ItemContentTypeLambda(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}

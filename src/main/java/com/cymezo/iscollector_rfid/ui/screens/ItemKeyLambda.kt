/*
 * Turns an item-based key function into an index-based one; an index outside the list throws.
 */
package com.cymezo.iscollector_rfid.ui.screens

private class ItemKeyLambda(
    private val key: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return key.invoke(items[index])
    }
}

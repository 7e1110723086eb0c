/*
 * Turns an item key function into an index-based one by list lookup.
 */
package com.cymezo.iscollector_rfid.ui.screens

internal class ItemKeyAt(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any =
        key(items[index])
}

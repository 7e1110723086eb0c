/*
 * A content-type function that gives every item a null type.
 */
package com.cymezo.iscollector_rfid.ui.screens

private object DefaultContentType : (Any) -> Nothing? {
    override fun invoke(value: Any) = null
}

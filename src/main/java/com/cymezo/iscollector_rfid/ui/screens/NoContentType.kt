/*
 * Content-type function that ignores its argument and always returns null.
 */
package com.cymezo.iscollector_rfid.ui.screens

internal val noContentType: (Any?) -> Nothing? = { null }

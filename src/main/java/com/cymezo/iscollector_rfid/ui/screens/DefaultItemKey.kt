package com.cymezo.iscollector_rfid.ui.screens

// Default content type for lazy list items: no content type.
private object DefaultItemKey : (Any?) -> Any? {

    /**
     * The argument is ignored, so every item maps to null.
     */
    override fun invoke(item: Any?): Any? {
        return null
    }
}

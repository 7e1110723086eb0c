/*
 * Maps cursor offsets between the clean text and its spaced display, where every character except
 * the last takes two slots.
 */
package com.cymezo.iscollector_rfid.ui.screens

import androidx.compose.ui.text.input.OffsetMapping

internal class TokenOffsetMapping(
    private val formatted: String,
    private val clean: String
) : OffsetMapping {

    // Con patrón "A B C" el i-ésimo carácter se muestra en la posición 2*i
    override fun originalToTransformed(offset: Int): Int {
        if (offset <= 0) return 0
        // For "ABC", offset 2 maps to 3, just after B in "A B C".
        return (offset * 2 - 1).coerceAtMost(formatted.length)
    }

    /**
     * Display offset 3 rounds back to 2.
     */
    override fun transformedToOriginal(offset: Int): Int =
        ((offset + 1) / 2).coerceAtMost(clean.length)
}

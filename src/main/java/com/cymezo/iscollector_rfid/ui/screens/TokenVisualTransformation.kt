/*
 * Displays typed text in uppercase, drops its spaces and puts one space between characters, so "ab
 * c" shows as "A B C". The display is paired with TokenOffsetMapping so the cursor moves between
 * typed and shown positions.
 */
package com.cymezo.iscollector_rfid.ui.screens

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

// ─────────────────────────────────────────────────────────────────────────────
// Formato visual: texto en mayúsculas, sin los espacios de la entrada y con
// un espacio entre cada carácter.
// ─────────────────────────────────────────────────────────────────────────────

internal class TokenVisualTransformation : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        val clean     = text.text.uppercase().replace(" ", "")
        val formatted = clean.toCharArray().joinToString(" ")
        return TransformedText(AnnotatedString(formatted), TokenOffsetMapping(formatted, clean))
    }
}

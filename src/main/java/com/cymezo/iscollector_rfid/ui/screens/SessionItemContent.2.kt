/*
 * Renders one tag row inside a lazy list item, followed by a divider.
 */
package com.cymezo.iscollector_rfid.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

import com.cymezo.iscollector_rfid.data.local.db.UhfTagReadWithDescription

/** Fila de una etiqueta en el detalle de la sesion, seguida de un separador. */
@Composable
internal fun LazyItemScope.SessionTagItem(tag: UhfTagReadWithDescription) {
    TagRow(tag)
    // The divider uses outlineVariant at half alpha and follows every row, including the last one.
    HorizontalDivider(
        color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f)
    )
}

/*
 * Shows a 20dp close icon button that ends name editing through the caller's callback.
 */
package com.cymezo.iscollector_rfid.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.unit.dp

/** Cancela la edicion del nombre, ocultando antes el teclado si lo hay. */
@Composable
internal fun NameCancelButton(
    keyboard: SoftwareKeyboardController?,
    onNameCancel: () -> Unit
) {
    // The keyboard is hidden before onNameCancel runs. If the controller is null, hiding is
    // skipped and the callback still runs.
    IconButton(
        onClick = {
            keyboard?.hide()
            onNameCancel()
        },
        modifier = Modifier.size(20.dp)
    ) {
        // A null contentDescription leaves the icon without a label for accessibility services.
        Icon(Icons.Default.Close, contentDescription = null)
    }
}

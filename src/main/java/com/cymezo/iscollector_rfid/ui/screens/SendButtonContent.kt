/*
 * Fills a send button's row with a small white spinner while isSending is true. Otherwise it shows
 * an upload icon, a 6dp gap and the send label. The RowScope receiver means it can only be called
 * inside a Row-based scope, such as a Button's content lambda.
 */
package com.cymezo.iscollector_rfid.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.cymezo.iscollector_rfid.R

/** Contenido del boton de envio: indicador de progreso mientras se envia, si no icono y texto. */
@Composable
internal fun RowScope.SendButtonContent(isSending: Boolean) {
    if (isSending) {
        // The spinner color is fixed to white rather than taken from the theme, and it replaces
        // both the icon and the label.
        CircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            color = Color.White,
            strokeWidth = 2.dp
        )
    } else {
        Icon(
            Icons.Default.CloudUpload,
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
        Spacer(Modifier.width(6.dp))
        // maxLines = 1 keeps the label on a single line when the button is narrow.
        Text(
            text = stringResource(R.string.send_data_send_button),
            maxLines = 1
        )
    }
}

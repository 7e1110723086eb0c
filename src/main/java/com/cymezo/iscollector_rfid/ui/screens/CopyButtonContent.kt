/*
 * Draws the inside of a copy button for the Confirm state: an icon, an 8 dp gap and a semibold
 * label. Both the icon and the label switch on the state's copied flag, showing a check and the
 * copied text when it is true and the copy icon and copy text otherwise.
 */
package com.cymezo.iscollector_rfid.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.cymezo.iscollector_rfid.R
import com.cymezo.iscollector_rfid.ui.viewmodel.IdentifyUiState

@Composable
internal fun CopyButtonContent(currentState: IdentifyUiState.Confirm) {
    // The icon has a null content description, so the label next to it carries the meaning for
    // accessibility.
    Icon(if (currentState.copied) Icons.Filled.Check else Icons.Filled.ContentCopy, null)
    Spacer(Modifier.width(8.dp))
    Text(
        if (currentState.copied) stringResource(R.string.identify_tag_copied)
        else                     stringResource(R.string.identify_tag_copy),
        fontWeight = FontWeight.SemiBold,
    )
}

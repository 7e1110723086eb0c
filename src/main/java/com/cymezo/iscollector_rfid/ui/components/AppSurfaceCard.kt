/*
 * The white, outlined, rounded card that every screen groups its content in.
 */
package com.cymezo.iscollector_rfid.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cymezo.iscollector_rfid.ui.theme.AppBorder
import com.cymezo.iscollector_rfid.ui.theme.AppCard

/**
 * The modifier applies to the card itself. Content runs in the Card's ColumnScope, so children
 * stack vertically.
 */
@Composable
fun AppSurfaceCard(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit
) {
    // The card adds no inner padding; callers pad their own content, as AboutCardContent does with
    // 20dp.
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = AppCard),
        border = BorderStroke(1.dp, AppBorder),
        content = content
    )
}

/*
 * The screens' background: a light vertical gradient (tinted with the brand colour when branded),
 * an optional soft glow at the top, and a padded column for the content. It never scrolls; content
 * that can be long brings its own scrolling.
 */
package com.cymezo.iscollector_rfid.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.cymezo.iscollector_rfid.ui.theme.AppBackgroundEnd
import com.cymezo.iscollector_rfid.ui.theme.AppBackgroundStart
import com.cymezo.iscollector_rfid.ui.theme.AppPrimarySoft

@Composable
fun GradientScreenContainer(
    modifier: Modifier = Modifier,
    showTopGlow: Boolean = false,
    centerVertically: Boolean = false,
    includeVerticalPadding: Boolean = false,
    isBranded: Boolean = false,
    content: @Composable ColumnScope.() -> Unit
) {
    val top = if (isBranded) AppPrimarySoft else AppBackgroundStart
    Box(modifier = modifier.background(Brush.verticalGradient(listOf(top, AppBackgroundEnd)))) {
        if (showTopGlow) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(160.dp)
                    .background(Brush.verticalGradient(listOf(AppPrimarySoft, Color.Transparent)))
            )
        }
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp, vertical = if (includeVerticalPadding) 16.dp else 0.dp),
            verticalArrangement = if (centerVertically) Arrangement.Center else Arrangement.Top,
            content = content
        )
    }
}

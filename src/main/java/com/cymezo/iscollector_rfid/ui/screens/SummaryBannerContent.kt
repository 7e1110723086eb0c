/*
 * Renders a two-part summary banner into the caller's Column: an areas row with total, completed
 * and pending counts, then an optional count row with found, pending-item and unexpected counts.
 * Every value arrives as a parameter and is only turned into text here, so the caller owns the
 * counting and recomposes this with new numbers.
 */
package com.cymezo.iscollector_rfid.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.cymezo.iscollector_rfid.R
import com.cymezo.iscollector_rfid.ui.theme.AppWhite

@Composable
internal fun ColumnScope.SummaryBannerContent(
    hasList: Boolean, found: Int, hideUnexpected: Boolean, unexpected: Int,
    total: Int, completed: Int, pending: Int, itemsPending: Int
) {
    SummaryTitle(stringResource(R.string.inventory_detail_areas_title), Modifier.padding(top = 12.dp))
    Row(
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top,
        modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, top = 4.dp, bottom = 16.dp)
    ) {
        SummaryChip(stringResource(R.string.inventory_detail_total),     total.toString(),     AppWhite)
        VerticalDivider(modifier = Modifier.height(40.dp), color = AppWhite.copy(0.3f))
        SummaryChip(stringResource(R.string.inventory_detail_completed), completed.toString(), Color(0xFF81C784))
        VerticalDivider(modifier = Modifier.height(40.dp), color = AppWhite.copy(0.3f))
        SummaryChip(stringResource(R.string.inventory_detail_pending),   pending.toString(),   Color(0xFFFFCC80))
    }

    // Fila de conteo: solo visible cuando hay algún dato que mostrar
    if (hasList || found > 0 || (!hideUnexpected && unexpected > 0)) {
        // Reaching here needs a list, at least one find, or visible unexpected tags. For example,
        // hasList false, found 0 and unexpected 5 with hideUnexpected true keeps this whole block
        // hidden.
        HorizontalDivider(modifier = Modifier.padding(horizontal = 16.dp), color = AppWhite.copy(0.2f))
        SummaryTitle(stringResource(R.string.inventory_detail_count_title), Modifier.padding(top = 10.dp))
        Row(
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top,
            modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, top = 4.dp, bottom = 12.dp)
        ) {
            // Found is the only fixed chip in this row, so each optional chip below adds its own
            // divider before it and the row never starts or ends with a divider.
            SummaryChip(stringResource(R.string.inventory_detail_found), found.toString(), Color(0xFFA5D6A7))
            if (hasList) {
                VerticalDivider(modifier = Modifier.height(32.dp), color = AppWhite.copy(0.3f))
                SummaryChip(stringResource(R.string.inventory_detail_items_pending), itemsPending.toString(), Color(0xFFEF9A9A))
            }
            // Once the row is visible, this chip depends only on hideUnexpected, so it can show 0
            // when the row was opened by found or hasList.
            if (!hideUnexpected) {
                VerticalDivider(modifier = Modifier.height(32.dp), color = AppWhite.copy(0.3f))
                SummaryChip(stringResource(R.string.inventory_detail_unexpected), unexpected.toString(), Color(0xFFFFCC80))
            }
        }
    }
}

/*
 * Draws one row of a paged product description list: it reads the entity at the given index and
 * shows it in a full-width card once it has loaded.
 */
package com.cymezo.iscollector_rfid.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import com.cymezo.iscollector_rfid.data.local.db.ProductDescriptionEntity
import com.cymezo.iscollector_rfid.ui.components.AppSurfaceCard
import com.cymezo.iscollector_rfid.ui.theme.AppTextPrimary
import com.cymezo.iscollector_rfid.ui.theme.AppTextSecondary

internal class DescriptionItemContent(
    private val pagingItems: LazyPagingItems<ProductDescriptionEntity>,
) {
    @Composable
    fun invoke(itemScope: LazyItemScope, index: Int) {
        // Indexing LazyPagingItems also signals Paging to load pages near this position, and a
        // null placeholder draws nothing until its data arrives.
        val entity = pagingItems[index] ?: return
        AppSurfaceCard(modifier = Modifier.fillMaxWidth()) {
            DescriptionCardContent(entity)
        }
    }
}

/**
 * The card body of one description: its code, the description and the extra info lines that are
 * not blank.
 */
@Composable
private fun DescriptionCardContent(entity: ProductDescriptionEntity) {
    Column(modifier = Modifier.padding(12.dp)) {
        Text(
            text = entity.code.orEmpty(),
            style = MaterialTheme.typography.labelMedium,
            color = AppTextSecondary,
        )
        Text(
            text = entity.description.orEmpty(),
            style = MaterialTheme.typography.bodyMedium,
            color = AppTextPrimary,
            fontWeight = FontWeight.SemiBold,
        )
        listOf(entity.extraInfo1, entity.extraInfo2).filterNot { it.isNullOrBlank() }.forEach {
            Text(text = it.orEmpty(), style = MaterialTheme.typography.bodySmall, color = AppTextSecondary)
        }
    }
}

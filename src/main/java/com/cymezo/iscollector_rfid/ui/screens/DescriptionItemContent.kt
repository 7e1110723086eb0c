/*
 * Draws one row of a paged product description list: it reads the entity at the given index and
 * shows it in a full-width card once it has loaded.
 */
package com.cymezo.iscollector_rfid.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.paging.compose.LazyPagingItems
import com.cymezo.iscollector_rfid.data.local.db.ProductDescriptionEntity
import com.cymezo.iscollector_rfid.ui.components.AppSurfaceCard

private class DescriptionItemContent(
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

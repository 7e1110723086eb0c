/*
 * Holds the inventory detail screen state. Its derived totals are not stored; they are recomputed
 * from sectors on every read, so a copy with new sectors updates them. The item-list fields track
 * tag counts on the server and locally, and the list's sync lifecycle, which starts at NO_LIST.
 */
package com.cymezo.iscollector_rfid.ui.state

data class InventoryDetailUiState(
    val isLoadingLocal: Boolean = true,
    val isRefreshing: Boolean = false,
    val inventoryName: String = "",
    val sectors: List<SectorUiModel> = emptyList(),
    val lastUpdated: String? = null,
    val errorMessage: String? = null,
    val idOptReadCode: Int = 1,        // 2 = oculta NÃO ESPERADO
    // ── ciclo de vida da lista de itens ─────────────────────────────────────
    val qtyItemsServer: Int = 0,       // Total de tags no servidor
    val qtyItemsLocal: Int = 0,        // Total de tags na lista local
    val listSyncStatus: ListSyncStatus = ListSyncStatus.NO_LIST,
    val downloadProgress: String? = null
) {
    /**
     * True only when idOptReadCode is 2, so the default of 1 shows unexpected counts.
     */
    val hideUnexpected: Boolean get() = idOptReadCode == 2
    val totalAreas:     Int get() = sectors.sumOf { it.qtyArea }
    val totalCompleted: Int get() = sectors.sumOf { it.qtyAreaCompleted }
    /**
     * Not clamped at zero, unlike totalItemsPending: 5 areas with 3 completed gives 2.
     */
    val totalPending:   Int get() = totalAreas - totalCompleted

    // FOUND = códigos únicos encontrados em todas as áreas
    // Deduplica entre áreas para não contar o mesmo EPC em dois setores
    val totalFound: Int get() = sectors
        .flatMap { sector -> sector.areas.flatMap { area -> area.foundCodes } }
        .toSet()
        .size

    // UNEXPECTED = soma dos contadores por área
    val totalUnexpected: Int get() = sectors.sumOf { s -> s.areas.sumOf { it.unexpected } }

    // Itens pendentes: total local - encontrados (mínimo 0)
    val totalItemsPending: Int get() = (qtyItemsLocal - totalFound).coerceAtLeast(0)
}

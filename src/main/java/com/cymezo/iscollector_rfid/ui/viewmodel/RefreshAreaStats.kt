/*
 * Recomputes per-area counts and display status for the sectors already in the UI state, then
 * publishes them in a single state update. It collects every area id, makes one batched DAO call
 * per source (scanned EPCs, sent flags, finalization records, completed flags), and turns each
 * result into a map keyed by area id. Each area is then resolved by map lookups, with no per-area
 * queries. The inventory's item codes form a set that splits each area's scanned EPCs into the two
 * counts.
 */
package com.cymezo.iscollector_rfid.ui.viewmodel

import com.cymezo.iscollector_rfid.ui.state.AreaDisplayStatus
import com.cymezo.iscollector_rfid.ui.state.AreaStatus
import com.cymezo.iscollector_rfid.ui.state.SectorUiModel

// Monta o mapa de estatísticas por área // mapeamento área → status

suspend fun InventoryDetailViewModel.refreshAreaStats(currentSectors: List<SectorUiModel>) {

    // ===============================
    // 1. Coleta todos os IDs de área
    // ===============================
    val areaIds = currentSectors.flatMap { sector ->
        sector.areas.map { it.idArea }
    }

    // ===============================
    // 2. Snapshot do cache local
    // ===============================
    val inventoryItems = itemDao.getItems(idInventory)
    // A set gives fast membership checks in the per-area counts below, and duplicate item codes
    // collapse into one entry.
    val inventoryEpcSet = inventoryItems.map { it.code }.toSet()

    // ===============================
    // 3. 1 query → EPCs por área
    // ===============================
    val epcRows = uhfDao.getScannedEpcsBatchByArea(areaIds)
    // groupBy keeps every EPC row for an area, duplicates included. An area with no rows is absent
    // from the map and becomes an empty list below.
    val epcsByArea: Map<Int, List<String>> =
        epcRows.groupBy(
            keySelector = { it.idArea },
            valueTransform = { it.epc }
        )

    // ===============================
    // 4. 1 query → enviados (banco)
    // ===============================
    val sentRows = uhfDao.getSentStatusBatchByArea(areaIds)
    // If an area appears in more than one row, associate keeps the last row's flag.
    val sentByArea: Map<Int, Boolean> =
        sentRows.associate { it.idArea to it.sentToServer }

    // ===============================
    // 5. 1 query → área finalizada (DB local)
    // ===============================
    val finalizadoEntities = areaDao.getAll(areaIds)
    // The whole entity is kept because only its finalizado field is read later. An area without a
    // record looks up as null.
    val finalizadoByArea =
        finalizadoEntities.associateBy { it.idArea }

    // ===============================
    // 6. 1 query → completed da área
    // ===============================
    val areaEntities = sectorDao.getAreasByIds(areaIds)
    val completedByArea =
        areaEntities.associate { it.idArea to it.completed }

    // ===============================
    // 7. Recalcula estatísticas por área
    // ===============================
    val updatedSectors = currentSectors.map { sector ->

        val updatedAreas = sector.areas.map { area ->

            val liveEpcs =
                epcsByArea[area.idArea].orEmpty()

            // The two counts always add up to liveEpcs.size. For example, 5 EPCs with 3 of them
            // among the inventory codes give found 3 and unexpected 2. A duplicated EPC is
            // counted each time it appears.
            val foundCount =
                liveEpcs.count { inventoryEpcSet.contains(it) }

            val unexpectedCount =
                liveEpcs.count { !inventoryEpcSet.contains(it) }

            // An area with no sent row is treated as not sent.
            val sentToServer =
                sentByArea[area.idArea] ?: false

            val finalizado =
                finalizadoByArea[area.idArea]

            // A missing row defaults to "N", which means not DONE. Completed takes precedence in
            // the status decision, so an area with both completed "S" and finalizado "S" shows
            // DONE.
            val completed =
                completedByArea[area.idArea] ?: "N"

            // ===============================
            // 8. Status FINAL (decisão única)
            // ===============================
            val displayStatus = when {

                // ✅ 1º: área concluída
                completed == "S" ->
                    AreaDisplayStatus.DONE

                // 🔄 2º: finalização de scan (DB local)
                finalizado?.finalizado == "S" ->
                    AreaDisplayStatus.FINALIZED

                // ⏳ default
                else ->
                    AreaDisplayStatus.PENDING
            }

            // The legacy status depends only on completed. foundCodes keeps only EPCs found in
            // the inventory set and removes duplicates, so its size can be smaller than foundCount.
            area.copy(

                // ---------------------------------
                // LEGADO
                // ---------------------------------
                status =
                    if (completed == "S")
                        AreaStatus.DONE
                    else
                        AreaStatus.PENDING,

                // ---------------------------------
                // LIVE STATUS (UI REATIVA)
                // ---------------------------------
                found = foundCount,
                unexpected = unexpectedCount,
                foundCodes = liveEpcs
                    .filter { inventoryEpcSet.contains(it) }
                    .toSet(),
                sentToServer = sentToServer,

                // ---------------------------------
                // STATUS DE EXIBIÇÃO
                // ---------------------------------
                displayStatus = displayStatus
            )
        }

        // Only the areas are replaced; other sector fields are carried over. The whole list is
        // then written to state once, so observers see a single emission.
        sector.copy(areas = updatedAreas)
    }

    // ===============================
    // 9. Atualiza UI uma única vez
    // ===============================
    _uiState.value =
        _uiState.value.copy(sectors = updatedSectors)
}

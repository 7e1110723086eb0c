/*
 * Rebuilds the local sector and area rows for the view model's inventory from a server detail
 * response, then syncs the finished-area markers. Sectors are deleted and reinserted, and the
 * areas nested in each sector are flattened and inserted. Each area's completed flag then decides
 * whether a finished-area record is added or removed.
 */
package com.cymezo.iscollector_rfid.ui.viewmodel

import com.cymezo.iscollector_rfid.data.local.db.AreaFinalizadoEntity
import com.cymezo.iscollector_rfid.data.local.db.InventoryAreaEntity
import com.cymezo.iscollector_rfid.data.local.db.InventorySectorEntity
import com.cymezo.iscollector_rfid.data.model.response.InventoryDetailResponse

internal class InventoryRefresher(
    private val model: InventoryDetailViewModel,
    private val body: InventoryDetailResponse
) {
    suspend fun refresh() {
        model.sectorDao.deleteSectors(model.idInventory)

        val sectors = body.sectors.map {
            InventorySectorEntity(
                idSector = it.idSector,
                idInventory = model.idInventory,
                sectorName = it.sectorName,
                qtyArea = it.qtyArea,
                qtyAreaCompleted = it.qtyAreaCompleted,
                countDuration = it.countDuration
            )
        }
        model.sectorDao.insertSectors(sectors)

        // Each area takes the idSector of the sector it is nested under, because the response
        // nesting is the only link between them.
        val areas = body.sectors.flatMap { sector ->
            sector.areas.map { areaDto ->
                InventoryAreaEntity(
                    idArea = areaDto.idArea,
                    idSector = sector.idSector,
                    idInventory = model.idInventory,
                    rangeArea = areaDto.rangeArea,
                    areaName = areaDto.areaName,
                    completed = areaDto.completed
                )
            }
        }
        model.sectorDao.insertAreas(areas)

        areas.forEach {
            if (it.completed == "S") {
                // An existing record is kept as it is, so flags already stored for that area
                // survive the refresh.
                val existing = model.areaDao.get(it.idArea)
                if (existing == null) {
                    model.areaDao.upsert(
                        AreaFinalizadoEntity(
                            idArea = it.idArea,
                            finalizado = "S",
                            trasmitido = "S"
                        )
                    )
                }
            } else {
                // Any value other than exactly S removes the finished marker for that area.
                model.areaDao.delete(it.idArea)
            }
        }
    }
}

/*
 * Loads the stored areas for a list of sectors, passing only their sector ids to the view model's
 * sector DAO in one call.
 */
package com.cymezo.iscollector_rfid.ui.viewmodel

import com.cymezo.iscollector_rfid.data.local.db.InventoryAreaEntity
import com.cymezo.iscollector_rfid.data.local.db.InventorySectorEntity

internal class InventoryAreasLoader(
    private val model: InventoryDetailViewModel,
    private val sectors: List<InventorySectorEntity>
) {
    suspend fun loadAreas(): List<InventoryAreaEntity> {
        return model.sectorDao.getAreasForSectors(sectors.map { it.idSector })
    }
}

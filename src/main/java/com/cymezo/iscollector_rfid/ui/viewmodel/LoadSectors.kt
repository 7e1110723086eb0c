package com.cymezo.iscollector_rfid.ui.viewmodel

import com.cymezo.iscollector_rfid.data.local.db.InventorySectorEntity

// Lê os setores do Room

suspend fun InventoryDetailViewModel.loadSectors(): List<InventorySectorEntity> =
    sectorDao.getSectors(idInventory)

package com.cymezo.iscollector_rfid.ui.viewmodel

import com.cymezo.iscollector_rfid.data.device.DeviceInfo
import com.cymezo.iscollector_rfid.data.model.request.InventoryDetailRequest
import com.cymezo.iscollector_rfid.data.model.response.InventoryDetailResponse
import retrofit2.Response

// Busca o detalhe do inventário na API

suspend fun InventoryDetailViewModel.fetchInventoryDetail(
    device: DeviceInfo
): Response<InventoryDetailResponse> = api.getInventoryDetail(
    InventoryDetailRequest(
        iddevice = device.iddevice,
        language = device.language,
        version = device.version,
        idinventory = idInventory
    )
)

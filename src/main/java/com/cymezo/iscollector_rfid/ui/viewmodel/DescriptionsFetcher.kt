/*
 * Requests descriptions for the view model's current inventory from its API, building the request
 * from device details and a shared, mutable sequence value.
 */
package com.cymezo.iscollector_rfid.ui.viewmodel

import com.cymezo.iscollector_rfid.data.device.DeviceInfo
import com.cymezo.iscollector_rfid.data.model.request.DescriptionsRequest
import com.cymezo.iscollector_rfid.data.model.response.DescriptionsResponse

import kotlin.jvm.internal.Ref

import retrofit2.Response

internal class DescriptionsFetcher(
    private val model: InventoryDetailViewModel,
    private val device: DeviceInfo,
    private val maxSequence: Ref.IntRef
) {
    suspend fun fetch(): Response<DescriptionsResponse> {
        // The sequence is read each time fetch runs, so changes to the shared Ref between calls
        // alter the next request.
        return model.api.getDescriptions(
            DescriptionsRequest(
                device.iddevice,
                device.language,
                device.version,
                "INVENTORY",
                model.idInventory,
                0,
                maxSequence.element
            )
        )
    }
}

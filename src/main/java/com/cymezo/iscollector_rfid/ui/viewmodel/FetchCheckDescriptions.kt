/*
 * Sends a descriptions request through the view model's API and returns the raw Retrofit response,
 * so the caller checks status and body itself.
 */
package com.cymezo.iscollector_rfid.ui.viewmodel

import com.cymezo.iscollector_rfid.data.model.request.DescriptionsRequest
import com.cymezo.iscollector_rfid.data.model.response.DescriptionsResponse

import retrofit2.Response

internal suspend fun fetchCheckDescriptions(
    model: ScanCountingViewModel,
    request: DescriptionsRequest
): Response<DescriptionsResponse> {
    return model.api.getDescriptions(request)
}

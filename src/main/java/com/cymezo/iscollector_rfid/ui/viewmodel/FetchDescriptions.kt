/*
 * Passes a descriptions request to the view model's api and returns the raw Retrofit Response, so
 * callers check status and body themselves.
 */
package com.cymezo.iscollector_rfid.ui.viewmodel

import com.cymezo.iscollector_rfid.data.model.request.DescriptionsRequest
import com.cymezo.iscollector_rfid.data.model.response.DescriptionsResponse

import retrofit2.Response

suspend fun ScanAreaViewModel.fetchDescriptions(
    request: DescriptionsRequest
): Response<DescriptionsResponse> = api.getDescriptions(request)

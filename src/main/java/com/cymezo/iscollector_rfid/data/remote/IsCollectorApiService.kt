/*
 * The server's endpoints as one Retrofit interface: each posts its request class as the JSON body
 * to an ApiConstants path and returns the raw Response, so callers read the HTTP code, the body or
 * the error body themselves.
 */
package com.cymezo.iscollector_rfid.data.remote

import com.cymezo.iscollector_rfid.data.model.request.AccountRequest
import com.cymezo.iscollector_rfid.data.model.request.AttachDeviceRequest
import com.cymezo.iscollector_rfid.data.model.request.ChecksRequest
import com.cymezo.iscollector_rfid.data.model.request.CreateAccountRequest
import com.cymezo.iscollector_rfid.data.model.request.DescriptionsRequest
import com.cymezo.iscollector_rfid.data.model.request.InventoriesRequest
import com.cymezo.iscollector_rfid.data.model.request.InventoryDetailRequest
import com.cymezo.iscollector_rfid.data.model.request.SendCollectionRequest
import com.cymezo.iscollector_rfid.data.model.response.AccountApiResponse
import com.cymezo.iscollector_rfid.data.model.response.ChecksResponse
import com.cymezo.iscollector_rfid.data.model.response.DescriptionsResponse
import com.cymezo.iscollector_rfid.data.model.response.InventoriesResponse
import com.cymezo.iscollector_rfid.data.model.response.InventoryDetailResponse
import com.cymezo.iscollector_rfid.data.model.response.SendCollectionResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

@JvmSuppressWildcards
interface IsCollectorApiService {
    /**
     * Every method repeats the same two headers from ApiConstants, so a change to the accepted or
     * sent media type goes in those constants. A non-2xx status does not throw; it comes back in
     * the Response with a null body() and an errorBody(). Network and conversion failures do throw
     * from the suspend call, so callers need both paths.
     */
    @Headers("Accept: ${ApiConstants.HEADER_ACCEPT}", "Content-Type: ${ApiConstants.HEADER_CONTENT_TYPE}")
    @POST(ApiConstants.ACCOUNT)
    suspend fun getAccount(@Body request: AccountRequest): Response<AccountApiResponse>

    /**
     * attachDevice answers with the same AccountApiResponse as getAccount, so one parser handles
     * both results.
     */
    @Headers("Accept: ${ApiConstants.HEADER_ACCEPT}", "Content-Type: ${ApiConstants.HEADER_CONTENT_TYPE}")
    @POST(ApiConstants.ATTACH_DEVICE)
    suspend fun attachDevice(@Body request: AttachDeviceRequest): Response<AccountApiResponse>

    /**
     * createAccount also returns AccountApiResponse, which makes three endpoints share one
     * response shape; changing that class affects all three.
     */
    @Headers("Accept: ${ApiConstants.HEADER_ACCEPT}", "Content-Type: ${ApiConstants.HEADER_CONTENT_TYPE}")
    @POST(ApiConstants.CREATE_ACCOUNT)
    suspend fun createAccount(@Body request: CreateAccountRequest): Response<AccountApiResponse>

    /**
     * The path and body class are the only things that differ from the other methods.
     */
    @Headers("Accept: ${ApiConstants.HEADER_ACCEPT}", "Content-Type: ${ApiConstants.HEADER_CONTENT_TYPE}")
    @POST(ApiConstants.CHECKS)
    suspend fun getChecks(@Body request: ChecksRequest): Response<ChecksResponse>

    @Headers("Accept: ${ApiConstants.HEADER_ACCEPT}", "Content-Type: ${ApiConstants.HEADER_CONTENT_TYPE}")
    @POST(ApiConstants.INVENTORIES)
    suspend fun getInventories(@Body request: InventoriesRequest): Response<InventoriesResponse>

    @Headers("Accept: ${ApiConstants.HEADER_ACCEPT}", "Content-Type: ${ApiConstants.HEADER_CONTENT_TYPE}")
    @POST(ApiConstants.INVENTORY_DETAIL)
    suspend fun getInventoryDetail(@Body request: InventoryDetailRequest): Response<InventoryDetailResponse>

    @Headers("Accept: ${ApiConstants.HEADER_ACCEPT}", "Content-Type: ${ApiConstants.HEADER_CONTENT_TYPE}")
    @POST(ApiConstants.DESCRIPTIONS)
    suspend fun getDescriptions(@Body request: DescriptionsRequest): Response<DescriptionsResponse>

    /**
     * sendCollection is the only method here with its own SendCollectionResponse type.
     */
    @Headers("Accept: ${ApiConstants.HEADER_ACCEPT}", "Content-Type: ${ApiConstants.HEADER_CONTENT_TYPE}")
    @POST(ApiConstants.SEND_COLLECTION)
    suspend fun sendCollection(@Body request: SendCollectionRequest): Response<SendCollectionResponse>
}

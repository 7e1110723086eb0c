/*
 * Wraps the remote API, the session store and the local database behind suspend calls that report
 * outcomes as Result or as a Flow of progress. Account calls build a request from the device info,
 * send it, and pass the reply to handleResponse. That method turns HTTP and body failures into
 * localized messages and stores the returned session on success. The description download first
 * deletes the stored product table. It then pages through the server by the number of records
 * already fetched, inserting each page and emitting progress, and finally merges option fields
 * from the last page into the saved session. Collection uploads serialize tag reads into a JSON
 * string inside the request and map errors the same way.
 */
package com.cymezo.iscollector_rfid.data.repository

import android.content.Context
import android.util.Log
import androidx.paging.PagingSource
import com.cymezo.iscollector_rfid.R
import com.cymezo.iscollector_rfid.data.device.DeviceInfoProvider
import com.cymezo.iscollector_rfid.data.local.SessionDataStore
import com.cymezo.iscollector_rfid.data.local.db.AppDatabase
import com.cymezo.iscollector_rfid.data.local.db.ProductDescriptionEntity
import com.cymezo.iscollector_rfid.data.local.db.UhfTagReadWithDescription
import com.cymezo.iscollector_rfid.data.model.request.AccountRequest
import com.cymezo.iscollector_rfid.data.model.request.AttachDeviceRequest
import com.cymezo.iscollector_rfid.data.model.request.CollectionItemRequest
import com.cymezo.iscollector_rfid.data.model.request.CreateAccountRequest
import com.cymezo.iscollector_rfid.data.model.request.DescriptionsRequest
import com.cymezo.iscollector_rfid.data.model.request.SendCollectionRequest
import com.cymezo.iscollector_rfid.data.model.response.AccountApiResponse
import com.cymezo.iscollector_rfid.data.model.response.DescriptionsResponse
import com.cymezo.iscollector_rfid.data.model.response.SendCollectionResponse
import com.cymezo.iscollector_rfid.data.model.response.toSession
import com.cymezo.iscollector_rfid.data.model.session.AccountSession
import com.cymezo.iscollector_rfid.data.remote.RetrofitProvider
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import retrofit2.Response
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Holds no mutable state of its own: the saved session lives in sessionDataStore and the
 * descriptions in database, so every write here goes to one of those.
 */
class IsCollectorRepository(
    private val deviceInfoProvider: DeviceInfoProvider,
    private val context: Context,
    private val sessionDataStore: SessionDataStore,
    private val database: AppDatabase
) {
    /**
     * Shared API client from RetrofitProvider; every network call in this class goes through it.
     */
    private val api = RetrofitProvider.apiService
    /**
     * Used only by handleResponse to parse an error body into AccountApiResponse; the upload
     * methods build their own instance.
     */
    private val gson = Gson()

    /**
     * Links this device to an account by token. A null nickname falls back to the provider's
     * default, so the request always carries one. On success handleResponse also replaces the
     * saved session.
     */
    suspend fun attachDevice(token: String, nickname: String? = null): Result<AccountApiResponse> {
        return try {
            val info = deviceInfoProvider.getDeviceInfo(nickname ?: deviceInfoProvider.defaultNickname)
            val request = AttachDeviceRequest(
                iddevice = info.iddevice,
                language = info.language,
                version = info.version,
                countrycodevalue = info.countrycodevalue,
                osname = info.osname,
                nickname = info.nickname,
                attachtoken = token
            )
            handleResponse(api.attachDevice(request))
        } catch (e: Exception) {
            Log.e("Repository", "attachDevice error", e)
            // Any exception, including one thrown while building the device info, is rewrapped so
            // callers see only the mapped message, not the original type.
            Result.failure(Exception(mapExceptionToMessage(e)))
        }
    }

    /**
     * Registers a new account together with this device, passing the caller's nickname to the
     * device info as given; result handling and session saving match attachDevice.
     */
    suspend fun createAccount(
        accountName: String,
        name: String,
        email: String,
        password: String,
        nickname: String
    ): Result<AccountApiResponse> {
        return try {
            val info = deviceInfoProvider.getDeviceInfo(nickname)
            val request = CreateAccountRequest(
                iddevice = info.iddevice,
                language = info.language,
                version = info.version,
                countrycodevalue = info.countrycodevalue,
                osname = info.osname,
                nickname = info.nickname,
                nameaccount = accountName,
                name = name,
                email = email,
                password = password
            )
            handleResponse(api.createAccount(request))
        } catch (e: Exception) {
            Log.e("Repository", "createAccount error", e)
            Result.failure(Exception(mapExceptionToMessage(e)))
        }
    }

    /**
     * Fetches the account linked to this device using only device fields, with no token or
     * credentials; a successful reply overwrites the saved session through handleResponse.
     */
    suspend fun getAccount(): Result<AccountApiResponse> {
        return try {
            val info = deviceInfoProvider.getDeviceInfo()
            val request = AccountRequest(
                iddevice = info.iddevice,
                language = info.language,
                version = info.version,
                countrycodevalue = info.countrycodevalue,
                osname = info.osname
            )
            handleResponse(api.getAccount(request))
        } catch (e: Exception) {
            Log.e("Repository", "getAccount error", e)
            Result.failure(Exception(mapExceptionToMessage(e)))
        }
    }

    /**
     * Merges the account options carried by a descriptions reply into the saved session. A field
     * is replaced only when the reply sends a non-null value, so a reply with optreadcode null
     * keeps the current optreadcode. Does nothing when the reply is null or no session is saved.
     */
    private suspend fun updateAccountConfigFromDescriptions(body: DescriptionsResponse?) {
        body ?: return
        val current = sessionDataStore.getSessionOnce() ?: return
        val updated = current.copy(
            idoptreadcode = body.idoptreadcode ?: current.idoptreadcode,
            optreadcode = body.optreadcode ?: current.optreadcode,
            idoptpallet = body.idoptpallet ?: current.idoptpallet,
            optpallet = body.optpallet ?: current.optpallet,
            idoptlistmode = body.idoptlistmode ?: current.idoptlistmode,
            optlistmode = body.optlistmode ?: current.optlistmode,
            allowdataedit = body.allowdataedit ?: current.allowdataedit,
            employeecontrol = body.employeecontrol ?: current.employeecontrol
        )
        sessionDataStore.saveSession(updated)
    }

    /**
     * Turns an account reply into a Result and is the only place the account calls write the
     * session. A non-2xx reply takes its message from the parsed error body first, then from the
     * body, then from the HTTP code. A 2xx reply with a null body or isSuccess false fails with
     * the body's first error or a generic message.
     */
    private suspend fun handleResponse(response: Response<AccountApiResponse>): Result<AccountApiResponse> {
        val body = response.body()
        if (!response.isSuccessful) {
            val errorBody = response.errorBody()?.string()
            // A malformed error body must not throw out of this method, so a parse failure yields
            // null and the fallbacks apply.
            val errorResponse = try {
                gson.fromJson(errorBody, AccountApiResponse::class.java)
            } catch (e: Exception) {
                null
            }

            val message = errorResponse?.firstErrorMessage
                ?: body?.firstErrorMessage
                ?: defaultHttpMessage(response.code())
            return Result.failure(Exception(message))
        }

        if (body == null || !body.isSuccess) {
            val message = body?.firstErrorMessage
                ?: context.getString(R.string.error_unknown)
            return Result.failure(Exception(message))
        }

        // Reached only for a 2xx reply with isSuccess true; saveSession is awaited before success
        // is returned.
        sessionDataStore.saveSession(body.toSession())
        return Result.success(body)
    }

    /**
     * Order matters: UnknownHostException and SocketTimeoutException are both IOException
     * subclasses, so they must be tested before the IOException branch or they would get the
     * generic network text. Other exceptions keep their own message when one is set.
     */
    private fun mapExceptionToMessage(e: Exception): String {
        return when (e) {
            is UnknownHostException -> context.getString(R.string.error_no_network)
            is SocketTimeoutException -> context.getString(R.string.error_timeout)
            is IOException -> context.getString(R.string.error_network_generic)
            else -> e.message ?: context.getString(R.string.error_unknown)
        }
    }

    /**
     * Used when the server gave no message. 401, 404 and 500 get their own text, and any other
     * code, say 503, is inserted into the generic template.
     */
    private fun defaultHttpMessage(code: Int): String {
        return when (code) {
            401 -> context.getString(R.string.error_unauthorized)
            404 -> context.getString(R.string.error_server_not_found)
            500 -> context.getString(R.string.error_server_internal)
            else -> context.getString(R.string.error_http_generic, code)
        }
    }

    fun observeSession(): Flow<AccountSession?> = sessionDataStore.sessionFlow

    suspend fun getSavedSession(): AccountSession? = sessionDataStore.getSessionOnce()

    /**
     * Clears only the stored session; downloaded descriptions in the database are left as they
     * are.
     */
    suspend fun clearSession() = sessionDataStore.clearSession()

    /**
     * Downloads all product descriptions into the local table as a cold flow, so the work runs
     * again each time it is collected. It emits Page after every stored page, then Done, or a
     * single Error and stops. Errors are emitted rather than thrown, and the catch operator maps
     * anything else, such as a database failure, the same way.
     */
    fun downloadDescriptionsFlow(): Flow<DownloadProgress> = flow {
            val dao = database.productDescriptionDao()
            val info = deviceInfoProvider.getDeviceInfo()
            // Existing rows are deleted before the first request, so a download that fails partway
            // leaves only the pages stored so far.
            dao.deleteAll()
            var fetched = 0
            // Starts at Int.MAX_VALUE so the loop runs at least once; the first reply sets the
            // real total.
            var total = Int.MAX_VALUE
            var shouldContinue = true
            var attempt = 0
            var lastResponse: com.cymezo.iscollector_rfid.data.model.response.DescriptionsResponse? = null
            // Caps the number of requests, so a server that keeps asking to continue cannot keep
            // the loop running forever.
            val maxPages = 1000
            var previousFetched = -1

            // Stops when the fetched count reaches the server's total or the server clears
            // shouldContinue, whichever comes first.
            while (fetched < total && shouldContinue) {
                // attempt counts requests and is also the page number reported in Page.
                attempt++
                if (attempt > maxPages) {
                    emit(DownloadProgress.Error(context.getString(R.string.error_download_max_pages)))
                    return@flow
                }

                // Offset paging: each request asks for records after the ones already fetched, so
                // with pages of 500 the requests carry 0, 500, 1000 and so on.
                val response = try {
                    api.getDescriptions(
                        DescriptionsRequest(
                            iddevice = info.iddevice,
                            language = info.language,
                            version = info.version,
                            type = "SINGLE",
                            idinventory = 0,
                            idcheck = 0,
                            maxsequence = fetched
                        )
                    )
                } catch (e: Exception) {
                    emit(DownloadProgress.Error(mapExceptionToMessage(e)))
                    return@flow
                }

                // An HTTP error ends the flow with a message chosen only from the status code; the
                // error body is not read here.
                if (!response.isSuccessful) {
                    emit(DownloadProgress.Error(defaultHttpMessage(response.code())))
                    return@flow
                }

                val body = response.body()
                if (body == null) {
                    emit(DownloadProgress.Error(context.getString(R.string.error_unknown)))
                    return@flow
                }
                // Kept so the account options of the final page can be merged into the session
                // after the loop.
                lastResponse = body

                // Both values are refreshed from every page, so the server can change either one
                // during the download.
                total = body.total
                shouldContinue = body.shouldContinue
                val products = body.products

                // An empty page ends the download normally only when the server also says it is
                // finished. An empty page while more records are still expected is an error,
                // because asking again with the same offset would repeat it.
                if (products.isEmpty()) {
                    if (fetched < total && shouldContinue) {
                        emit(DownloadProgress.Error(context.getString(R.string.error_download_empty_page)))
                        return@flow
                    }
                    break
                }

                val entities = products.map {
                    ProductDescriptionEntity(
                        code = it.code,
                        description = it.description,
                        extraInfo1 = it.extraInfo1,
                        extraInfo2 = it.extraInfo2,
                        sequence = it.sequence,
                        reqData = it.reqData,
                        qtyCompare = it.qtyCompare
                    )
                }
                // Each page is inserted as it arrives, so only one page of entities is held in
                // memory at a time.
                dao.insertAll(entities)
                val nextFetched = fetched + entities.size
                if (nextFetched == previousFetched) {
                    if (shouldContinue) {
                        emit(DownloadProgress.Error(context.getString(R.string.error_download_loop)))
                        return@flow
                    }
                    fetched = nextFetched
                    break
                }
                fetched = nextFetched
                previousFetched = fetched
                // Example: with total 1200 and pages of 500, this emits Page(1, 500, 1200),
                // Page(2, 1000, 1200) and Page(3, 1200, 1200), and then the loop condition ends
                // the loop.
                emit(DownloadProgress.Page(attempt, fetched, total))
            }

            // Reached only when the loop ends without an error, since every error path returns
            // from the flow first.
            updateAccountConfigFromDescriptions(lastResponse)

            // Done carries the number of records counted from the pages, not a count read back
            // from the table.
            emit(DownloadProgress.Done(fetched))
    }.catch { e ->
            // Only the download's own failures land here; one thrown by the collector goes back to it.
            if (e !is Exception) throw e
            Log.e("Repository", "downloadDescriptionsFlow error", e)
            emit(DownloadProgress.Error(mapExceptionToMessage(e)))
    }

    /**
     * Reads the row count straight from the table, so it reflects whatever the last download left.
     */
    suspend fun countStoredDescriptions(): Int = database.productDescriptionDao().count()

    /**
     * Uploads tag reads as one collection. List order sets each item's sequence, starting at 1,
     * and each item's date is the tag's first read time in UTC. The item list is sent as a JSON
     * string inside the request, not as a nested object.
     */
    suspend fun sendCollection(
        sessionId: Long,
        collectname: String,
        starteddate: String,
        completeddate: String,
        idCheckCounting: Int? = null,
        tags: List<UhfTagReadWithDescription>
    ): Result<SendCollectionResponse> {
        return try {
            val info = deviceInfoProvider.getDeviceInfo()
            val gsonInstance = GsonBuilder().create()

            val items = tags.mapIndexed { index, tag ->
                CollectionItemRequest(
                    sequence = index + 1,
                    code = tag.epc,
                    countdate = formatEpochToApiDate(tag.firstReadAt),
                    extrainfo = "",
                    qrdata = ""
                )
            }

            val collectionJson = gsonInstance.toJson(items)
            // A positive idCheckCounting switches the list mode to CHECK and is sent as
            // idcheck; null or zero sends SINGLE with idcheck 0. For example, 7 gives CHECK
            // with idcheck 7.
            val isCheck = (idCheckCounting ?: 0) > 0
            val request = SendCollectionRequest(
                iddevice = info.iddevice,
                language = info.language,
                version = info.version,
                type = if (isCheck) "CHECK" else "SINGLE",
                idcheck = idCheckCounting ?: 0,
                collectname = collectname,
                starteddate = starteddate,
                completeddate = completeddate,
                collection = collectionJson
            )

            val response = api.sendCollection(request)
            // The message comes from the parsed error body's errorMessage when it can be read,
            // otherwise from the HTTP code.
            if (!response.isSuccessful) {
                val error = try {
                    gsonInstance.fromJson(response.errorBody()?.string(), SendCollectionResponse::class.java)
                } catch (e: Exception) {
                    null
                }
                val msg = error?.errorMessage ?: defaultHttpMessage(response.code())
                return Result.failure(Exception(msg))
            }
            val body = response.body() ?: return Result.failure(Exception(context.getString(R.string.error_unknown)))
            // A 2xx reply still fails when isSuccess is false. Unlike the account calls, nothing
            // is saved to the session here.
            if (body.isSuccess) Result.success(body) else Result.failure(Exception(body.errorMessage))
        } catch (e: Exception) {
            Log.e("Repository", "sendCollection error", e)
            Result.failure(Exception(mapExceptionToMessage(e)))
        }
    }

    /**
     * Envia leitura por área de inventário.
     */
    suspend fun sendCollectionArea(
        sessionId: Long,
        collectname: String,
        starteddate: String,
        completeddate: String,
        idInventory: Int,
        idArea: Int,
        tags: List<UhfTagReadWithDescription>
    ): Result<SendCollectionResponse> {
        return try {
            val info = deviceInfoProvider.getDeviceInfo()
            val gsonInstance = GsonBuilder().create()

            val items = tags.mapIndexed { index, tag ->
                CollectionItemRequest(
                    sequence = index + 1,
                    code = tag.epc,
                    countdate = formatEpochToApiDate(tag.firstReadAt),
                    extrainfo = "",
                    qrdata = ""
                )
            }

            // Inventory uploads always use type INVENTORY, put the inventory id in
            // idinventory and the area id in idarea, and send idcheck 0. Items are built as
            // in sendCollection.
            val request = SendCollectionRequest(
                iddevice = info.iddevice,
                language = info.language,
                version = info.version,
                type = "INVENTORY",
                idinventory = idInventory,
                idarea = idArea,
                idcheck = 0,
                collectname = collectname,
                starteddate = starteddate,
                completeddate = completeddate,
                collection = gsonInstance.toJson(items)
            )

            val response = api.sendCollection(request)
            if (!response.isSuccessful) {
                val error = try {
                    gsonInstance.fromJson(response.errorBody()?.string(), SendCollectionResponse::class.java)
                } catch (_: Exception) {
                    null
                }
                val message = error?.errorMessage ?: defaultHttpMessage(response.code())
                return Result.failure(Exception(message))
            }

            val body = response.body()
                ?: return Result.failure(Exception(context.getString(R.string.error_unknown)))
            if (body.isSuccess) Result.success(body)
            else Result.failure(Exception(body.errorMessage))
        } catch (e: Exception) {
            Log.e("Repository", "sendCollectionArea error", e)
            Result.failure(Exception(mapExceptionToMessage(e)))
        }
    }

    /**
     * Formats epoch milliseconds as a UTC timestamp with no zone suffix; for example 0 becomes
     * 1970-01-01 00:00:00. A new formatter is made on every call, so no SimpleDateFormat instance
     * is shared between threads.
     */
    private fun formatEpochToApiDate(epochMs: Long): String {
        val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        fmt.timeZone = TimeZone.getTimeZone("UTC")
        return fmt.format(Date(epochMs))
    }

    /**
     * A PagingSource cannot be reused once it is invalidated, as happens when a download rewrites
     * the table, so each call gets a fresh one from the DAO.
     */
    fun productDescriptionsPagingSource(): PagingSource<Int, ProductDescriptionEntity> =
        database.productDescriptionDao().pagingSource()
}

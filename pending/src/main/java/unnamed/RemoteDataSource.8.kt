package unnamed

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.util.HashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import org.json.JSONObject

@Singleton
class RemoteDataSource @Inject constructor(
    private val apiService: ApiService,
    private val gson: Gson,
    private val client: RequestExecutor,
    private val cacheStore: TokenStorage,
    private val context: Context
) : DataSource {

    override suspend fun requestChangePaymentMethod(jsonObject: JSONObject): Any {
        return client.execute("request_change_payment_method", jsonObject, Any::class.java)
    }

    override suspend fun pushLanguage(queries: HashMap<String, Any>): Any {
        return retryIO {
            apiService.updateLanguage(
                getBaseUrl() + "/api/v3/setting/update_language",
                queries
            )
        }
    }

    override suspend fun getListCard(jsonObject: JSONObject): CardListResponse {
        return client.execute("getListCard", jsonObject, CardListResponse::class.java)
    }

    override suspend fun getListQueue(jsonObject: JSONObject): ArrayList<QueueItem> {
        // The TypeToken subclass keeps the element type; passing ArrayList::class.java alone would
        // lose it to erasure and Gson would return maps instead of QueueItem objects.
        val type: Type = object : TypeToken<ArrayList<QueueItem>>() {
        }.type
        return client.execute("getListQueue", jsonObject, type)
    }

    override suspend fun getDocuments(jsonObject: JSONObject): ArrayList<DocumentItem> {
        val type: Type = object : TypeToken<ArrayList<DocumentItem>>() {
        }.type
        return client.execute("get_documents", jsonObject, type)
    }

    override suspend fun readInbox(jsonObject: JSONObject): Any {
        // executeNoLog is used for inbox and receipt acknowledgements so these frequent calls stay
        // out of the request log.
        return client.executeNoLog("readInbox", jsonObject, Any::class.java)
    }

    override suspend fun removeContact(queries: HashMap<String, Any>): Any {
        return retryIO {
            apiService.removeContact(
                getBaseUrl() + "/api/v3/emergency/remove_contact",
                queries
            )
        }
    }

    /**
     * This call builds its URL from serverUrl(), not getBaseUrl(), and is not wrapped in retryIO,
     * so a failure surfaces on the first attempt.
     */
    override suspend fun removeBankProfile(args: HashMap<String, Any>): Any =
        apiService.removeBankProfile(serverUrl() + "/api/v3/remove_bank_profile", args)

    /**
     * The guard and the assignment are not atomic, so two callers on different threads can both
     * pass the check and start two refreshes; the single-refresh rule holds only when calls come
     * from one thread.
     */
    override fun refreshToken() {
        // Only one refresh runs at a time
        if (sharedScope?.isActive == true) return
        // The scope gets its own Job, so the refresh is not cancelled when the caller's scope
        // ends, and a failed refresh cannot cancel anything else.
        sharedScope = CoroutineScope(Dispatchers.IO + Job()).launchRequest(
            block = { requestToken(HashMap()) },
            onSuccess = {
                val jsonResult = Gson().toJson(it)
                cacheStore.saveToken(jsonResult)
            }
        )
    }

    override suspend fun markReceived(jsonObject: JSONObject): Any {
        return client.executeNoLog("received", jsonObject, Any::class.java)
    }

    override suspend fun markReceivedMp(jsonObject: JSONObject): Any {
        return client.executeNoLog("receivedMP", jsonObject, Any::class.java)
    }

    override suspend fun dropExtraDestination(jsonObject: JSONObject): DropExtraDestinationResponse {
        return client.execute(
            "dropExtraDestination",
            jsonObject,
            DropExtraDestinationResponse::class.java
        )
    }

    companion object {
        /**
         * Lives in the companion, so the in-flight refresh is shared by every instance, not just
         * this singleton; null means no refresh has started yet.
         */
        var sharedScope: Job? = null
    }

    override suspend fun arriveBooking(args: JSONObject): ArriveResponse {
        return client.execute("arrive_booking", args, ArriveResponse::class.java)
    }

    override suspend fun pickup(args: JSONObject): PickupResponse {
        return client.execute("pickup", args, PickupResponse::class.java)
    }

    override suspend fun drop(args: JSONObject): DropResponse {
        return client.execute("drop", args, DropResponse::class.java)
    }

    /**
     * The reply is decoded straight to an Int, so the server must answer with a bare number.
     */
    override suspend fun bookOff(minutes: Int): Int {
        val args = JSONObject()
        // -1 means "no duration": the key is left out entirely instead of being sent as -1.
        if (minutes != -1) args.put("minutes", minutes)
        return client.execute("bookOff", args, Int::class.java)
    }

    override suspend fun callChauffeurETA(queries: HashMap<String, Any>): ChauffeurEtaResponse {
        return retryIO { apiService.estimateFare(getBaseUrl() + "/api/v3/payment/estimate_fare_meter", queries) }
    }

    override suspend fun callApiRating(queries: HashMap<String, Any>): RatingResponse {
        return retryIO { apiService.postRating(getBaseUrl() + "/api/v3/driver-rates-customer", queries) }
    }

    override suspend fun callCheckCancelable(): CancellableResponse {
        return retryIO { apiService.checkCancellable(getBaseUrl() + "/api/v3/driver/check-cancellable") }
    }

    override suspend fun getListDispatchAssociate(): DispatchAssociateResponse {
        return retryIO { apiService.getDispatchAssociates(getBaseUrl() + "/api/v3/associate-dispatch") }
    }

    override suspend fun getListInbox(queries: HashMap<String, Any>): InboxListResponse {
        // The inbox calls use getReportBaseUrl(), a separate host from the one used by the other
        // v3 endpoints.
        return retryIO { apiService.getInboxList(getReportBaseUrl() + "/api/v1/report/get-inbox-app", queries) }
    }

    override suspend fun getInboxDetail(contentId: String): InboxDetailResponse {
        // contentId is appended to the path as is, so it must already be safe to use in a URL.
        return retryIO { apiService.getInboxContent(getReportBaseUrl() + "/api/v1/object/InboxContent/" + contentId) }
    }

    override suspend fun getInboxUnread(queries: HashMap<String, Any>): InboxUnreadResponse {
        return retryIO { apiService.getUnread(getReportBaseUrl() + "/api/v1/report/inbox-notification", queries) }
    }

    override suspend fun getIntercityZoneName(geo: String): IntercityZoneResponse {
        return retryIO { apiService.getIntercityZone(getBaseUrl() + "/api/v3/intercity/getzonebygeo", geo) }
    }

}

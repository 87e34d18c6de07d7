package unnamed

import android.content.Context
import com.google.gson.Gson
import java.util.HashMap
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONObject

@Singleton
class RemoteDataSource(
    private val apiService: ApiService,
    private val gson: Gson,
    private val client: RequestExecutor,
    private val cacheStore: TokenStorage,
    private val appContext: Context
) : DataSource {
    /**
     * Each HTTP call re-reads getAppApi() and the base URL inside retryIO, so every attempt uses
     * the current values.
     */
    suspend fun getWalletBalance(
        queries: HashMap<String, Any>
    ): WalletBalanceResponse = retryIO {
        getAppApi().fetchWalletInfo("${getBaseUrl()}/api/v3/get_wallet_info", queries)
    }

    suspend fun getCashWalletInfo(queries: HashMap<String, Any>): CashWalletInfoResponse = retryIO {
        getAppApi().fetchCashWalletInfo("${getBaseUrl()}/api/v3/cash_wallet_info", queries)
    }

    suspend fun getClientSecret(queries: HashMap<String, Any>): ClientSecretResponse = retryIO {
        getAppApi().fetchClientSecret("${getBaseUrl()}/api/v3/payment/get_client_secret", queries)
    }

    // Per-app configuration is served as a static JSON file named after the app id
    suspend fun getConfigRemote(appId: String): ConfigRemoteResponse = retryIO {
        // The host is fixed here, so changing the base or server URL does not move where
        // configuration is loaded from.
        getAppApi().fetchConfig("https://static-config.example/static/$appId.json")
    }

    suspend fun updateStatusSetting(queries: HashMap<String, Any>): UpdateStatusResponse = retryIO {
        getAppApi().toggleIncomingJob("${getBaseUrl()}/api/v3/toggle-incoming-job", queries)
    }

    suspend fun getContentShareReferral(queries: HashMap<String, Any>): ContentShareReferralResponse = retryIO {
        getAppApi().fetchReferralContent("${getBaseUrl()}/api/setting/referral_social", queries)
    }

    /**
     * Customer and driver lookups share one API method and result type, so only the path picks
     * which kind of account is searched.
     */
    suspend fun getCustomerByPhone(queries: HashMap<String, Any>): Customer = retryIO {
        getAppApi().fetchUserByPhone("${getBaseUrl()}/api/v3/get_customer_by_phone", queries)
    }

    suspend fun getDriverByPhone(queries: HashMap<String, Any>): Customer = retryIO {
        getAppApi().fetchUserByPhone("${getBaseUrl()}/api/v3/get_driver_by_phone", queries)
    }

    suspend fun getContacts(): ContactsResponse = retryIO {
        getAppApi().fetchContacts("${getBaseUrl()}/api/v3/emergency/get_contacts")
    }

    /**
     * These two calls go through the injected apiService with getServerUrl() rather than
     * getAppApi() with getBaseUrl(), and are not wrapped in retryIO, so a failure reaches the
     * caller on the first attempt.
     */
    suspend fun getDefaultTopupValue(hasCredit: String): DefaultTopupResponse =
        apiService.fetchDefaultTopupValue("${getServerUrl()}/api/setting/default_value_topup", hasCredit)

    suspend fun updateLogLevel(logLevel: String): LogLevelResponse =
        apiService.postLogLevel("${getServerUrl()}/api/log_level", logLevel)

    suspend fun uploadDocumentStripe(queries: HashMap<String, Any>): DocumentStripeResponse = retryIO {
        getAppApi().fetchGatewayFileId("${getBaseUrl()}/api/v3/gateway_file_id", queries)
    }

    suspend fun uploadDeliveryImage(part: MultipartBody.Part, description: RequestBody): List<String> = retryIO {
        getAppApi().uploadImage("${getBaseUrl()}/api/v3/delivery/upload", part, description)
    }

    /**
     * This call and the ones below go through the RequestExecutor by event name instead of HTTP,
     * so they depend on its connection; isConnected() reports that state.
     */
    suspend fun setVehicle(requestData: String): VehicleResponse =
        client.sendEvent("setVehicle", requestData, VehicleResponse::class.java)

    suspend fun joinQueue(requestData: JSONObject): JoinQueueResponse =
        client.sendEvent("joinQueue", requestData, JoinQueueResponse::class.java)

    suspend fun leaveQueue(requestData: JSONObject): LeaveQueueResponse =
        client.sendEvent("leaveQueue", requestData, LeaveQueueResponse::class.java)

    suspend fun editProfile(requestData: JSONObject): ProfileResponse =
        client.sendEvent("editProfile", requestData, ProfileResponse::class.java)

    /**
     * Uses sendUpdate rather than sendEvent and decodes the reply as Any, so callers get no typed
     * result.
     */
    suspend fun updateOnTheWayDistance(requestData: JSONObject): Any =
        client.sendUpdate("updateOnTheWayDistance", requestData, Any::class.java)

    fun isConnected(): Boolean = client.connected()

    suspend fun loadMessage(bookId: String): List<ChatMessage> = retryIO {
        getAppApi().fetchChatLog("${getBaseUrl()}/api/v3/logchat", bookId)
    }

    /**
     * This instance is passed to the executor alongside the callbacks, so the request is tied to
     * this data source.
     */
    override fun fetchData(queries: JSONObject, onResponse: FetchRequest, onError: FetchRequest.Callback) {
        client.requestData(queries, onResponse, onError, this)
    }

    companion object {
        private var sharedScope: CoroutineScope? = null
    }
}

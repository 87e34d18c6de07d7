package unnamed

import android.content.Context
import com.google.gson.Gson
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.delay
import org.json.JSONObject

@Singleton
class RemoteDataSource @Inject constructor(
    private val menuApi: MenuApi,
    private val appApi: ApiService,
    private val gson: Gson,
    private val socket: RequestExecutor,
    private val dbSource: TokenStorage,
    private val context: Context
) : DataSource {

    override suspend fun resetPassword(queries: HashMap<String, Any>): ResetPasswordResponse {
        // This call is not wrapped in retryIO, so an expired token fails at once instead of being
        // refreshed.
        return appApi.resetPassword("${getBaseUrl()}/api/v2/resetPassword", queries)
    }

    override suspend fun sendSms(queries: HashMap<String, Any>): Any {
        return retryIO { appApi.sendSms("${getBaseUrl()}/api/v3/emergency/send_sms", queries) }
    }

    override suspend fun checkBankingStatus(queries: HashMap<String, Any>): BankingStatusResponse {
        return retryIO { appApi.checkBankingStatus("${getBaseUrl()}/api/v3/check_stripe_ACHToken", queries) }
    }

    override suspend fun getMenu(menuId: String, currencyISO: String): MenuResponse {
        return retryIO {
            // The token is read inside the block so that the retry after refreshToken() sends the
            // new token rather than the one captured before the first attempt.
            val token = "Token %s".format(dbSource.getAccessToken())
            val lang = LocaleUtils.getLanguage(context)
            menuApi.getMenu("${getMenuBaseUrl()}/menu/$menuId", currencyISO, token, lang)
        }
    }

    override suspend fun sendMailApp(json: JSONObject): Any {
        val response: Any = socket.emit("sendMailApp", json, Any::class.java)
        return response
    }

    override suspend fun cancel(json: JSONObject): Any {
        return socket.request("cancel", json, Any::class.java)
    }

    override suspend fun changePassword(json: JSONObject): ChangePasswordResponse {
        return socket.emit("changePassword", json, ChangePasswordResponse::class.java)
    }

    override suspend fun getTokenMapProvider(json: JSONObject): Any {
        return socket.request("getTokenMapProvider", json, Any::class.java)
    }

    override suspend fun callStreetETA(queries: HashMap<String, Any>): ChauffeurEtaResponse {
        return retryIO { appApi.callStreetEta("${getBaseUrl()}/api/v3/eta/eta_fare_street_hailing", queries) }
    }

    override suspend fun chat(json: JSONObject): ChatResponse {
        return socket.sendChat("chat", json, ChatResponse::class.java)
    }

    override suspend fun cancelTripIntercity(json: JSONObject): CancelTripResponse {
        return socket.emit("cancelTripIntercity", json, CancelTripResponse::class.java)
    }

    override suspend fun getMenuDetail(queries: HashMap<String, Any>): MenuDetailResponse {
        return retryIO {
            // The token is built inside the block for the same reason as in getMenu: a retry must
            // pick up the refreshed token.
            val token = "Token %s".format(dbSource.getAccessToken())
            val language = LocaleUtils.getLanguage(context)
            menuApi.getMenuDetail("${getMenuBaseUrl()}/item/get_items_output_data", queries, token, language)
        }
    }

    override suspend fun checkDriverBalance(json: JSONObject, isPrimary: Boolean): BalanceResponse {
        // Only the channel differs: isPrimary picks emit, otherwise emitSecondary, with the same
        // event name and payload.
        return if (isPrimary) {
            socket.emit("checkDriverBalance", json, BalanceResponse::class.java)
        } else {
            socket.emitSecondary("checkDriverBalance", json, BalanceResponse::class.java)
        }
    }

    override suspend fun getListTripsOfRoute(page: Int, limit: Int, routeID: String, routeNumber: Int): List<DriverProfileResponse> {
        return retryIO { appApi.getListTripsOfRoute("${getBaseUrl()}/api/v3/intercity/trips", routeID, routeNumber, page, limit) }
    }

    override suspend fun getListTransactionHistory(queries: HashMap<String, Any>): TransactionHistoryResponse {
        // This goes to the report base URL, not getBaseUrl(), unlike the other appApi calls.
        return retryIO { appApi.getListTransactionHistory("${getReportBaseUrl()}/api/v1/report/driver-deposit-mobile", queries) }
    }

    override suspend fun searchRoute(departure: String, arrival: String): List<Route> {
        // The last argument is always "preferred" and callers cannot change it.
        return retryIO { appApi.searchRoute("${getBaseUrl()}/api/v3/intercity/search-routes", departure, arrival, "preferred") }
    }

    override suspend fun getListRoute(page: Int, type: String): List<Route> {
        return retryIO { appApi.getListRoute("${getBaseUrl()}/api/v3/intercity/routes", page, type) }
    }

    companion object {
        var sharedScope: SharedScope? = null
    }

    // Runs the call; on an "invalid_request" HTTP error refreshes the token, waits and tries once more.
    private suspend fun <T> retryIO(block: suspend () -> T): T {
        try {
            return block()
        } catch (e: Throwable) {
            if (e is HttpException) {
                val dispatchMode = ApiException.fromThrowable(e)
                if (dispatchMode is ApiException && dispatchMode.error == "invalid_request") {
                    refreshToken()
                    // A fixed wait of 2000 ms comes after refreshToken() returns and before the
                    // one retry.
                    delay(2000L)
                    // The second attempt is not wrapped, so a failure here is thrown as is, and an
                    // HttpException is not converted to ApiException.
                    return block()
                }
                // Any other HTTP error reaches callers as the ApiException from fromThrowable
                // rather than the raw HttpException.
                throw dispatchMode
            }
            // Errors that are not HTTP errors, such as I/O failures or cancellation, are rethrown
            // unchanged and never retried.
            throw e
        }
    }
}

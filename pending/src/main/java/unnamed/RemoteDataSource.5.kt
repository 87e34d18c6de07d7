package unnamed

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONObject

/*
 * Remote calls for bookings, trips, drivers, wallets and referrals. They go either through
 * the API service, run inside retryIO, or through the request executor.
 */
@Singleton
class RemoteDataSource @Inject constructor(
    private val apiService: ApiService,
    private val gson: Gson,
    private val client: RequestExecutor,
    private val cacheStore: TokenStorage,
    @ApplicationContext private val context: Context
) : DataSource {

    companion object

    override suspend fun getBookingMarketPlace(queries: HashMap<String, Any>): MarketPlaceResponse =
        retryIO { apiService.getBookingMarketPlace(getBaseUrl() + "/api/v3/marketplace/get_bookings", queries) }

    override suspend fun getStripeOnBoarding(): StripeOnBoardingResponse =
        retryIO { apiService.getStripeOnBoarding(getBaseUrl() + "/api/v3/stripe-connect/onboarding") }

    override suspend fun updateDispatchAssociate(queries: HashMap<String, Any>): DispatchAssociateResponse =
        retryIO { apiService.updateDispatchAssociate(getBaseUrl() + "/api/v3/associate-dispatch", queries) }

    /**
     * The flag only picks the endpoint; both branches send the same queries and return the same
     * response type, each wrapped in retryIO.
     */
    override suspend fun acceptJob(queries: HashMap<String, Any>, isPreAccept: Boolean): DriverResponse {
        return if (isPreAccept)
            retryIO { apiService.acceptJobPre(getBaseUrl() + "/api/v3/booking/accept_pre", queries) }
        else
            retryIO { apiService.acceptJob(getBaseUrl() + "/api/v3/booking/accept", queries) }
    }

    override suspend fun getBookingsFinished(id: String): DriverProfileResponse =
        retryIO { apiService.getBookingsFinished(getBaseUrl() + "/api/v3/intercity/finishedtrips/" + id) }

    override suspend fun getTripDetail(id: String): DriverProfileResponse =
        retryIO { apiService.getTripDetail(getBaseUrl() + "/api/v3/intercity/trips/" + id) }

    override suspend fun updateDriverLocation(queries: HashMap<String, Any>): Any =
        retryIO { apiService.updateDriverLocation(getBaseUrl() + "/api/location/f1", queries) }

    /**
     * Same choice as the query-map overload, but the JSON body goes through the request executor
     * under a short action name instead of a built URL, with no retryIO around it.
     */
    override suspend fun acceptJob(json: JSONObject, isPreAccept: Boolean): DriverResponse {
        return if (isPreAccept)
            client.postRawJson("acceptPre", json, DriverResponse::class.java)
        else
            client.postRawJson("accept", json, DriverResponse::class.java)
    }

    override suspend fun getCars(json: JSONObject): List<LicensePlate> {
        // A TypeToken keeps the element type of the list, which a plain class literal would lose
        // to erasure.
        val type = object : TypeToken<List<LicensePlate>>() {}.type
        return client.postRawJson("getCars", json, type)
    }

    override suspend fun referUser(json: JSONObject): ReferUserResponse {
        // Unlike the other executor calls, this one connects to the server from getServer first,
        // so the request goes there.
        connect(getServer())
        return client.requestServerJson("refer_user", json, ReferUserResponse::class.java)
    }

    override suspend fun sendLocation(json: JSONObject): Any {
        return client.sendJson("f1", json, Any::class.java)
    }

    override suspend fun acceptTrip(queries: HashMap<String, Any>): DriverProfileResponse =
        retryIO { apiService.acceptTrip(getBaseUrl() + "/api/v3/intercity/accept_trip", queries) }

    /**
     * Wallet history uses the report base URL, not the one from getBaseUrl that the other API
     * calls use.
     */
    override suspend fun getCashWalletHistory(queries: HashMap<String, Any>): ArrivalCheckResponse =
        retryIO { apiService.getCashWalletHistory(getReportBaseUrl() + "/api/v1/report/transaction-history", queries) }

    override suspend fun getUserInfo(queries: HashMap<String, Any>): UserInfoResponse =
        retryIO { apiService.getUserInfo(getBaseUrl() + "/api/v3/driver/driver_info", queries) }

    /**
     * The base comes from the caller's server argument, so this is the only API call here that
     * does not use getBaseUrl or getReportBaseUrl.
     */
    override suspend fun updateKeyReferralEdited(
        queries: HashMap<String, Any>,
        server: String
    ): KeyReferralResponse =
        retryIO { apiService.updateKeyReferralEdited("$server/api/v3/referral/edited_code", queries) }
}

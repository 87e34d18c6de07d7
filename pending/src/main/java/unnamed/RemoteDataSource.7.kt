package unnamed

import android.content.Context
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONObject

/**
 * One instance serves the whole app, so every field here is shared by all callers and must not
 * hold per-request state.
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

    /**
     * Calls wrapped in retryIO go through its retry handling; the methods that call client
     * directly, and the ones at lines 69 and 79, do not.
     */
    override suspend fun uploadImageChat(part: MultipartBody.Part, requestBody: RequestBody): List<String> = retryIO {
        apiService.uploadChatImage("$baseUrl/api/v3/chat/upload", requestBody, part)
    }

    override suspend fun getEarning(queries: HashMap<String, Any>): EarningResponse = retryIO {
        apiService.getDriverEarning("$reportBaseUrl/api/v1/report/driver-earning",queries)
    }

    override suspend fun logout(payload: JSONObject): Any {
        return client.execute("logout", payload, Any::class.java)
    }

    override suspend fun verifyFaceMask(part: MultipartBody.Part): FaceMaskCheckResponse = retryIO {
        apiService.checkFaceMask("$baseUrl/api/v3/setting/check_facemask", part)
    }

    override suspend fun getFaceMaskAuthSetting(queries: HashMap<String, Any>): FaceMaskSettingResponse = retryIO {
        apiService.getFaceMaskSetting("$baseUrl/api/v3/setting/facemask",queries)
    }

    override suspend fun noShowCountDown(payload: JSONObject): ArriveResponse {
        return client.execute("noShowCountDown", payload, ArriveResponse::class.java)
    }

    override suspend fun withdraw(queries: HashMap<String, Any>): WithdrawResponse = retryIO {
        apiService.requestWithdrawal("$baseUrl/api/v3/withdrawal_request", queries)
    }

    override suspend fun getFleetInfo(payload: JSONObject): FleetInfoResponse = retryIO {
        // The JSON payload is flattened into a query map because this endpoint takes queries, not
        // a JSON body.
        apiService.getFleetInfo("$baseUrl/api/v3/get_fleet_info",jsonToHashMap(payload))
    }

    override suspend fun deny(payload: JSONObject): Any {
       return client.send("deny", payload, Any::class.java)
    }

    override suspend fun addContact(queries: HashMap<String, Any>): Any = retryIO {
        apiService.addEmergencyContact("$baseUrl/api/v3/emergency/add_contact", queries)
    }

    override suspend fun getFleetInfoById(fleetId: String, host: String): BookingResponse {
        val hashMap = HashMap<String,Any>()

        hashMap["fleetId"] = fleetId

        // The response is force-cast to BookingResponse, so any other return type throws
        // ClassCastException here; this call also skips retryIO, so a failure is tried once and
        // propagates to the caller.
        val result = apiService.getFleetById("$host/api/fleet/get-by-id", hashMap) as BookingResponse

        // Keep a local copy of a successfully fetched fleet for this host
        if (result.returnCode == 200)
            // The entry is keyed by the fleetId in the response together with host, not by the
            // requested fleetId, so a mismatched response is stored under the returned id. Any
            // returnCode other than 200 leaves the stored entry untouched.
            cacheStore.saveFleetInfo(result.fleetId,host,result)

        return result
    }

    override suspend fun denyMarketplaceBooking(list: ArrayList<HashMap<String, Any>>): Any {
        // The host is looked up through getAuthHost on every call instead of baseUrl, so it
        // follows whatever that returns at call time.
        return apiService.denyMarketplaceBookings("${getAuthHost()}/api/v3/marketplace/deny_booking", list)
    }

    override suspend fun createCreditToken(payload: JSONObject): PaymentResponse {
        return client.execute("createCreditToken",payload,PaymentResponse::class.java)
    }

    override suspend fun getFlightInfo(payload: JSONObject): FlightInfoResponse {
        return client.execute("getFlightInfo",payload,FlightInfoResponse::class.java)
    }

    override suspend fun offerTrip(queries: HashMap<String, Any>): OfferTripResponse = retryIO {
        apiService.getIntercityTrips("$baseUrl/api/v3/intercity/trips", queries)
    }

    override suspend fun addSignature(payload: JSONObject): SignatureResponse {
        return client.execute("addSignature",payload,SignatureResponse::class.java)
    }

    override suspend fun getGroupBookingDetail(queries: HashMap<String, Any>): GroupBookingResponse = retryIO {
        apiService.getManifestGroup("$baseUrl/api/manifest/get-group", queries)
    }

    override suspend fun noShow(payload: JSONObject): NoShowResponse {
        return client.execute("noShow", payload, NoShowResponse::class.java)
    }

    override suspend fun bookIn(): Int {
        // An empty JSONObject is sent because this action carries no parameters; the reply is
        // parsed as a bare Int.
        return client.execute("bookIn",JSONObject(), Int::class.java)
    }

    override suspend fun getHeatMapsLocation(queries: HashMap<String, Any>): RouteResponse = retryIO {
        apiService.getHeatmapAdvance("$baseUrl/api/v3/heatmap_advance", queries)
    }

    override suspend fun otherApps(queries: HashMap<String, Any>): Any = retryIO {
        apiService.getOtherApps("$baseUrl/api/v3/setting/other_apps", queries)
    }

}

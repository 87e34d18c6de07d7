package unnamed

import android.content.Context
import android.location.Location
import com.google.gson.Gson
import com.google.gson.JsonElement
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONObject

// Remote data source: HTTP API calls and socket requests for bookings, trips, fleet details,
// receipts, referrals, access tokens and the MQTT connection.
@Singleton
class RemoteDataSource @Inject constructor(
    private val apiService: ApiService,
    private val cacheStore: TokenStorage,
    private val context: Context,
    private val client: RequestExecutor,
    private val gson: Gson
) : DataSource {

    companion object

    override suspend fun startGroupBookings(data: HashMap<String, Any>): GroupBookingResponse =
        retryIO { apiService.startManifest("$baseUrl/api/manifest/start", data) }

    override suspend fun getPosition(data: JSONObject): Any =
        client.request("getPosition", data, Any::class.java)

    override suspend fun startTrip(data: JSONObject)
            : TripStartResponse = client.request("startTrip", data, TripStartResponse::class.java)

    override suspend fun getMqttConfig(data: JSONObject): MqttConfigResponse =
        retryIO { apiService.registerMqttDriver("$baseUrl/api/mqtt/register_driver", data.toMap()) }

    override suspend fun startTripIntercity(data: JSONObject)
            : TripIntercityResponse = client.request("startTripIntercity", data, TripIntercityResponse::class.java)

    /**
     * Builds the fleet lookup query; empty country code or app name is left out rather than sent
     * blank.
     */
    override suspend fun checkFleetCode(baseUrl: String, fleetId: String, countryCode: String?, location: Location?, appName: String?): BookingResponse {
        val params = hashMapOf<String, Any>(
            "fleetId" to fleetId,
            "platform" to "android"
        )
        countryCode?.takeIf { it.isNotEmpty() }?.let { params["countryCode"] = it }
        appName?.takeIf { it.isNotEmpty() }?.let { params["appName"] = it }
        // Geo is sent longitude first, then latitude, as GeoJSON-style coordinates expect.
        location?.let { params["geo"] = doubleArrayOf(it.longitude, it.latitude) }
        val response = apiService.fleetInfo("$baseUrl/api/fleet/info", params)
        // Global zones are cached from every response, even when the return code is not 200.
        cacheStore.cacheGlobalZones(response.globalZones)

        // Fleet info is cached, keyed by fleet id and base URL, only on a 200 return code.
        if (response.returnCode == 200) {
            cacheStore.cacheFleetInfo(response.fleetId, baseUrl, response)
        }

        return response
    }

    override suspend fun getMyTrips(queries: HashMap<String, Any>): MyTripsResponse = retryIO {
        apiService.myTrips("$baseUrl/api/v3/driver/my_trips", queries)
    }

    override suspend fun sendSos(data: JSONObject): Any =
        client.request("sos", data, Any::class.java)

    override suspend fun getReceipt(params: HashMap<String, Any>)
            : ReceiptResponse = retryIO {
        apiService.listTicketsByDriverAndStatus("$reportBaseUrl/api/v1/report/list-tickets-by-driver-and-status", params)
    }

    /**
     * Stops socket updates for this booking only.
     */
    override fun unsubscribeBook(bookId: String) {
        client.unsubscribe(bookId)
    }

    /**
     * Completion uses the acknowledged request variant, unlike the other socket calls here.
     */
    override suspend fun completeTrip(data: JSONObject)
            : Any = client.requestAck("complete", data, Any::class.java)

    override suspend fun getTicketDetail(data: JSONObject)
            : DropResponse = client.request("ticketDetail", data, DropResponse::class.java)

    override suspend fun checkCancelAmount(bookId: String): CancelAmountResponse = retryIO {
        // The booking id is placed in the query string as given, without encoding.
        apiService.getCancelAmount("$baseUrl/api/v3/get_cancel_amount?bookId=$bookId")
    }

    override suspend fun sendTrackOnline(data: JsonElement): TrackingResponse<Void> = retryIO {
        apiService.trackDistanceTime("$baseUrl/api/v3/tracking/distance_time", data)
    }

    override suspend fun sendStreetSharing(data: JSONObject)
            : StreetSharingResponse = client.request("streetSharing", data, StreetSharingResponse::class.java)

    override suspend fun checkRequiredFields(params: HashMap<String, Any>)
            : BankFormConfig = retryIO { apiService.requiredFields("$baseUrl/api/v2/get_required_fields", params) }

    override suspend fun checkIntercity(): IntercityNotificationsResponse = retryIO {
        apiService.intercityNotifications("$baseUrl/api/v3/intercity/notifications", "all")
    }

    override suspend fun checkIntercityInList(): IntercityNotificationsResponse = retryIO {
        apiService.intercityRouteNotifications("$baseUrl/api/v3/intercity/route-notifications")
    }

    override suspend fun requestCabHailing(data: JSONObject)
            : Book = client.request("cabHailing", data, Book::class.java)

    /**
     * Fills the caller's map in place with grant fields from the stored session. Without a session
     * the map is sent unchanged.
     */
    suspend fun requestAccessToken(data: HashMap<String, Any>): TokenResponse {
        val session = cacheStore.session()
        session?.let {
            val loginMode = cacheStore.loginMode()
            // Login mode 1 signs in with user name and password, any other mode with the device token
            if (loginMode == 1) {
                data["username"] = it.userName.orEmpty()
                data["password"] = it.password.orEmpty()
                data["grant_type"] = "password"
            } else {
                val phone = it.phoneFormat
                // Without a stored phone format the phone field is omitted and only the device
                // token identifies the driver.
                if (phone != null) {
                    data["phone"] = hashMapOf<String, Any?>(
                        "number" to phone.number,
                        "country" to phone.country
                    )
                }
                data["grant_type"] = "device_token"
            }
            // The device token is sent in both login modes; a missing value becomes an empty
            // string.
            data["device_token"] = it.imei.orEmpty()
            // The stored client secret wins; when it is missing it is derived from the client id.
            val clientId = ClientCredentials.clientId(it.fleetId)
            val cached = cacheStore.clientCredentials()
            data["client_id"] = clientId
            // Index 1 of the stored credentials holds the secret; null or empty falls back to the
            // one derived from the client id.
            data["client_secret"] = cached[1]?.takeIf { it.isNotEmpty() }
                ?: ClientCredentials.clientSecret(clientId)
        }
        return apiService.requestToken("${tokenBaseUrl}/oauth/app/token", data)
    }

    override fun connect(server: String) {
        // A live connection is kept as is, so repeated calls never reconnect or replace the
        // listener.
        if (client.isConnected()) return
        // Missing connection info passes null client id, host and topic to the client.
        val conn = cacheStore.connectionInfo()
        client.connect(gson, server, conn?.clientId, MqttListener(), conn?.host, conn?.topic)
    }

    override suspend fun getReferralHistoryNew(data: HashMap<String, Any>) =
        retryIO {
            apiService.appReferralHistory("$reportBaseUrl/api/v1/report/app-referral-history", data)
        }

}

/*
 * Exposes the app's backend behind the DataSource interface. Each call goes out either as an HTTP
 * request through the injected API objects, or as a named event with a JSON payload through the
 * request executor. HTTP URLs are built from hosts that the token storage returns at the moment of
 * each call, so a changed host is used from the next call on. Most HTTP calls run inside retryIO:
 * on an HTTP error parsed as "invalid_request" it starts refreshToken, waits two seconds and runs
 * the call once more. refreshToken builds the token request in requestAccessToken and stores the
 * result, tracking its job in the companion's sharedScope.
 */
package unnamed

import android.content.Context
import android.location.Location
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONObject
import retrofit2.HttpException

// Remote data source: HTTP API calls and socket requests for bookings, trips, fleet details,
// receipts, referrals, access tokens and the MQTT connection.
/*
 * Remote calls for bookings, trips, drivers, wallets and referrals. They go either through
 * the API service, run inside retryIO, or through the request executor.
 */
@Singleton
class RemoteDataSource @Inject constructor(
    private val menuApi: MenuApi,
    private val apiService: ApiService,
    private val gson: Gson,
    private val client: RequestExecutor,
    private val cacheStore: TokenStorage,
    private val context: Context
) : DataSource {

    /**
     * Not wrapped in retryIO, so an expired-token error reaches the caller directly and starts no
     * refresh.
     */
    override suspend fun resetPassword(queries: HashMap<String, Any>): ResetPasswordResponse {
        return appApi.resetPassword("${getBaseUrl()}/api/v2/resetPassword", queries)
    }

    /**
     * The emergency SMS goes to the base host; the query map is passed through unchanged.
     */
    override suspend fun sendSms(queries: HashMap<String, Any>): Any {
        return retryIO { appApi.sendSms("${getBaseUrl()}/api/v3/emergency/send_sms", queries) }
    }

    override suspend fun checkBankingStatus(queries: HashMap<String, Any>): BankingStatusResponse {
        return retryIO { appApi.checkBankingStatus("${getBaseUrl()}/api/v3/check_stripe_ACHToken", queries) }
    }

    /**
     * The header is built inside the retried block, so the second attempt reads the access token
     * again and picks up a token that a refresh saved during the two-second wait.
     */
    override suspend fun getMenu(menuId: String, currencyISO: String): MenuResponse {
        return retryIO {
            val token = "Token %s".format(dbSource.getAccessToken())
            // The language comes from the device locale through the context, and is read again on
            // each attempt.
            val lang = LocaleUtils.getLanguage(context)
            menuApi.getMenu("${getMenuBaseUrl()}/menu/$menuId", currencyISO, token, lang)
        }
    }

    /**
     * The executor call takes the event name, the JSON payload and the class that the reply is
     * read into; Any leaves the reply untyped.
     */
    override suspend fun sendMailApp(json: JSONObject): Any {
        val response: Any = socket.emit("sendMailApp", json, Any::class.java)
        return response
    }

    /**
     * Like the other executor calls, this one bypasses retryIO, so its failures are not retried
     * after a token refresh.
     */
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

    /**
     * Chat uses its own executor method, sendChat, but takes the same event name, payload and
     * reply class as the others.
     */
    override suspend fun chat(json: JSONObject): ChatResponse {
        return socket.sendChat("chat", json, ChatResponse::class.java)
    }

    override suspend fun cancelTripIntercity(json: JSONObject): CancelTripResponse {
        return socket.emit("cancelTripIntercity", json, CancelTripResponse::class.java)
    }

    override suspend fun getMenuDetail(queries: HashMap<String, Any>): MenuDetailResponse {
        return retryIO {
            val token = "Token %s".format(dbSource.getAccessToken())
            val language = LocaleUtils.getLanguage(context)
            menuApi.getMenuDetail("${getMenuBaseUrl()}/item/get_items_output_data", queries, token, language)
        }
    }

    /**
     * Both branches send the same event name and reply class; isPrimary only chooses between emit
     * and emitSecondary on the executor.
     */
    override suspend fun checkDriverBalance(json: JSONObject, isPrimary: Boolean): BalanceResponse {
        return if (isPrimary) {
            socket.emit("checkDriverBalance", json, BalanceResponse::class.java)
        } else {
            socket.emitSecondary("checkDriverBalance", json, BalanceResponse::class.java)
        }
    }

    override suspend fun getListTripsOfRoute(page: Int, limit: Int, routeID: String, routeNumber: Int): List<DriverProfileResponse> {
        // The route id and route number go in before the paging values, in the order the API
        // method declares them.
        return retryIO { appApi.getListTripsOfRoute("${getBaseUrl()}/api/v3/intercity/trips", routeID, routeNumber, page, limit) }
    }

    override suspend fun getListTransactionHistory(queries: HashMap<String, Any>): TransactionHistoryResponse {
        // Deposit history comes from the report host, not from the base host.
        return retryIO { appApi.getListTransactionHistory("${getReportBaseUrl()}/api/v1/report/driver-deposit-mobile", queries) }
    }

    override suspend fun searchRoute(departure: String, arrival: String): List<Route> {
        // The third argument is always the fixed string "preferred"; callers pick only the
        // departure and arrival.
        return retryIO { appApi.searchRoute("${getBaseUrl()}/api/v3/intercity/search-routes", departure, arrival, "preferred") }
    }

    override suspend fun getListRoute(page: Int, type: String): List<Route> {
        return retryIO { appApi.getListRoute("${getBaseUrl()}/api/v3/intercity/routes", page, type) }
    }

    // Runs the call; on an "invalid_request" HTTP error refreshes the token, waits and tries once more.
    private suspend fun <T> retryIO(block: suspend () -> T): T {
        // The first attempt runs as is; only what it throws is examined.
        try {
            return block()
        } catch (e: Throwable) {
            // Only Retrofit HTTP errors are converted and checked; any other throwable is rethrown
            // unchanged.
            if (e is HttpException) {
                val dispatchMode = ApiException.fromThrowable(e)
                // Only a converted ApiException whose error is exactly "invalid_request" leads to
                // a retry. Any other HTTP failure is rethrown as its converted value.
                if (dispatchMode is ApiException && dispatchMode.error == "invalid_request") {
                    // refreshToken only launches the refresh and returns at once. The fixed
                    // two-second delay is what gives the new token time to be saved before the
                    // second attempt.
                    refreshToken()
                    delay(2000L)
                    // The second attempt is not guarded, so whatever it throws reaches the caller
                    // without conversion or another refresh.
                    return block()
                }
                throw dispatchMode
            }
            throw e
        }
    }

    /**
     * The group-booking start request goes to the manifest path on the base host.
     */
    override suspend fun startGroupBookings(data: HashMap<String, Any>): GroupBookingResponse =
        retryIO { apiService.startManifest("$baseUrl/api/manifest/start", data) }

    override suspend fun getPosition(data: JSONObject): Any =
        client.request("getPosition", data, Any::class.java)

    override suspend fun startTrip(data: JSONObject)
            : TripStartResponse = client.request("startTrip", data, TripStartResponse::class.java)

    /**
     * The JSONObject is flattened to a map first, because the API method takes a query map.
     */
    override suspend fun getMqttConfig(data: JSONObject): MqttConfigResponse =
        retryIO { apiService.registerMqttDriver("$baseUrl/api/mqtt/register_driver", data.toMap()) }

    override suspend fun startTripIntercity(data: JSONObject)
            : TripIntercityResponse = client.request("startTripIntercity", data, TripIntercityResponse::class.java)

    /**
     * The baseUrl parameter shadows the host property, so the caller's host is used both for the
     * request and as the key the fleet info is cached under. The call is not wrapped in retryIO.
     */
    override suspend fun checkFleetCode(baseUrl: String, fleetId: String, countryCode: String?, location: Location?, appName: String?): BookingResponse {
        val params = hashMapOf<String, Any>(
            "fleetId" to fleetId,
            "platform" to "android"
        )
        // Empty strings are treated like null, so the server receives no key instead of a blank
        // value.
        countryCode?.takeIf { it.isNotEmpty() }?.let { params["countryCode"] = it }
        appName?.takeIf { it.isNotEmpty() }?.let { params["appName"] = it }
        // The point is sent as longitude then latitude: a location at latitude 10.5 and longitude
        // 106.7 gives geo [106.7, 10.5].
        location?.let { params["geo"] = doubleArrayOf(it.longitude, it.latitude) }
        val response = apiService.fleetInfo("$baseUrl/api/fleet/info", params)
        // Global zones are cached before the return code is checked, so they are stored even from
        // a reply that is not 200.
        cacheStore.cacheGlobalZones(response.globalZones)

        if (response.returnCode == 200) {
            // Only a reply with return code 200 is cached under its fleet id and host.
            cacheStore.cacheFleetInfo(response.fleetId, baseUrl, response)
        }

        return response
    }

    /**
     * My-trips uses the driver path on the base host and goes through the token-retry wrapper.
     */
    override suspend fun getMyTrips(queries: HashMap<String, Any>): MyTripsResponse = retryIO {
        apiService.myTrips("$baseUrl/api/v3/driver/my_trips", queries)
    }

    override suspend fun sendSos(data: JSONObject): Any =
        client.request("sos", data, Any::class.java)

    override suspend fun getReceipt(params: HashMap<String, Any>)
            : ReceiptResponse = retryIO {
        // Receipts are read from the report host, filtered by the driver and status values in
        // params.
        apiService.listTicketsByDriverAndStatus("$reportBaseUrl/api/v1/report/list-tickets-by-driver-and-status", params)
    }

    override fun unsubscribeBook(bookId: String) {
        // Not suspending; it hands the booking id to the executor's unsubscribe and returns at
        // once.
        client.unsubscribe(bookId)
    }

    override suspend fun completeTrip(data: JSONObject)
            : Any = client.requestAck("complete", data, Any::class.java)

    override suspend fun getTicketDetail(data: JSONObject)
            : DropResponse = client.request("ticketDetail", data, DropResponse::class.java)

    override suspend fun checkCancelAmount(bookId: String): CancelAmountResponse = retryIO {
        // The booking id is added to the URL's query string by hand rather than passed through a
        // query map.
        apiService.getCancelAmount("$baseUrl/api/v3/get_cancel_amount?bookId=$bookId")
    }

    override suspend fun sendTrackOnline(data: JsonElement): TrackingResponse<Void> = retryIO {
        // The body is a Gson JsonElement rather than a map; the response carries no typed payload.
        apiService.trackDistanceTime("$baseUrl/api/v3/tracking/distance_time", data)
    }

    override suspend fun sendStreetSharing(data: JSONObject)
            : StreetSharingResponse = client.request("streetSharing", data, StreetSharingResponse::class.java)

    override suspend fun checkRequiredFields(params: HashMap<String, Any>)
            : BankFormConfig = retryIO { apiService.requiredFields("$baseUrl/api/v2/get_required_fields", params) }

    override suspend fun checkIntercity(): IntercityNotificationsResponse = retryIO {
        // The filter argument is always the fixed string "all".
        apiService.intercityNotifications("$baseUrl/api/v3/intercity/notifications", "all")
    }

    override suspend fun checkIntercityInList(): IntercityNotificationsResponse = retryIO {
        apiService.intercityRouteNotifications("$baseUrl/api/v3/intercity/route-notifications")
    }

    override suspend fun requestCabHailing(data: JSONObject)
            : Book = client.request("cabHailing", data, Book::class.java)

    /**
     * The caller's map is changed in place, and refreshToken passes an empty one. With no stored
     * session nothing is added and the map is sent as given. This call is not wrapped in retryIO,
     * so an "invalid_request" from the token endpoint starts no further refresh.
     */
    suspend fun requestAccessToken(data: HashMap<String, Any>): TokenResponse {
        val session = cacheStore.session()
        session?.let {
            val loginMode = cacheStore.loginMode()
            // Login mode 1 signs in with user name and password, any other mode with the device token
            if (loginMode == 1) {
                // Missing credentials become empty strings, so the keys are always present in this
                // mode.
                data["username"] = it.userName.orEmpty()
                data["password"] = it.password.orEmpty()
                data["grant_type"] = "password"
            } else {
                val phone = it.phoneFormat
                // With no stored phone format, the device-token grant is still sent, just without
                // a phone entry.
                if (phone != null) {
                    data["phone"] = hashMapOf<String, Any?>(
                        "number" to phone.number,
                        "country" to phone.country
                    )
                }
                data["grant_type"] = "device_token"
            }
            // Set in both modes; a missing device id becomes an empty string.
            data["device_token"] = it.imei.orEmpty()
            // The stored client secret wins; when it is missing it is derived from the client id.
            val clientId = ClientCredentials.clientId(it.fleetId)
            val cached = cacheStore.clientCredentials()
            data["client_id"] = clientId
            // The element at index 1 is used only when it is non-null and non-empty. For null or
            // "" the value from ClientCredentials.clientSecret(clientId) is sent instead.
            data["client_secret"] = cached[1]?.takeIf { it.isNotEmpty() }
                ?: ClientCredentials.clientSecret(clientId)
        }
        // The token endpoint lives on its own host.
        return apiService.requestToken("${tokenBaseUrl}/oauth/app/token", data)
    }

    override fun connect(server: String) {
        // Returns early when already connected, so calling this again, as referUser does, does not
        // reconnect.
        if (client.isConnected()) return
        val conn = cacheStore.connectionInfo()
        // When no connection info is stored, the client id, host and topic go to the executor as
        // null. A new MqttListener is made for each real connect.
        client.connect(gson, server, conn?.clientId, MqttListener(), conn?.host, conn?.topic)
    }

    /**
     * The return type is inferred from the API method, and the call goes to the report host.
     */
    override suspend fun getReferralHistoryNew(data: HashMap<String, Any>) =
        retryIO {
            apiService.appReferralHistory("$reportBaseUrl/api/v1/report/app-referral-history", data)
        }

     /**
      * Delivery steps are sent through the executor's execute under their own event names.
      */
     override suspend fun deliveryCollect(body: JSONObject): DeliveryStatusResponse =
        client.execute("delivery_collect", body, DeliveryStatusResponse::class.java)


     override suspend fun deliveryComplete(body: JSONObject): DeliveryCompleteResponse =
        client.execute("delivery_complete", body, DeliveryCompleteResponse::class.java)



     override suspend fun deliveryDeliver(body: JSONObject): DeliveryStatusResponse =
        client.execute("delivery_deliver", body, DeliveryStatusResponse::class.java)

     /**
      * The route id becomes the last path segment; number and tripType are passed as separate
      * arguments.
      */
     override suspend fun getRouteDetail(
         id: String,
         number: Int,
         tripType: String
     ): RouteDetailResponse {
         return retryIO {
             // getAppApi(this) returns this same apiService, so these calls differ from direct
             // apiService calls only in how they are written.
             val api = getAppApi(this)
             val url = getBaseUrl(this) + "/api/v3/intercity/routes/" + id
             api.getIntercityRoute(url, number, tripType)
         }
     }

     override suspend fun getReferralReport(queries: HashMap<String, Any>): ReferralReportResponse {
         return retryIO {
             val api = getAppApi(this)
             // Referral earnings are read from the report host.
             val url = "${getReportBaseUrl(this)}/api/v1/report/referral-earning"
             api.getReferralEarning(url, queries)
         }

     }

     /**
      * The ticket list is read from the report host, filtered by the given queries.
      */
     override suspend fun getReport(queries: HashMap<String, Any>): TicketListResponse {
         return retryIO {
             val api = getAppApi(this)
             val url = getReportBaseUrl(this) + "/api/v1/report/list-tickets-by-driver"
             api.getListTicketsByDriver(url, queries)
         }
     }

     override suspend fun getReportSettlement(queries: HashMap<String, Any>): ReportSettlementResponse {
        return retryIO {
            val api = getAppApi(this)
            val url = "${getReportBaseUrl(this)}/api/v1/report/get-report-settlement"
            api.getReportSettlement(url, queries)
        }
    }

     /**
      * Driver top-ups and passenger top-ups share the API method topUp and differ only in the
      * path.
      */
     override suspend fun topUpForDriver(queries: HashMap<String, Any>): TopUpResult {
         return retryIO {
             val api = getAppApi(this)
             val url =  "${getBaseUrl(this)}/api/v3/driver_topup_driver"
             api.topUp(url, queries)
         }
     }

     /**
      * This balance top-up goes through the executor, unlike topUpForDriver, which goes over HTTP.
      */
     override suspend fun topupDriverBalance(body: JSONObject): TopupDriverBalanceResponse =
         client.execute("topupDriverBalance", body, TopupDriverBalanceResponse::class.java)


     override suspend fun deleteListCreditToken(body: JSONObject): DeleteCreditTokenResponse =
         client.execute("deleteListCreditToken", body, DeleteCreditTokenResponse::class.java)

     /**
      * The parameter is a JSONObject that RequestUtils.toMap flattens into the query map.
      */
     override suspend fun getSOSNumber(queries: JSONObject): SosNumberResponse {
         return retryIO {
             val api = getAppApi(this)
             val url = "${getBaseUrl(this)}/api/v3/get_sos_phonenumber"
             api.getSosPhoneNumber(url, RequestUtils.toMap(queries))
         }
     }

     override suspend fun topUpForPax(queries: HashMap<String, Any>): TopUpResult {
        return retryIO {
            val api = getAppApi(this)
            val url = "${getBaseUrl(this)}/api/v3/driver_topup_pax"
            api.topUp(url, queries)
        }
    }

     /**
      * The marketplace filter setting is read from the base host with the given queries.
      */
     override suspend fun getSettingMarketPlace(queries: HashMap<String, Any>): SettingMarketPlaceResponse {
        return retryIO {
            val api = getAppApi(this)
            val url = getBaseUrl(this)+ "/api/v3/marketplace/filter_setting"
            api.getMarketplaceFilterSetting(url,queries)
        }
    }


     /**
      * The edited referral code goes to the base host, not to the caller-chosen server used by
      * updateKeyReferralEdited.
      */
     override suspend fun editReferralCode(queries: HashMap<String, Any>): EditReferralCodeResponse {
        return retryIO {
            val api = getAppApi(this)
            val url = getBaseUrl(this)+ "/api/v3/referral/edit_code"
            api.editReferralCode(url,queries)
        }
    }

     /**
      * Not suspending; it returns the executor's current status as is.
      */
     override fun getConnectionStatus(): ConnectionStatus = client.getStatus()

     override suspend fun addWaypoint(body: JSONObject): AddWaypointResponse =
         client.execute("addWaypoint", body, AddWaypointResponse::class.java)

     override suspend fun deleteListInbox(body: JSONObject): Any =
         client.execute("deleteListInbox", body, Any::class.java)

     /**
      * Takes no parameters; the request carries only the URL.
      */
     override suspend fun stripeDisconnect(): StripeDisconnectResponse {
         return retryIO {
             val api = getAppApi(this)
             val url = "${getBaseUrl(this)}/api/v3/stripe-connect/disconnect"
             api.stripeDisconnect(url)
         }
     }

     /**
      * These getCached methods read synchronously from the token storage, with no network call.
      */
     fun getCachedValue(): String = cacheStore.getValue()

     override suspend fun topUpGCash(queries: HashMap<String, Any>): TopUpGCashResponse {
         return retryIO {
             val api = getAppApi(this)
             val url = "${getBaseUrl(this)}/api/v3/topup_by_wallet"
             api.topUpByWallet(url, queries)
         }
     }

     /**
      * Not suspending; it hands off to the executor's disconnect at once.
      */
     override fun disconnect() {
         client.disconnect()
     }

     fun getCachedSetting(): String = cacheStore.getSetting()

     /**
      * Uses request, not execute.
      */
     override suspend fun driverCancel(body: JSONObject): Any =
         client.request("driver_cancel", body, Any::class.java)

     fun getCachedConfig(): String = cacheStore.getConfig()

     /**
      * The notification tracking path has no version segment, unlike most base-host paths.
      */
     override suspend fun trackNotify(queries: HashMap<String, Any>): Any {
         return retryIO {
             val api = getAppApi(this)
             val url = "${getBaseUrl(this)}/api/notification_tracking"
             api.trackNotification(url, queries)
         }
     }


    /**
     * The full URL comes from the caller, so no stored host is read.
     */
    override suspend fun translate(
        url: String,
        to: String,
        input: String,
        fleetId: String,
        userId: String
    ): TranslateResponse {
        return retryIO {
            apiService.translate(url, to, input, fleetId, userId)
        }
    }

    override suspend fun getAboutSetting(queries: HashMap<String, Any?>): AboutSettingResponse {
        // The about content is read from the base host with a map that may hold null values.
        return retryIO { apiService.getAboutSetting("${baseUrl}/api/v3/about/get_content", queries) }
    }

    /**
     * Built on reportBaseUrl, like the other report endpoints, not on baseUrl.
     */
    override suspend fun getSettlementReport(queries: HashMap<String, Any?>): SettlementReportResponse {
        return retryIO {
            apiService.getSettlementReport(
                "${reportBaseUrl}/api/v1/report/get-settlement-history",
                queries
            )
        }
    }

    /**
     * Bank profile updates go to the base host through the token-retry wrapper.
     */
    override suspend fun updateBankingInfo(queries: HashMap<String, Any>): UpdateBankingInfoResponse {
        return retryIO {
            apiService.updateBankingInfo(
                "${baseUrl}/api/v3/update_bank_profile",
                queries
            )
        }
    }


    override suspend fun getBanners(queries: HashMap<String, Any>): List<Banner> {
        // Banner ads are read from the base host and returned as a plain list.
        return retryIO { apiService.getBanners("$baseUrl/api/v3/setting/get_banner_ads", queries) }
    }

    override suspend fun getShortLinkShare(queries: HashMap<String, Any?>): ShortLinkResponse {
        // The deep-link request takes a map that may hold null values.
        return retryIO { apiService.getShortLinkShare("$baseUrl/api/v3/deeplink", queries) }
    }

    override suspend fun updateContact(queries: HashMap<String, Any>): Any {
        return retryIO {
            // Uses the same emergency path prefix as sendSms, addContact, getContacts and
            // removeContact.
            apiService.updateContact("$baseUrl/api/v3/emergency/update_contact", queries)
        }
    }

    /**
     * Checks for a top-up bonus on the base host.
     */
    override suspend fun getBonusTopUp(queries: HashMap<String, Any?>): BonusTopUpResponse {
        return retryIO { apiService.getBonusTopUp("${baseUrl}/api/v3/check_bonus_top_up", queries) }
    }

    /**
     * The sharing fare estimate uses the eta path family, like callStreetETA.
     */
    override suspend fun getStreetSharingETA(queries: HashMap<String, Any?>): StreetSharingEtaResponse {
        return retryIO {
            apiService.getStreetSharingEta(
                "$baseUrl/api/v3/eta/eta_fare_sharing",
                queries
            )
        }
    }

    // Sent through the request executor by event name instead of the HTTP API.
    override suspend fun updateBDestination(json: JSONObject): UpdateBDestinationResponse {
        return client.emit(
            "updateBDestination",
            json,
            UpdateBDestinationResponse::class.java
        )
    }

    /**
     * The booking lookup map may hold null values.
     */
    override suspend fun getBook(queries: HashMap<String, Any?>): BookResponse {
        return retryIO { apiService.getBook("$baseUrl/api/v3/booking/get_info", queries) }
    }


    /**
     * Takes no parameters; the request carries only the URL.
     */
    override suspend fun getStripeLogin(): StripeLoginResponse {
        return retryIO {
            apiService.getStripeLogin(
                "$baseUrl/api/v3/stripe-connect/login"
            )
        }
    }


    /**
     * The only method here whose declared return type is nullable.
     */
    override suspend fun updateDeviceToken(json: JSONObject): Any? {
        return client.emit(
            "updateDeviceToken",
            json,
            Any::class.java
        )
    }

    /**
     * Marketplace acceptance goes over HTTP, while denial goes through denyMarketplaceBooking on
     * the token host.
     */
    override suspend fun acceptBooking(queries: HashMap<String, Any?>): AcceptBookingResponse {
        return retryIO {
            apiService.acceptBooking(
                "$baseUrl/api/v3/marketplace/accept_booking",
                queries
            )
        }
    }

    override suspend fun getBookingMarketPlace(queries: HashMap<String, Any>): MarketPlaceResponse =
        retryIO { apiService.getBookingMarketPlace(getBaseUrl() + "/api/v3/marketplace/get_bookings", queries) }

    /**
     * Takes no parameters, like getStripeLogin and stripeDisconnect.
     */
    override suspend fun getStripeOnBoarding(): StripeOnBoardingResponse =
        retryIO { apiService.getStripeOnBoarding(getBaseUrl() + "/api/v3/stripe-connect/onboarding") }

    override suspend fun updateDispatchAssociate(queries: HashMap<String, Any>): DispatchAssociateResponse =
        retryIO { apiService.updateDispatchAssociate(getBaseUrl() + "/api/v3/associate-dispatch", queries) }

    /**
     * isPreAccept chooses between the accept_pre and accept paths. The overload below sends the
     * same choice as executor events.
     */
    override suspend fun acceptJob(queries: HashMap<String, Any>, isPreAccept: Boolean): DriverResponse {
        return if (isPreAccept)
            retryIO { apiService.acceptJobPre(getBaseUrl() + "/api/v3/booking/accept_pre", queries) }
        else
            retryIO { apiService.acceptJob(getBaseUrl() + "/api/v3/booking/accept", queries) }
    }

    /**
     * The trip id is the last path segment of the URL.
     */
    override suspend fun getBookingsFinished(id: String): DriverProfileResponse =
        retryIO { apiService.getBookingsFinished(getBaseUrl() + "/api/v3/intercity/finishedtrips/" + id) }

    override suspend fun getTripDetail(id: String): DriverProfileResponse =
        retryIO { apiService.getTripDetail(getBaseUrl() + "/api/v3/intercity/trips/" + id) }

    /**
     * The location update goes to the f1 path over HTTP; sendLocation sends an f1 event through
     * the executor.
     */
    override suspend fun updateDriverLocation(queries: HashMap<String, Any>): Any =
        retryIO { apiService.updateDriverLocation(getBaseUrl() + "/api/location/f1", queries) }

    /**
     * Overload with a JSONObject. isPreAccept picks the event name "acceptPre" or "accept" for
     * postRawJson.
     */
    override suspend fun acceptJob(json: JSONObject, isPreAccept: Boolean): DriverResponse {
        return if (isPreAccept)
            client.postRawJson("acceptPre", json, DriverResponse::class.java)
        else
            client.postRawJson("accept", json, DriverResponse::class.java)
    }

    override suspend fun getCars(json: JSONObject): List<LicensePlate> {
        // A Gson Type from TypeToken keeps the element type LicensePlate, which a plain Class
        // cannot express because generics are erased at runtime.
        val type = object : TypeToken<List<LicensePlate>>() {}.type
        return client.postRawJson("getCars", json, type)
    }

    override suspend fun referUser(json: JSONObject): ReferUserResponse {
        // Makes sure the executor is connected to the stored server host before the request;
        // connect does nothing when a connection is already up.
        connect(getServer())
        return client.requestServerJson("refer_user", json, ReferUserResponse::class.java)
    }

    override suspend fun sendLocation(json: JSONObject): Any {
        // Sends the f1 event with the location payload through sendJson.
        return client.sendJson("f1", json, Any::class.java)
    }

    override suspend fun acceptTrip(queries: HashMap<String, Any>): DriverProfileResponse =
        retryIO { apiService.acceptTrip(getBaseUrl() + "/api/v3/intercity/accept_trip", queries) }

    override suspend fun getCashWalletHistory(queries: HashMap<String, Any>): ArrivalCheckResponse =
        retryIO { apiService.getCashWalletHistory(getReportBaseUrl() + "/api/v1/report/transaction-history", queries) }

    /**
     * Driver info is read from the base host through the token-retry wrapper.
     */
    override suspend fun getUserInfo(queries: HashMap<String, Any>): UserInfoResponse =
        retryIO { apiService.getUserInfo(getBaseUrl() + "/api/v3/driver/driver_info", queries) }

    /**
     * The base comes from the caller's server argument, not from getBaseUrl or getReportBaseUrl.
     */
    override suspend fun updateKeyReferralEdited(
        queries: HashMap<String, Any>,
        server: String
    ): KeyReferralResponse =
        retryIO { apiService.updateKeyReferralEdited("$server/api/v3/referral/edited_code", queries) }

    suspend fun getWalletBalance(
        queries: HashMap<String, Any>
    ): WalletBalanceResponse = retryIO {
        // Not part of the DataSource interface; callers reach it on this class directly.
        getAppApi().fetchWalletInfo("${getBaseUrl()}/api/v3/get_wallet_info", queries)
    }

    suspend fun getCashWalletInfo(queries: HashMap<String, Any>): CashWalletInfoResponse = retryIO {
        // Cash wallet info is read from the base host with the given queries.
        getAppApi().fetchCashWalletInfo("${getBaseUrl()}/api/v3/cash_wallet_info", queries)
    }

    suspend fun getClientSecret(queries: HashMap<String, Any>): ClientSecretResponse = retryIO {
        // The payment client secret is requested through the token-retry wrapper.
        getAppApi().fetchClientSecret("${getBaseUrl()}/api/v3/payment/get_client_secret", queries)
    }

    // Per-app configuration is served as a static JSON file named after the app id
    suspend fun getConfigRemote(appId: String): ConfigRemoteResponse = retryIO {
        // The host is its own setting, so changing the base or server URL does not move where
        // configuration is loaded from.
        getAppApi().fetchConfig("${cacheStore.host(TokenStorage.CONFIG)}/static/$appId.json")
    }

    /**
     * Toggles the incoming-job setting on the base host.
     */
    suspend fun updateStatusSetting(queries: HashMap<String, Any>): UpdateStatusResponse = retryIO {
        getAppApi().toggleIncomingJob("${getBaseUrl()}/api/v3/toggle-incoming-job", queries)
    }

    /**
     * The referral share content path has no version segment.
     */
    suspend fun getContentShareReferral(queries: HashMap<String, Any>): ContentShareReferralResponse = retryIO {
        getAppApi().fetchReferralContent("${getBaseUrl()}/api/setting/referral_social", queries)
    }

    /**
     * Customer and driver lookup share one API method and differ only in the path; both replies
     * are read into Customer.
     */
    suspend fun getCustomerByPhone(queries: HashMap<String, Any>): Customer = retryIO {
        getAppApi().fetchUserByPhone("${getBaseUrl()}/api/v3/get_customer_by_phone", queries)
    }

    suspend fun getDriverByPhone(queries: HashMap<String, Any>): Customer = retryIO {
        getAppApi().fetchUserByPhone("${getBaseUrl()}/api/v3/get_driver_by_phone", queries)
    }

    /**
     * Takes no parameters; the contact list is read from the emergency path.
     */
    suspend fun getContacts(): ContactsResponse = retryIO {
        getAppApi().fetchContacts("${getBaseUrl()}/api/v3/emergency/get_contacts")
    }

    /**
     * Not wrapped in retryIO and built on the server host rather than the base host.
     */
    suspend fun getDefaultTopupValue(hasCredit: String): DefaultTopupResponse =
        apiService.fetchDefaultTopupValue("${getServerUrl()}/api/setting/default_value_topup", hasCredit)

    /**
     * The log level is posted to the server host without the token-retry wrapper.
     */
    suspend fun updateLogLevel(logLevel: String): LogLevelResponse =
        apiService.postLogLevel("${getServerUrl()}/api/log_level", logLevel)

    /**
     * The gateway file id request goes through the token-retry wrapper.
     */
    suspend fun uploadDocumentStripe(queries: HashMap<String, Any>): DocumentStripeResponse = retryIO {
        getAppApi().fetchGatewayFileId("${getBaseUrl()}/api/v3/gateway_file_id", queries)
    }

    /**
     * The multipart part and its description are sent together, and the reply is a list of
     * strings.
     */
    suspend fun uploadDeliveryImage(part: MultipartBody.Part, description: RequestBody): List<String> = retryIO {
        getAppApi().uploadImage("${getBaseUrl()}/api/v3/delivery/upload", part, description)
    }

    /**
     * Unlike the other sendEvent calls, the payload here is a String, not a JSONObject.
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
     * Uses sendUpdate rather than sendEvent.
     */
    suspend fun updateOnTheWayDistance(requestData: JSONObject): Any =
        client.sendUpdate("updateOnTheWayDistance", requestData, Any::class.java)

    /**
     * Not suspending; it only asks the executor.
     */
    fun isConnected(): Boolean = client.isConnected()

    /**
     * The booking id is passed as its own argument; the reply is the list of chat messages.
     */
    suspend fun loadMessage(bookId: String): List<ChatMessage> = retryIO {
        getAppApi().fetchChatLog("${getBaseUrl()}/api/v3/logchat", bookId)
    }

    /**
     * Callback style rather than suspending. This data source is passed to the executor along with
     * the two callbacks.
     */
    override fun fetchData(queries: JSONObject, onResponse: FetchRequest, onError: FetchRequest.Callback) {
        client.requestData(queries, onResponse, onError, this)
    }

    /**
     * Calls wrapped in retryIO go through its retry handling; the methods that call client
     * directly, getFleetInfoById and denyMarketplaceBooking, do not.
     */
    override suspend fun uploadImageChat(part: MultipartBody.Part, requestBody: RequestBody): List<String> = retryIO {
        // The description body is passed before the part, the reverse of uploadDeliveryImage.
        apiService.uploadChatImage("$baseUrl/api/v3/chat/upload", requestBody, part)
    }

    override suspend fun getEarning(queries: HashMap<String, Any>): EarningResponse = retryIO {
        // Earnings are read from the report host.
        apiService.getDriverEarning("$reportBaseUrl/api/v1/report/driver-earning",queries)
    }

    override suspend fun logout(payload: JSONObject): Any {
        // Logout is sent as an executor event.
        return client.execute("logout", payload, Any::class.java)
    }

    override suspend fun verifyFaceMask(part: MultipartBody.Part): FaceMaskCheckResponse = retryIO {
        // The face-mask check uploads a single multipart part.
        apiService.checkFaceMask("$baseUrl/api/v3/setting/check_facemask", part)
    }

    override suspend fun getFaceMaskAuthSetting(queries: HashMap<String, Any>): FaceMaskSettingResponse = retryIO {
        // The face-mask setting is read from the base host with the given queries.
        apiService.getFaceMaskSetting("$baseUrl/api/v3/setting/facemask",queries)
    }

    override suspend fun noShowCountDown(payload: JSONObject): ArriveResponse {
        return client.execute("noShowCountDown", payload, ArriveResponse::class.java)
    }

    override suspend fun withdraw(queries: HashMap<String, Any>): WithdrawResponse = retryIO {
        // The withdrawal request goes through the token-retry wrapper.
        apiService.requestWithdrawal("$baseUrl/api/v3/withdrawal_request", queries)
    }

    override suspend fun getFleetInfo(payload: JSONObject): FleetInfoResponse = retryIO {
        // The JSON payload is flattened to a map through RequestUtils before the call.
        apiService.getFleetInfo("$baseUrl/api/v3/get_fleet_info",jsonToHashMap(payload))
    }

    override suspend fun deny(payload: JSONObject): Any {
       // Uses the executor's send method.
       return client.send("deny", payload, Any::class.java)
    }

    override suspend fun addContact(queries: HashMap<String, Any>): Any = retryIO {
        apiService.addEmergencyContact("$baseUrl/api/v3/emergency/add_contact", queries)
    }

    /**
     * The host comes from the caller and is also the key the result is cached under. The call is
     * not wrapped in retryIO.
     */
    override suspend fun getFleetInfoById(fleetId: String, host: String): BookingResponse {
        val hashMap = HashMap<String,Any>()

        hashMap["fleetId"] = fleetId

        // The reply is cast to BookingResponse, so a reply of another type fails here with a
        // ClassCastException.
        val result = apiService.getFleetById("$host/api/fleet/get-by-id", hashMap) as BookingResponse

        // Keep a local copy of a successfully fetched fleet for this host
        if (result.returnCode == 200)
            cacheStore.cacheFleetInfo(result.fleetId,host,result)

        return result
    }

    /**
     * Sent to the token host through getAuthHost, with a list of maps as the body and without
     * retryIO.
     */
    override suspend fun denyMarketplaceBooking(list: ArrayList<HashMap<String, Any>>): Any {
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
        // An empty payload is sent and the reply is read as an Int.
        return client.execute("bookIn",JSONObject(), Int::class.java)
    }

    override suspend fun getHeatMapsLocation(queries: HashMap<String, Any>): RouteResponse = retryIO {
        apiService.getHeatmapAdvance("$baseUrl/api/v3/heatmap_advance", queries)
    }

    /**
     * The other-apps setting is read from the base host.
     */
    override suspend fun otherApps(queries: HashMap<String, Any>): Any = retryIO {
        apiService.getOtherApps("$baseUrl/api/v3/setting/other_apps", queries)
    }

    override suspend fun requestChangePaymentMethod(jsonObject: JSONObject): Any {
        return client.execute("request_change_payment_method", jsonObject, Any::class.java)
    }

    override suspend fun pushLanguage(queries: HashMap<String, Any>): Any {
        // The language update goes to the base host through the token-retry wrapper.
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
        // The TypeToken keeps the QueueItem element type so Gson builds a typed list; a Class
        // object cannot express it.
        val type: Type = object : TypeToken<ArrayList<QueueItem>>() {
        }.type
        return client.execute("getListQueue", jsonObject, type)
    }

    override suspend fun getDocuments(jsonObject: JSONObject): ArrayList<DocumentItem> {
        val type: Type = object : TypeToken<ArrayList<DocumentItem>>() {
        }.type
        // The same TypeToken pattern, here for DocumentItem.
        return client.execute("get_documents", jsonObject, type)
    }

    override suspend fun readInbox(jsonObject: JSONObject): Any {
        // Uses executeNoLog rather than execute, like markReceived and markReceivedMp.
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
     * Goes to the server host through serverUrl and is not wrapped in retryIO.
     */
    override suspend fun removeBankProfile(args: HashMap<String, Any>): Any =
        apiService.removeBankProfile(serverUrl() + "/api/v3/remove_bank_profile", args)

    /**
     * The check and the assignment are separate steps on a shared companion field, so a new
     * refresh is skipped only while the stored job is still active.
     */
    override fun refreshToken() {
        // Only one refresh runs at a time
        if (sharedScope?.isActive == true) return
        // Each refresh gets a new IO scope with its own Job. On failure nothing is saved, so a
        // retryIO retry then runs with whatever token is already stored.
        sharedScope = CoroutineScope(Dispatchers.IO + Job()).launchRequest(
            block = { requestAccessToken(HashMap()) },
            onSuccess = {
                val jsonResult = Gson().toJson(it)
                cacheStore.saveToken(jsonResult)
            }
        )
    }

    override suspend fun markReceived(jsonObject: JSONObject): Any {
        // The receipt acknowledgement goes through executeNoLog under the event name "received".
        return client.executeNoLog("received", jsonObject, Any::class.java)
    }

    override suspend fun markReceivedMp(jsonObject: JSONObject): Any {
        return client.executeNoLog("receivedMP", jsonObject, Any::class.java)
    }

    override suspend fun dropExtraDestination(jsonObject: JSONObject): DropExtraDestinationResponse {
        // The extra-destination drop goes through execute.
        return client.execute(
            "dropExtraDestination",
            jsonObject,
            DropExtraDestinationResponse::class.java
        )
    }

    companion object {
        /**
         * Despite its name it holds the refresh Job. Being in the companion object, it is shared
         * by every instance of the class.
         */
        var sharedScope: Job? = null
    }

    // The same injected objects and hosts under the names the calls use.
    private val appApi get() = apiService
    /**
     * These aliases are read on every use and return the injected objects unchanged.
     */
    private val socket get() = client
    private val dbSource get() = cacheStore

    /**
     * Each host property asks the token storage on every read, so a stored host change is used
     * from the next call on.
     */
    private val baseUrl get() = cacheStore.host(TokenStorage.BASE)
    private val reportBaseUrl get() = cacheStore.host(TokenStorage.REPORT)
    private val tokenBaseUrl get() = cacheStore.host(TokenStorage.TOKEN)

    /**
     * The default argument is this instance, so getAppApi() and getAppApi(this) give the same
     * object.
     */
    private fun getAppApi(source: RemoteDataSource = this) = source.apiService
    private fun getBaseUrl(source: RemoteDataSource = this) = source.baseUrl
    private fun getReportBaseUrl(source: RemoteDataSource = this) = source.reportBaseUrl
    private fun getMenuBaseUrl() = cacheStore.host(TokenStorage.MENU)
    private fun getAuthHost() = tokenBaseUrl
    private fun getServer() = cacheStore.host(TokenStorage.SERVER)
    /**
     * getServerUrl and serverUrl both return the stored server host.
     */
    private fun getServerUrl() = getServer()
    private fun serverUrl() = getServer()

    private fun jsonToHashMap(json: JSONObject) = RequestUtils.toMap(json)
    /**
     * Lets a JSONObject be turned into a query map with the same RequestUtils conversion that
     * jsonToHashMap uses.
     */
    private fun JSONObject.toMap() = RequestUtils.toMap(this)

    /**
     * Runs block in this scope and hands its result to onSuccess; a failure is dropped.
     */
    private fun <T> CoroutineScope.launchRequest(block: suspend () -> T, onSuccess: (T) -> Unit): Job =
        launch { runCatching { block() }.onSuccess(onSuccess) }

    override suspend fun arriveBooking(args: JSONObject): ArriveResponse {
        // Arrival, pickup and drop are sent as executor events, each with its own reply class.
        return client.execute("arrive_booking", args, ArriveResponse::class.java)
    }

    override suspend fun pickup(args: JSONObject): PickupResponse {
        return client.execute("pickup", args, PickupResponse::class.java)
    }

    override suspend fun drop(args: JSONObject): DropResponse {
        return client.execute("drop", args, DropResponse::class.java)
    }

    override suspend fun bookOff(minutes: Int): Int {
        val args = JSONObject()
        // The value -1 leaves minutes out: bookOff(15) sends {"minutes":15}, while bookOff(-1)
        // sends {}.
        if (minutes != -1) args.put("minutes", minutes)
        return client.execute("bookOff", args, Int::class.java)
    }

    override suspend fun callChauffeurETA(queries: HashMap<String, Any>): ChauffeurEtaResponse {
        // Returns the same ChauffeurEtaResponse type as callStreetETA, but asks the fare-meter
        // estimate path.
        return retryIO { apiService.estimateFare(getBaseUrl() + "/api/v3/payment/estimate_fare_meter", queries) }
    }

    override suspend fun callApiRating(queries: HashMap<String, Any>): RatingResponse {
        return retryIO { apiService.postRating(getBaseUrl() + "/api/v3/driver-rates-customer", queries) }
    }

    override suspend fun callCheckCancelable(): CancellableResponse {
        // Takes no parameters; the check runs for the current driver.
        return retryIO { apiService.checkCancellable(getBaseUrl() + "/api/v3/driver/check-cancellable") }
    }

    override suspend fun getListDispatchAssociate(): DispatchAssociateResponse {
        return retryIO { apiService.getDispatchAssociates(getBaseUrl() + "/api/v3/associate-dispatch") }
    }

    override suspend fun getListInbox(queries: HashMap<String, Any>): InboxListResponse {
        // The inbox list, detail and unread count all come from the report host.
        return retryIO { apiService.getInboxList(getReportBaseUrl() + "/api/v1/report/get-inbox-app", queries) }
    }

    override suspend fun getInboxDetail(contentId: String): InboxDetailResponse {
        // The content id becomes the last path segment of the object URL.
        return retryIO { apiService.getInboxContent(getReportBaseUrl() + "/api/v1/object/InboxContent/" + contentId) }
    }

    override suspend fun getInboxUnread(queries: HashMap<String, Any>): InboxUnreadResponse {
        return retryIO { apiService.getUnread(getReportBaseUrl() + "/api/v1/report/inbox-notification", queries) }
    }

    override suspend fun getIntercityZoneName(geo: String): IntercityZoneResponse {
        // The geo argument is a String and is passed as given.
        return retryIO { apiService.getIntercityZone(getBaseUrl() + "/api/v3/intercity/getzonebygeo", geo) }
    }
}

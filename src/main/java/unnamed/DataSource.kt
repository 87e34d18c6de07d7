/*
 * Declares every remote call the app makes as one contract. Each call is a suspend function, run
 * from a coroutine, except six plain ones: unsubscribeBook, connect, getConnectionStatus,
 * disconnect, fetchData and refreshToken. Arguments come as a query map, an org.json body or typed
 * values. Replies come as typed responses, bare lists or numbers, and as Any where no reply type
 * is declared, so callers of those get nothing typed to read.
 */
package unnamed

import android.location.Location
import com.google.gson.JsonElement
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONObject

/**
 * The app's remote calls, over HTTP and the socket; RemoteDataSource implements them.
 */
interface DataSource {
    /**
     * Most calls take a HashMap<String, Any>, whose values cannot be null; the few declared with
     * HashMap<String, Any?> further down are the only ones that accept null values.
     */
    suspend fun resetPassword(queries: HashMap<String, Any>): ResetPasswordResponse
    suspend fun sendSms(queries: HashMap<String, Any>): Any
    suspend fun checkBankingStatus(queries: HashMap<String, Any>): BankingStatusResponse
    suspend fun getMenu(menuId: String, currencyISO: String): MenuResponse
    suspend fun sendMailApp(json: JSONObject): Any
    suspend fun cancel(json: JSONObject): Any
    suspend fun changePassword(json: JSONObject): ChangePasswordResponse
    suspend fun getTokenMapProvider(json: JSONObject): Any
    suspend fun callStreetETA(queries: HashMap<String, Any>): ChauffeurEtaResponse
    suspend fun chat(json: JSONObject): ChatResponse
    suspend fun cancelTripIntercity(json: JSONObject): CancelTripResponse
    suspend fun getMenuDetail(queries: HashMap<String, Any>): MenuDetailResponse
    suspend fun checkDriverBalance(json: JSONObject, isPrimary: Boolean): BalanceResponse
    /**
     * Returns a bare list, one DriverProfileResponse per trip, paged by page and limit, with no
     * return code to check.
     */
    suspend fun getListTripsOfRoute(page: Int, limit: Int, routeID: String, routeNumber: Int): List<DriverProfileResponse>
    suspend fun getListTransactionHistory(queries: HashMap<String, Any>): TransactionHistoryResponse
    /**
     * searchRoute and getListRoute below return bare lists of Route, so an empty list is the only
     * sign that nothing was found.
     */
    suspend fun searchRoute(departure: String, arrival: String): List<Route>
    suspend fun getListRoute(page: Int, type: String): List<Route>
    suspend fun startGroupBookings(data: HashMap<String, Any>): GroupBookingResponse
    suspend fun getPosition(data: JSONObject): Any
    suspend fun startTrip(data: JSONObject): TripStartResponse
    suspend fun getMqttConfig(data: JSONObject): MqttConfigResponse
    suspend fun startTripIntercity(data: JSONObject): TripIntercityResponse
    /**
     * Unlike most calls, this one takes the server's base URL as an argument. countryCode,
     * location and appName may be null. Its BookingResponse carries the fleet id, global zones and
     * FleetSettings, and returnCode 200 marks a found fleet.
     */
    suspend fun checkFleetCode(baseUrl: String, fleetId: String, countryCode: String?, location: Location?, appName: String?): BookingResponse
    suspend fun getMyTrips(queries: HashMap<String, Any>): MyTripsResponse
    suspend fun sendSos(data: JSONObject): Any
    suspend fun getReceipt(params: HashMap<String, Any>): ReceiptResponse
    /**
     * Not suspending: it returns without waiting, so a caller cannot learn from it whether the
     * unsubscribe took effect.
     */
    fun unsubscribeBook(bookId: String)
    suspend fun completeTrip(data: JSONObject): Any
    suspend fun getTicketDetail(data: JSONObject): DropResponse
    suspend fun checkCancelAmount(bookId: String): CancelAmountResponse
    /**
     * Takes a Gson JsonElement instead of an org.json body; TrackingResponse<Void> declares no
     * payload.
     */
    suspend fun sendTrackOnline(data: JsonElement): TrackingResponse<Void>
    suspend fun sendStreetSharing(data: JSONObject): StreetSharingResponse
    suspend fun checkRequiredFields(params: HashMap<String, Any>): BankFormConfig
    suspend fun checkIntercity(): IntercityNotificationsResponse
    suspend fun checkIntercityInList(): IntercityNotificationsResponse
    /**
     * Returns the Book itself, with no wrapper or return code around it.
     */
    suspend fun requestCabHailing(data: JSONObject): Book
    /**
     * Plain call taking the server to join; together with disconnect and getConnectionStatus it
     * manages one connection whose state is a ConnectionStatus.
     */
    fun connect(server: String)
    suspend fun getReferralHistoryNew(data: HashMap<String, Any>): Any
    suspend fun deliveryCollect(body: JSONObject): DeliveryStatusResponse
    suspend fun deliveryComplete(body: JSONObject): DeliveryCompleteResponse
    suspend fun deliveryDeliver(body: JSONObject): DeliveryStatusResponse
    suspend fun getRouteDetail(id: String, number: Int, tripType: String): RouteDetailResponse
    suspend fun getReferralReport(queries: HashMap<String, Any>): ReferralReportResponse
    suspend fun getReport(queries: HashMap<String, Any>): TicketListResponse
    suspend fun getReportSettlement(queries: HashMap<String, Any>): ReportSettlementResponse
    suspend fun topUpForDriver(queries: HashMap<String, Any>): TopUpResult
    suspend fun topupDriverBalance(body: JSONObject): TopupDriverBalanceResponse
    suspend fun deleteListCreditToken(body: JSONObject): DeleteCreditTokenResponse
    suspend fun getSOSNumber(queries: JSONObject): SosNumberResponse
    suspend fun topUpForPax(queries: HashMap<String, Any>): TopUpResult
    suspend fun getSettingMarketPlace(queries: HashMap<String, Any>): SettingMarketPlaceResponse
    suspend fun editReferralCode(queries: HashMap<String, Any>): EditReferralCodeResponse
    /**
     * Reads the state synchronously: CONNECTING, CONNECTED or DISCONNECTED.
     */
    fun getConnectionStatus(): ConnectionStatus
    suspend fun addWaypoint(body: JSONObject): AddWaypointResponse
    suspend fun deleteListInbox(body: JSONObject): Any
    suspend fun stripeDisconnect(): StripeDisconnectResponse
    suspend fun topUpGCash(queries: HashMap<String, Any>): TopUpGCashResponse
    fun disconnect()
    suspend fun driverCancel(body: JSONObject): Any
    suspend fun trackNotify(queries: HashMap<String, Any>): Any
    /**
     * The translation URL, fleet id and user id are passed on each call rather than taken from
     * stored settings.
     */
    suspend fun translate(url: String, to: String, input: String, fleetId: String, userId: String): TranslateResponse
    /**
     * Takes a query map whose values may be null, as do getSettlementReport, getShortLinkShare,
     * getBonusTopUp, getStreetSharingETA, getBook and acceptBooking.
     */
    suspend fun getAboutSetting(queries: HashMap<String, Any?>): AboutSettingResponse
    suspend fun getSettlementReport(queries: HashMap<String, Any?>): SettlementReportResponse
    suspend fun updateBankingInfo(queries: HashMap<String, Any>): UpdateBankingInfoResponse
    suspend fun getBanners(queries: HashMap<String, Any>): List<Banner>
    suspend fun getShortLinkShare(queries: HashMap<String, Any?>): ShortLinkResponse
    suspend fun updateContact(queries: HashMap<String, Any>): Any
    suspend fun getBonusTopUp(queries: HashMap<String, Any?>): BonusTopUpResponse
    suspend fun getStreetSharingETA(queries: HashMap<String, Any?>): StreetSharingEtaResponse
    suspend fun updateBDestination(json: JSONObject): UpdateBDestinationResponse
    suspend fun getBook(queries: HashMap<String, Any?>): BookResponse
    suspend fun getStripeLogin(): StripeLoginResponse
    suspend fun updateDeviceToken(json: JSONObject): Any?
    suspend fun acceptBooking(queries: HashMap<String, Any?>): AcceptBookingResponse
    suspend fun getBookingMarketPlace(queries: HashMap<String, Any>): MarketPlaceResponse
    suspend fun getStripeOnBoarding(): StripeOnBoardingResponse
    suspend fun updateDispatchAssociate(queries: HashMap<String, Any>): DispatchAssociateResponse
    /**
     * acceptJob has two overloads, this one with a query map and one with a JSON body; both take
     * isPreAccept and return DriverResponse.
     */
    suspend fun acceptJob(queries: HashMap<String, Any>, isPreAccept: Boolean): DriverResponse
    suspend fun getBookingsFinished(id: String): DriverProfileResponse
    suspend fun getTripDetail(id: String): DriverProfileResponse
    suspend fun updateDriverLocation(queries: HashMap<String, Any>): Any
    suspend fun acceptJob(json: JSONObject, isPreAccept: Boolean): DriverResponse
    suspend fun getCars(json: JSONObject): List<LicensePlate>
    suspend fun referUser(json: JSONObject): ReferUserResponse
    suspend fun sendLocation(json: JSONObject): Any
    suspend fun acceptTrip(queries: HashMap<String, Any>): DriverProfileResponse
    suspend fun getCashWalletHistory(queries: HashMap<String, Any>): ArrivalCheckResponse
    suspend fun getUserInfo(queries: HashMap<String, Any>): UserInfoResponse
    /**
     * The server is passed explicitly, so the call can target a host other than the default one.
     */
    suspend fun updateKeyReferralEdited(queries: HashMap<String, Any>, server: String): KeyReferralResponse
    /**
     * Returns nothing itself; the reply reaches onResponse as a JSONObject and a failure reaches
     * onError as a Throwable.
     */
    fun fetchData(queries: JSONObject, onResponse: FetchRequest, onError: FetchRequest.Callback)
    /**
     * Sends one multipart part plus a request body; the reply is a plain list of strings.
     */
    suspend fun uploadImageChat(part: MultipartBody.Part, requestBody: RequestBody): List<String>
    suspend fun getEarning(queries: HashMap<String, Any>): EarningResponse
    suspend fun logout(payload: JSONObject): Any
    suspend fun verifyFaceMask(part: MultipartBody.Part): FaceMaskCheckResponse
    suspend fun getFaceMaskAuthSetting(queries: HashMap<String, Any>): FaceMaskSettingResponse
    suspend fun noShowCountDown(payload: JSONObject): ArriveResponse
    suspend fun withdraw(queries: HashMap<String, Any>): WithdrawResponse
    suspend fun getFleetInfo(payload: JSONObject): FleetInfoResponse
    suspend fun deny(payload: JSONObject): Any
    suspend fun addContact(queries: HashMap<String, Any>): Any
    /**
     * Returns the same BookingResponse shape as checkFleetCode, looked up by fleet id on the given
     * host.
     */
    suspend fun getFleetInfoById(fleetId: String, host: String): BookingResponse
    /**
     * Takes a list of maps rather than a single one, so several entries go in one call.
     */
    suspend fun denyMarketplaceBooking(list: ArrayList<HashMap<String, Any>>): Any
    suspend fun createCreditToken(payload: JSONObject): PaymentResponse
    suspend fun getFlightInfo(payload: JSONObject): FlightInfoResponse
    suspend fun offerTrip(queries: HashMap<String, Any>): OfferTripResponse
    suspend fun addSignature(payload: JSONObject): SignatureResponse
    suspend fun getGroupBookingDetail(queries: HashMap<String, Any>): GroupBookingResponse
    suspend fun noShow(payload: JSONObject): NoShowResponse
    /**
     * Takes nothing and returns a bare Int; bookOff, by contrast, takes a count of minutes.
     */
    suspend fun bookIn(): Int
    suspend fun getHeatMapsLocation(queries: HashMap<String, Any>): RouteResponse
    suspend fun otherApps(queries: HashMap<String, Any>): Any
    suspend fun requestChangePaymentMethod(jsonObject: JSONObject): Any
    suspend fun pushLanguage(queries: HashMap<String, Any>): Any
    suspend fun getListCard(jsonObject: JSONObject): CardListResponse
    /**
     * getListQueue and getDocuments return ArrayList directly, with no return code.
     */
    suspend fun getListQueue(jsonObject: JSONObject): ArrayList<QueueItem>
    suspend fun getDocuments(jsonObject: JSONObject): ArrayList<DocumentItem>
    suspend fun readInbox(jsonObject: JSONObject): Any
    suspend fun removeContact(queries: HashMap<String, Any>): Any
    suspend fun removeBankProfile(args: HashMap<String, Any>): Any
    /**
     * Does not suspend and returns nothing, so a caller cannot wait on the refreshed token through
     * this call.
     */
    fun refreshToken()
    suspend fun markReceived(jsonObject: JSONObject): Any
    suspend fun markReceivedMp(jsonObject: JSONObject): Any
    suspend fun dropExtraDestination(jsonObject: JSONObject): DropExtraDestinationResponse
    suspend fun arriveBooking(args: JSONObject): ArriveResponse
    suspend fun pickup(args: JSONObject): PickupResponse
    suspend fun drop(args: JSONObject): DropResponse
    suspend fun bookOff(minutes: Int): Int
    suspend fun callChauffeurETA(queries: HashMap<String, Any>): ChauffeurEtaResponse
    suspend fun callApiRating(queries: HashMap<String, Any>): RatingResponse
    suspend fun callCheckCancelable(): CancellableResponse
    suspend fun getListDispatchAssociate(): DispatchAssociateResponse
    suspend fun getListInbox(queries: HashMap<String, Any>): InboxListResponse
    suspend fun getInboxDetail(contentId: String): InboxDetailResponse
    suspend fun getInboxUnread(queries: HashMap<String, Any>): InboxUnreadResponse
    /**
     * The reply's zoneName defaults to null when no name is set.
     */
    suspend fun getIntercityZoneName(geo: String): IntercityZoneResponse
}

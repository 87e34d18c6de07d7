/*
 * The Retrofit interface that AppModule builds over one OkHttpClient and one Gson. Every method
 * takes its full URL through @Url, which overrides the placeholder base URL. A map passed to a
 * POST goes out as a JSON object, a map passed to a GET goes out as query parameters, and Gson
 * parses each reply into the declared type. Each call is a suspend function: a non-2xx reply
 * throws retrofit2.HttpException, which ApiException.fromThrowable turns into an ApiException.
 * @JvmSuppressWildcards keeps wildcard types out of the Java signatures, because Retrofit rejects
 * parameter types that contain them.
 */
package unnamed

import com.google.gson.JsonElement
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * The app's HTTP API. Every call takes its absolute URL; a map is the JSON body of a POST or the
 * query of a GET.
 */
@JvmSuppressWildcards
interface ApiService {
    /**
     * Gson writes the map as one JSON object with each key as a field, so a map of two entries
     * becomes an object with two fields.
     */
    @POST
    suspend fun resetPassword(@Url url: String, @Body queries: HashMap<String, Any>): ResetPasswordResponse

    /**
     * Because the type is declared Any, Gson maps the reply onto plain maps, lists, strings,
     * numbers and booleans rather than onto a model class.
     */
    @POST
    suspend fun sendSms(@Url url: String, @Body queries: HashMap<String, Any>): Any

    @POST
    suspend fun checkBankingStatus(@Url url: String, @Body queries: HashMap<String, Any>): BankingStatusResponse

    @POST
    suspend fun callStreetEta(@Url url: String, @Body queries: HashMap<String, Any>): ChauffeurEtaResponse

    @GET
    suspend fun getListTripsOfRoute(@Url url: String, @Query("routeId") routeId: String, @Query("routeNumber") routeNumber: Int, @Query("page") page: Int, @Query("limit") limit: Int): List<DriverProfileResponse>

    @POST
    suspend fun getListTransactionHistory(@Url url: String, @Body queries: HashMap<String, Any>): TransactionHistoryResponse

    @GET
    suspend fun searchRoute(@Url url: String, @Query("departure") departure: String, @Query("arrival") arrival: String, @Query("type") type: String): List<Route>

    @GET
    suspend fun getListRoute(@Url url: String, @Query("page") page: Int, @Query("type") type: String): List<Route>

    @POST
    suspend fun startManifest(@Url url: String, @Body queries: HashMap<String, Any>): GroupBookingResponse

    /**
     * This takes any Map rather than a HashMap; the body is the same kind of JSON object.
     */
    @POST
    suspend fun registerMqttDriver(@Url url: String, @Body queries: Map<String, Any>): MqttConfigResponse

    @POST
    suspend fun fleetInfo(@Url url: String, @Body queries: HashMap<String, Any>): BookingResponse

    /**
     * Each entry becomes one query parameter, with the value written through toString, so 5 goes
     * out as 5 and 5.0 as 5.0.
     */
    @GET
    suspend fun myTrips(@Url url: String, @QueryMap queries: HashMap<String, Any>): MyTripsResponse

    @POST
    suspend fun listTicketsByDriverAndStatus(@Url url: String, @Body queries: HashMap<String, Any>): ReceiptResponse

    @GET
    suspend fun getCancelAmount(@Url url: String): CancelAmountResponse

    /**
     * The JsonElement is serialized as it stands, so the caller shapes the whole body.
     */
    @POST
    suspend fun trackDistanceTime(@Url url: String, @Body data: JsonElement): TrackingResponse<Void>

    @GET
    suspend fun requiredFields(@Url url: String, @QueryMap queries: HashMap<String, Any>): BankFormConfig

    @GET
    suspend fun intercityNotifications(@Url url: String, @Query("type") type: String): IntercityNotificationsResponse

    @GET
    suspend fun intercityRouteNotifications(@Url url: String): IntercityNotificationsResponse

    @POST
    suspend fun requestToken(@Url url: String, @Body queries: HashMap<String, Any>): TokenResponse

    @POST
    suspend fun appReferralHistory(@Url url: String, @Body queries: HashMap<String, Any>): Any

    @GET
    suspend fun getIntercityRoute(@Url url: String, @Query("number") number: Int, @Query("tripType") tripType: String): RouteDetailResponse

    @POST
    suspend fun getReferralEarning(@Url url: String, @Body queries: HashMap<String, Any>): ReferralReportResponse

    @POST
    suspend fun getListTicketsByDriver(@Url url: String, @Body queries: HashMap<String, Any>): TicketListResponse

    @POST
    suspend fun getReportSettlement(@Url url: String, @Body queries: HashMap<String, Any>): ReportSettlementResponse

    @POST
    suspend fun topUp(@Url url: String, @Body queries: HashMap<String, Any>): TopUpResult

    /**
     * A plain Map here as well; with no entries, nothing is added to the URL.
     */
    @GET
    suspend fun getSosPhoneNumber(@Url url: String, @QueryMap queries: Map<String, Any>): SosNumberResponse

    @GET
    suspend fun getMarketplaceFilterSetting(@Url url: String, @QueryMap queries: HashMap<String, Any>): SettingMarketPlaceResponse

    @POST
    suspend fun editReferralCode(@Url url: String, @Body queries: HashMap<String, Any>): EditReferralCodeResponse

    /**
     * A POST with neither a body nor a query, so Retrofit sends an empty request body.
     */
    @POST
    suspend fun stripeDisconnect(@Url url: String): StripeDisconnectResponse

    @POST
    suspend fun topUpByWallet(@Url url: String, @Body queries: HashMap<String, Any>): TopUpGCashResponse

    @POST
    suspend fun trackNotification(@Url url: String, @Body queries: HashMap<String, Any>): Any

    /**
     * Retrofit URL-encodes every value before adding it, including the free text in input, so
     * spaces and reserved characters in input reach the server intact.
     */
    @GET
    suspend fun translate(@Url url: String, @Query("to") to: String, @Query("input") input: String, @Query("fleetId") fleetId: String, @Query("userId") userId: String): TranslateResponse

    /**
     * With the default Gson from AppModule, entries whose value is null are left out of the JSON
     * body rather than sent as null.
     */
    @POST
    suspend fun getAboutSetting(@Url url: String, @Body queries: HashMap<String, Any?>): AboutSettingResponse

    @POST
    suspend fun getSettlementReport(@Url url: String, @Body queries: HashMap<String, Any?>): SettlementReportResponse

    @POST
    suspend fun updateBankingInfo(@Url url: String, @Body queries: HashMap<String, Any>): UpdateBankingInfoResponse

    /**
     * The reply must be a JSON array, and each element becomes one Banner.
     */
    @GET
    suspend fun getBanners(@Url url: String, @QueryMap queries: HashMap<String, Any>): List<Banner>

    @POST
    suspend fun getShortLinkShare(@Url url: String, @Body queries: HashMap<String, Any?>): ShortLinkResponse

    @POST
    suspend fun updateContact(@Url url: String, @Body queries: HashMap<String, Any>): Any

    @POST
    suspend fun getBonusTopUp(@Url url: String, @Body queries: HashMap<String, Any?>): BonusTopUpResponse

    @POST
    suspend fun getStreetSharingEta(@Url url: String, @Body queries: HashMap<String, Any?>): StreetSharingEtaResponse

    @POST
    suspend fun getBook(@Url url: String, @Body queries: HashMap<String, Any?>): BookResponse

    @GET
    suspend fun getStripeLogin(@Url url: String): StripeLoginResponse

    @POST
    suspend fun acceptBooking(@Url url: String, @Body queries: HashMap<String, Any?>): AcceptBookingResponse

    @GET
    suspend fun getBookingMarketPlace(@Url url: String, @QueryMap queries: HashMap<String, Any>): MarketPlaceResponse

    @GET
    suspend fun getStripeOnBoarding(@Url url: String): StripeOnBoardingResponse

    @POST
    suspend fun updateDispatchAssociate(@Url url: String, @Body queries: HashMap<String, Any>): DispatchAssociateResponse

    @POST
    suspend fun acceptJobPre(@Url url: String, @Body queries: HashMap<String, Any>): DriverResponse

    @POST
    suspend fun acceptJob(@Url url: String, @Body queries: HashMap<String, Any>): DriverResponse

    /**
     * Everything the server needs sits in the URL that the caller builds, and no other parameters
     * are added.
     */
    @GET
    suspend fun getBookingsFinished(@Url url: String): DriverProfileResponse

    @GET
    suspend fun getTripDetail(@Url url: String): DriverProfileResponse

    @POST
    suspend fun updateDriverLocation(@Url url: String, @Body queries: HashMap<String, Any>): Any

    @POST
    suspend fun acceptTrip(@Url url: String, @Body queries: HashMap<String, Any>): DriverProfileResponse

    @POST
    suspend fun getCashWalletHistory(@Url url: String, @Body queries: HashMap<String, Any>): ArrivalCheckResponse

    @GET
    suspend fun getUserInfo(@Url url: String, @QueryMap queries: HashMap<String, Any>): UserInfoResponse

    @POST
    suspend fun updateKeyReferralEdited(@Url url: String, @Body queries: HashMap<String, Any>): KeyReferralResponse

    @GET
    suspend fun fetchWalletInfo(@Url url: String, @QueryMap queries: HashMap<String, Any>): WalletBalanceResponse

    @GET
    suspend fun fetchCashWalletInfo(@Url url: String, @QueryMap queries: HashMap<String, Any>): CashWalletInfoResponse

    @POST
    suspend fun fetchClientSecret(@Url url: String, @Body queries: HashMap<String, Any>): ClientSecretResponse

    @GET
    suspend fun fetchConfig(@Url url: String): ConfigRemoteResponse

    @POST
    suspend fun toggleIncomingJob(@Url url: String, @Body queries: HashMap<String, Any>): UpdateStatusResponse

    @GET
    suspend fun fetchReferralContent(@Url url: String, @QueryMap queries: HashMap<String, Any>): ContentShareReferralResponse

    /**
     * Declared as Customer, so Gson fills that model straight from the reply object.
     */
    @POST
    suspend fun fetchUserByPhone(@Url url: String, @Body queries: HashMap<String, Any>): Customer

    @GET
    suspend fun fetchContacts(@Url url: String): ContactsResponse

    @GET
    suspend fun fetchDefaultTopupValue(@Url url: String, @Query("hasCredit") hasCredit: String): DefaultTopupResponse

    /**
     * The only parameter travels in the query string, and the POST body is empty.
     */
    @POST
    suspend fun postLogLevel(@Url url: String, @Query("logLevel") logLevel: String): LogLevelResponse

    @POST
    suspend fun fetchGatewayFileId(@Url url: String, @Body queries: HashMap<String, Any>): DocumentStripeResponse

    @Multipart
    @POST
    suspend fun uploadImage(@Url url: String, @Part part: MultipartBody.Part, @Part("description") description: RequestBody): List<String>

    @GET
    suspend fun fetchChatLog(@Url url: String, @Query("bookId") bookId: String): List<ChatMessage>

    /**
     * These are the same parts as in uploadImage but in the opposite order, with description
     * first, because the parts follow the parameter order.
     */
    @Multipart
    @POST
    suspend fun uploadChatImage(@Url url: String, @Part("description") description: RequestBody, @Part part: MultipartBody.Part): List<String>

    @POST
    suspend fun getDriverEarning(@Url url: String, @Body queries: HashMap<String, Any>): EarningResponse

    /**
     * A multipart body that holds only this one part.
     */
    @Multipart
    @POST
    suspend fun checkFaceMask(@Url url: String, @Part part: MultipartBody.Part): FaceMaskCheckResponse

    @GET
    suspend fun getFaceMaskSetting(@Url url: String, @QueryMap queries: HashMap<String, Any>): FaceMaskSettingResponse

    @POST
    suspend fun requestWithdrawal(@Url url: String, @Body queries: HashMap<String, Any>): WithdrawResponse

    @GET
    suspend fun getFleetInfo(@Url url: String, @QueryMap queries: HashMap<String, Any>): FleetInfoResponse

    @POST
    suspend fun addEmergencyContact(@Url url: String, @Body queries: HashMap<String, Any>): Any

    @GET
    suspend fun getFleetById(@Url url: String, @QueryMap queries: HashMap<String, Any>): BookingResponse

    /**
     * The body is a JSON array with one object per map, so two maps give an array of two objects.
     */
    @POST
    suspend fun denyMarketplaceBookings(@Url url: String, @Body bookings: ArrayList<HashMap<String, Any>>): Any

    @POST
    suspend fun getIntercityTrips(@Url url: String, @Body queries: HashMap<String, Any>): OfferTripResponse

    @GET
    suspend fun getManifestGroup(@Url url: String, @QueryMap queries: HashMap<String, Any>): GroupBookingResponse

    @GET
    suspend fun getHeatmapAdvance(@Url url: String, @QueryMap queries: HashMap<String, Any>): RouteResponse

    @GET
    suspend fun getOtherApps(@Url url: String, @QueryMap queries: HashMap<String, Any>): Any

    @POST
    suspend fun updateLanguage(@Url url: String, @Body queries: HashMap<String, Any>): Any

    @POST
    suspend fun removeContact(@Url url: String, @Body queries: HashMap<String, Any>): Any

    @POST
    suspend fun removeBankProfile(@Url url: String, @Body queries: HashMap<String, Any>): Any

    @GET
    suspend fun getDispatchAssociates(@Url url: String): DispatchAssociateResponse

    @POST
    suspend fun estimateFare(@Url url: String, @Body queries: HashMap<String, Any>): ChauffeurEtaResponse

    @POST
    suspend fun postRating(@Url url: String, @Body queries: HashMap<String, Any>): RatingResponse

    @GET
    suspend fun checkCancellable(@Url url: String): CancellableResponse

    @POST
    suspend fun getInboxList(@Url url: String, @Body queries: HashMap<String, Any>): InboxListResponse

    @GET
    suspend fun getInboxContent(@Url url: String): InboxDetailResponse

    @POST
    suspend fun getUnread(@Url url: String, @Body queries: HashMap<String, Any>): InboxUnreadResponse

    @GET
    suspend fun getIntercityZone(@Url url: String, @Query("geo") geo: String): IntercityZoneResponse
}

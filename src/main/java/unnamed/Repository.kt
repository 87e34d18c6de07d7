package unnamed

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The app's one repository: remote members go to the RemoteDataSource, local ones to the
 * TokenStorage. View models reach it as `api`, `api()`, `repository()` and `model()`.
 */
@Singleton
class Repository @Inject constructor(
    private val source: RemoteDataSource,
    private val store: TokenStorage,
    private val gson: Gson
) {
    val userSession: Session?
        get() = store.session()

    suspend fun setStatusOn(): Int = source.bookIn()

    suspend fun setStatusOff(mins: Int): Int = source.bookOff(mins)

    suspend fun checkBalance(model: JSONObject, showError: Boolean) = source.checkDriverBalance(model, showError)

    suspend fun checkCancelAmount(bookId: String?) = source.checkCancelAmount(bookId.orEmpty())

    suspend fun checkStatus(queries: HashMap<String, Any>): CheckStatusResponse = source.getBook(HashMap<String, Any?>(queries))

    suspend fun getPosition(queries: JSONObject): Any = source.getPosition(queries)

    suspend fun joinQueue(queries: JSONObject) = source.joinQueue(queries)

    suspend fun leaveQueue(queries: JSONObject) = source.leaveQueue(queries)

    suspend fun getReportSettlement(objects: HashMap<String, Any>) = source.getReportSettlement(objects)

    suspend fun getSettingMarketplace(queries: HashMap<String, Any>): MarketplaceSettingResponse =
        source.getSettingMarketPlace(queries)

    suspend fun getWalletBalance(queries: HashMap<String, Any>) = source.getWalletBalance(queries)

    suspend fun getMaskFaceSetting(queries: HashMap<String, Any>) = source.getFaceMaskAuthSetting(queries)

    fun saveMaskFaceSetting(setting: ApiModels.MaskFaceSetting) = store.saveMaskFaceSetting(setting)

    /** The saved app language and region, in that order; either may be null. */
    fun getSavedLocale(): Array<String?> = store.savedLocale()

    suspend fun findUserByPhone(queries: HashMap<String, Any?>): Customer? = source.getDriverByPhone(present(queries))

    suspend fun findCustomerByPhone(queries: HashMap<String, Any?>): Customer? = source.getCustomerByPhone(present(queries))

    suspend fun sendMoney(queries: HashMap<String, Any?>) = source.topUpForDriver(present(queries))

    suspend fun topUpCustomer(queries: HashMap<String, Any?>) = source.topUpForPax(present(queries))

    fun getOutgoingTransactions() = store.transactions(TokenStorage.OUTGOING)

    fun getIncomingTransactions() = store.transactions(TokenStorage.INCOMING)

    fun getRecentTransactions() = store.transactions(TokenStorage.RECENT)

    fun fleetSettings(): FleetSettings? = store.fleetInfo()?.settings

    fun currentVehicle(): Vehicle? = store.read(VEHICLE, Vehicle::class.java)

    suspend fun acceptBook(params: HashMap<String, Any>) = source.acceptJob(params, false)

    fun setDriverStatus(status: Int) = store.write(DRIVER_STATUS, status)

    /** The books the driver holds, by id. */
    private fun books(): Map<String, Book> = store.read(BOOKS, object : TypeToken<Map<String, Book>>() {}.type) ?: emptyMap()

    fun getBook(bookId: String): Book? = books()[bookId]

    fun updateBook(book: Book) = store.write(BOOKS, books() + (book.bookId!! to book))

    /** Cancels with the driver's cancel, which prices the cancellation. */
    suspend fun cancelPricedTrip(queries: JSONObject) = source.driverCancel(queries)

    suspend fun cancelTrip(queries: JSONObject) = source.cancel(queries)

    suspend fun cancelTripIntercity(queries: JSONObject): CancelIntercityResponse = source.cancelTripIntercity(queries)

    /** Drops the trip's books. */
    fun removeTrip(tripId: String) = store.write(BOOKS, books().filterValues { it.tripId != tripId })

    /** Ends the trip as the current one. */
    fun clearTripData(tripId: String) {
        if (store.read<String>(CURRENT_TRIP, String::class.java) == tripId) store.write(CURRENT_TRIP, null)
    }

    suspend fun checkCancelable() = source.callCheckCancelable()

    suspend fun getEarning(queries: HashMap<String, Any>) = source.getEarning(queries)

    suspend fun getInboxUnread(queries: HashMap<String, Any>) = source.getInboxUnread(queries)

    suspend fun getListQueue(queries: JSONObject) = source.getListQueue(queries)

    suspend fun getListRoute(page: Int, type: String): List<RouteItem> = source.getListRoute(page, type)

    suspend fun getListMarketplace(params: HashMap<String, Any>): MarketplaceListResponse = source.getBookingMarketPlace(params)

    suspend fun addContact(contact: EmergencyContact) = source.addContact(toMap(contact))

    suspend fun updateContact(contact: EmergencyContact) = source.updateContact(toMap(contact))

    suspend fun deleteContact(id: String?) = source.removeContact(present(hashMapOf("_id" to id)))

    suspend fun searchRoute(departure: String, arrival: String): List<RouteItem> = source.searchRoute(departure, arrival)

    suspend fun getIntercityZoneName(geo: String) = source.getIntercityZoneName(geo)

    fun preferredRoute(): RouteItem? = store.read(PREFERRED_ROUTE, RouteItem::class.java)

    fun savePreferredRoute(route: RouteItem) = store.write(PREFERRED_ROUTE, route)

    /** Reports the opened campaign notification to the server; a failure is dropped. */
    fun trackCampaign(campaignId: String) {
        CoroutineScope(Dispatchers.IO).launch { RequestUtils.safeCall { source.trackNotify(hashMapOf("campaignId" to campaignId)) } }
    }

    /** The map without its null values, as the remote calls take it. */
    companion object {
        const val BOOKS = "books"
        const val CURRENT_TRIP = "current_trip"
        const val DRIVER_STATUS = "driver_status"
        const val VEHICLE = "vehicle"
        const val PREFERRED_ROUTE = "preferred_route"
    }

    private fun toMap(value: Any) = RequestUtils.toMap(JSONObject(gson.toJson(value)))

    private fun present(map: HashMap<String, Any?>) = HashMap<String, Any>().apply { map.forEach { (k, v) -> v?.let { put(k, it) } } }
}

/*
 * Forwards each remote member to RemoteDataSource, sometimes reshaping the arguments first: maps
 * go through RequestUtils.toMap, values are built into JSONObject bodies, and files become
 * multipart parts. Local driver state lives in TokenStorage as JSON under the companion's keys.
 * Held books, receipts, trip and group statuses and orders are each stored as one whole map or
 * list, so every change reads the collection, builds a new copy and writes it back. Book status
 * numbers drive the trip checks: under 4 is before pickup, 4 is engaged, 5 is dropped, and the
 * no-show countdown sets 3. The two tracking maps are the only mutable fields, so they live in
 * memory and are lost with the process.
 */
package unnamed

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import android.location.Location
import java.io.File
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * The app's one repository: remote members go to the RemoteDataSource, local ones to the
 * TokenStorage. View models reach it as `api`, `api()`, `repository()` and `model()`.
 */
@Singleton
class Repository @Inject constructor(
    private val source: RemoteDataSource,
    private val store: TokenStorage,
    private val gson: Gson,
    private val maps: Provider<MapClient>
) {
    /** What is tracked per book while the driver drives: on the way to the pickup, and on the trip. */
    private val otwTracking = HashMap<String, TrackingInfo>()
    /**
     * Receives positions once the book's status reaches 4; saveLocation chooses between this map
     * and otwTracking.
     */
    private val tripTracking = HashMap<String, TrackingInfo>()

    /**
     * Reads the session from the store on every access instead of caching it, so it always
     * reflects the latest saved session.
     */
    val userSession: Session?
        get() = store.session()

    suspend fun setStatusOn(): Int = source.bookIn()

    suspend fun setStatusOff(mins: Int): Int = source.bookOff(mins)

    suspend fun checkBalance(model: JSONObject, showError: Boolean) = source.checkDriverBalance(model, showError)

    /**
     * A null book id is sent as an empty string.
     */
    suspend fun checkCancelAmount(bookId: String?) = source.checkCancelAmount(bookId.orEmpty())

    /**
     * Copies the map into a HashMap<String, Any?>. Kotlin generics are invariant, so a
     * HashMap<String, Any> cannot be passed where nullable values are declared.
     */
    suspend fun checkStatus(queries: HashMap<String, Any>): CheckStatusResponse = source.getBook(HashMap<String, Any?>(queries))

    suspend fun getPosition(queries: JSONObject): Any = source.getPosition(queries)

    suspend fun joinQueue(queries: JSONObject) = source.joinQueue(queries)

    suspend fun leaveQueue(queries: JSONObject) = source.leaveQueue(queries)

    suspend fun getReportSettlement(objects: HashMap<String, Any>) = source.getReportSettlement(objects)

    suspend fun getSettingMarketplace(queries: HashMap<String, Any>): MarketplaceSettingResponse =
        source.getSettingMarketPlace(queries)

    suspend fun getWalletBalance(queries: HashMap<String, Any>) = source.getWalletBalance(queries)

    suspend fun getMaskFaceSetting(queries: HashMap<String, Any>) = source.getFaceMaskAuthSetting(queries)

    /**
     * Stores the setting only locally; getMaskFaceSetting always asks the server and does not read
     * this copy.
     */
    fun saveMaskFaceSetting(setting: ApiModels.MaskFaceSetting) = store.saveMaskFaceSetting(setting)

    /** The saved app language and region, in that order; either may be null. */
    fun getSavedLocale(): Array<String?> = store.savedLocale()

    suspend fun findUserByPhone(queries: HashMap<String, Any?>): Customer? = source.getDriverByPhone(RequestUtils.toMap(queries))

    suspend fun findCustomerByPhone(queries: HashMap<String, Any?>): Customer? = source.getCustomerByPhone(RequestUtils.toMap(queries))

    suspend fun sendMoney(queries: HashMap<String, Any?>) = source.topUpForDriver(RequestUtils.toMap(queries))

    suspend fun topUpCustomer(queries: HashMap<String, Any?>) = source.topUpForPax(RequestUtils.toMap(queries))

    /**
     * These three lists come from the local store, not from the server.
     */
    fun getOutgoingTransactions() = store.transactions(TokenStorage.OUTGOING)

    fun getIncomingTransactions() = store.transactions(TokenStorage.INCOMING)

    fun getRecentTransactions() = store.transactions(TokenStorage.RECENT)

    /**
     * Returns null until some fleet info has been cached.
     */
    fun fleetSettings(): FleetSettings? = store.fleetInfo()?.settings

    /**
     * Returns null when no vehicle is stored under VEHICLE.
     */
    fun currentVehicle(): Vehicle? = store.read(VEHICLE, Vehicle::class.java)

    suspend fun acceptBook(params: HashMap<String, Any>) = source.acceptJob(params, false)

    /**
     * Stores the status as an integer; getStatusCode reads it back, and 1 means online.
     */
    fun setDriverStatus(status: Int) = store.write(DRIVER_STATUS, status)

    /** The books the driver holds, by id. */
    private fun books(): Map<String, Book> = store.read(BOOKS, object : TypeToken<Map<String, Book>>() {}.type) ?: emptyMap()

    /**
     * Reads and parses the whole books map on every call.
     */
    fun getBook(bookId: String): Book? = books()[bookId]

    /**
     * Requires a non-null bookId, because the non-null assertion throws otherwise. The copied map
     * replaces any held book that has the same id.
     */
    fun updateBook(book: Book) = store.write(BOOKS, books() + (book.bookId!! to book))

    /** Cancels with the driver's cancel, which prices the cancellation. */
    suspend fun cancelPricedTrip(queries: JSONObject) = source.driverCancel(queries)

    /**
     * Unlike cancelPricedTrip, this goes to the source's plain cancel.
     */
    suspend fun cancelTrip(queries: JSONObject) = source.cancel(queries)

    suspend fun cancelTripIntercity(queries: JSONObject): CancelIntercityResponse = source.cancelTripIntercity(queries)

    /** Drops the trip's books. */
    fun removeTrip(tripId: String) = store.write(BOOKS, books().filterValues { it.tripId != tripId })

    /** Ends the trip as the current one. */
    fun clearTripData(tripId: String) {
        // Clears the current-trip marker only if it still names this trip, so ending an older trip
        // keeps a newer current one in place.
        if (store.read<String>(CURRENT_TRIP, String::class.java) == tripId) store.write(CURRENT_TRIP, null)
    }

    suspend fun checkCancelable() = source.callCheckCancelable()

    suspend fun getEarning(queries: HashMap<String, Any>) = source.getEarning(queries)

    suspend fun getInboxUnread(queries: HashMap<String, Any>) = source.getInboxUnread(queries)

    suspend fun getListQueue(queries: JSONObject) = source.getListQueue(queries)

    suspend fun getListRoute(page: Int, type: String): List<RouteItem> = source.getListRoute(page, type)

    suspend fun getListMarketplace(params: HashMap<String, Any>): MarketplaceListResponse = source.getBookingMarketPlace(params)

    /**
     * The contact is serialised by Gson to JSON and then converted to a map by the private toMap
     * at the bottom of this class.
     */
    suspend fun addContact(contact: EmergencyContact) = source.addContact(toMap(contact))

    suspend fun updateContact(contact: EmergencyContact) = source.updateContact(toMap(contact))

    /**
     * The id is sent under the key _id, and a null id goes into the map as null.
     */
    suspend fun deleteContact(id: String?) = source.removeContact(RequestUtils.toMap(hashMapOf("_id" to id)))

    suspend fun searchRoute(departure: String, arrival: String): List<RouteItem> = source.searchRoute(departure, arrival)

    suspend fun getIntercityZoneName(geo: String) = source.getIntercityZoneName(geo)

    /**
     * Returns null until savePreferredRoute has stored a route.
     */
    fun preferredRoute(): RouteItem? = store.read(PREFERRED_ROUTE, RouteItem::class.java)

    /**
     * Replaces any earlier preferred route; only one is kept.
     */
    fun savePreferredRoute(route: RouteItem) = store.write(PREFERRED_ROUTE, route)

    /** Reports the opened campaign notification to the server; a failure is dropped. */
    fun trackCampaign(campaignId: String) {
        // Launches on a fresh CoroutineScope on Dispatchers.IO that is tied to no lifecycle, so
        // the caller returns immediately and gets no result back.
        CoroutineScope(Dispatchers.IO).launch { RequestUtils.safeCall { source.trackNotify(hashMapOf("campaignId" to campaignId)) } }
    }

    // Trip actions: each goes to its DataSource counterpart.

    fun mapClient(): MapClient = maps.get()

    /**
     * Returns the host stored under TokenStorage.BASE; uploadPhoto prefixes relative photo paths
     * with it.
     */
    fun getBaseUrl() = store.host(TokenStorage.BASE)

    /**
     * Returns the same value as getBaseUrl.
     */
    fun getApiUrl(): String? = getBaseUrl()

    suspend fun arrive(queries: JSONObject) = source.arriveBooking(queries)

    suspend fun pickup(queries: JSONObject) = source.pickup(queries)

    suspend fun dropOff(queries: JSONObject) = source.drop(queries)

    suspend fun dropOffExtra(queries: JSONObject) = source.dropExtraDestination(queries)

    suspend fun noShow(queries: JSONObject) = source.noShow(queries)

    suspend fun noShowCountdown(queries: JSONObject) = source.noShowCountDown(queries)

    suspend fun complete(queries: JSONObject) = source.completeTrip(queries)

    suspend fun deliver(queries: JSONObject) = source.deliveryDeliver(queries)

    suspend fun collectGoods(queries: JSONObject) = source.deliveryCollect(queries)

    suspend fun completeDelivery(queries: JSONObject) = source.deliveryComplete(queries)

    suspend fun changeDestination(queries: JSONObject) = source.updateBDestination(queries)

    /**
     * Equivalent to calling checkCancelAmount with the book's id; a null id is sent as an empty
     * string.
     */
    suspend fun checkCancelAmount(book: Book) = checkCancelAmount(book.bookId)

    suspend fun cancelBookForPricingType(queries: JSONObject) = cancelPricedTrip(queries)

    /**
     * This overload calls the server, whereas cancelBook(String) only drops the book locally.
     */
    suspend fun cancelBook(queries: JSONObject) = cancelTrip(queries)

    suspend fun getReceipt(queries: JSONObject) = source.getTicketDetail(queries)

    suspend fun addSignature(queries: JSONObject) = source.addSignature(queries)

    /**
     * An alias for addSignature with the same body.
     */
    suspend fun sendSignature(queries: JSONObject) = addSignature(queries)

    /**
     * The stars are sent as a Float, and the map passes through RequestUtils.toMap before reaching
     * sendRating.
     */
    suspend fun rateBook(bookId: String?, rating: Float, comment: String) =
        sendRating(RequestUtils.toMap(hashMapOf("bookId" to bookId, "stars" to rating, "comment" to comment)))

    suspend fun sendRating(queries: HashMap<String, Any>) = source.callApiRating(queries)

    suspend fun getContacts() = source.getContacts()

    suspend fun sendSms(queries: HashMap<String, Any>) = source.sendSms(queries)

    suspend fun sosToCc(queries: JSONObject) = source.sendSos(queries)

    suspend fun getSosNumber(body: JSONObject) = source.getSOSNumber(body)

    suspend fun getFlightInfo(queries: JSONObject) = source.getFlightInfo(queries)

    /**
     * An overload below builds this JSON body from separate arguments.
     */
    suspend fun getFleetInfo(queries: JSONObject) = source.getFleetInfo(queries)

    /**
     * Builds the body from fleetId, vehicleType, keyword and page. JSONObject.put with a null
     * value removes the key, so a null keyword is left out of the body.
     */
    suspend fun getFleetInfo(fleetId: String, vehicleType: String, keyword: String?, page: Int) =
        getFleetInfo(JSONObject().put("fleetId", fleetId).put("vehicleType", vehicleType).put("keyword", keyword).put("page", page))

    /**
     * A null currency is sent as an empty string.
     */
    suspend fun getMenuItems(menuId: String, currencyISO: String?) = source.getMenu(menuId, currencyISO.orEmpty())

    suspend fun getMenuDetail(body: HashMap<String, Any>) = source.getMenuDetail(body)

    /**
     * Posts the currency and the menu's items through getMenuDetail; MenuPriceResponse is the same
     * type as MenuDetailResponse.
     */
    suspend fun getMenuPrice(menuData: DeliveryInfo.Menu, currencyISO: String): MenuPriceResponse =
        getMenuDetail(hashMapOf("currency" to currencyISO, "items" to menuData.items))

    /**
     * Takes the response field from the finished-bookings call that getDriverProfile makes with
     * this trip id.
     */
    suspend fun getBookingFinished(tripId: String): TripInfo? = getDriverProfile(tripId).response

    suspend fun getDriverProfile(tripId: String) = source.getBookingsFinished(tripId)

    suspend fun updateDriverSetting(queries: HashMap<String, Any>): DriverProfileResponse = source.updateStatusSetting(queries)

    /**
     * The JSON body is converted to a map before the call is made.
     */
    suspend fun updateDriverLocation(queries: JSONObject) = source.updateDriverLocation(RequestUtils.toMap(queries))

    suspend fun updateOtwDistance(queries: JSONObject) = source.updateOnTheWayDistance(queries)

    /** Sends the booking's new status with its on-the-way distance. */
    suspend fun updateBookingStatus(status: Int, queries: JSONObject) = updateOtwDistance(queries.put("status", status))

    suspend fun otherMethod(queries: JSONObject) = source.requestChangePaymentMethod(queries)

    suspend fun getChauffeurEta(queries: HashMap<String, Any>) = source.callChauffeurETA(queries)

    suspend fun getChauffeurEta(book: Book, queries: HashMap<String, Any?>) = getChauffeurEta(RequestUtils.toMap(queries))

    suspend fun getRideEta(queries: HashMap<String, Any>) = source.callStreetETA(queries)

    /**
     * Copies the read-only map into a HashMap, the type the source takes.
     */
    suspend fun getStreetEta(queries: Map<String, Any>): GetEtaResponse = source.getStreetSharingETA(HashMap(queries))

    suspend fun sendPassengerUpdate(queries: JSONObject) = source.sendStreetSharing(queries)

    /** A pickup (no passenger) or drop of a shared ride's passenger at the location. */
    suspend fun updateStreetSharingPassenger(book: Book, location: Location, passenger: Passenger?) =
        sendPassengerUpdate(JSONObject().put("bookId", book.bookId).put("geo", org.json.JSONArray(listOf(location.longitude, location.latitude)))
            .put(if (passenger == null) "pickupPassengers" else "dropPassengers",
                org.json.JSONArray().put(passenger?.let { JSONObject(gson.toJson(it)) } ?: JSONObject())))

    suspend fun uploadFilePart(filePart: MultipartBody.Part, bookIdPart: RequestBody) = source.uploadDeliveryImage(filePart, bookIdPart)

    /** Uploads a delivery photo of the book; answers the photo's index with its URLs, relative paths on the base URL. */
    suspend fun uploadPhoto(file: File, bookId: String, index: Int, recipient: DeliveryInfo.Merchant?): Pair<Int, List<String>> {
        // The file goes under the form field "files" with its own name and type image/png; the
        // book id travels as a text/plain part.
        val part = MultipartBody.Part.createFormData("files", file.name, file.asRequestBody("image/png".toMediaTypeOrNull()))
        // URLs that start with http are kept as they are; any other URL gets the base URL
        // prepended by plain concatenation with no slash added. For example, base B and path
        // /p.png give B/p.png.
        return index to uploadFilePart(part, bookId.toRequestBody("text/plain".toMediaTypeOrNull()))
            .map { if (it.startsWith("http")) it else "${getBaseUrl()}$it" }
    }

    /** The place at the point, from the map client. */
    suspend fun getLocationInfo(longitude: Double, latitude: Double): LocationInfoResponse = mapClient().searchPlace("$latitude,$longitude")

    // The books the driver holds, with their receipts, trips and tracking.

    fun getBooks(): List<Book> = books().values.toList()

    /**
     * Returns null for a null id or for a book that is not held.
     */
    fun getBookById(bookId: String?): Book? = bookId?.let { books()[it] }

    /**
     * Counts the held books; isBusy is true whenever this count is above zero.
     */
    fun getBookCount() = books().size

    /** Keeps the book; false for a book without an id. */
    fun saveBook(book: Book): Boolean {
        // Books are keyed by id, so a book without an id cannot be stored, and updateBook would
        // throw on it.
        if (book.bookId == null) return false
        updateBook(book)
        return true
    }

    fun removeBook(bookId: String) {
        // Rewrites the books map without this id; a book that is not held leaves the map
        // unchanged.
        store.write(BOOKS, books() - bookId)
        // Tracking lives only in memory, so it is cleared here; otherwise a later book with the
        // same id would continue the old distance and points.
        otwTracking.remove(bookId)
        tripTracking.remove(bookId)
    }

    /**
     * Removes the book locally only, exactly as removeBook does; nothing is sent to the server.
     */
    fun cancelBook(bookId: String) = removeBook(bookId)

    /**
     * Sets status 5, which isDropped and the DROPPED filter both read as dropped.
     */
    fun finishBook(bookId: String) = editBook(bookId) { status = 5 }

    private fun editBook(bookId: String?, edit: Book.() -> Unit) {
        // Does nothing when the book is not held. Otherwise it edits the parsed copy and writes
        // the whole books map back.
        getBookById(bookId)?.let { updateBook(it.apply(edit)) }
    }

    fun setStatus(bookId: String, status: Int) = editBook(bookId) { this.status = status }

    fun updateStatus(bookingId: String, status: Int) = setStatus(bookingId, status)

    fun saveDeliveryInfo(bookId: String, info: DeliveryInfo?) = editBook(bookId) { deliveryInfo = info }

    fun saveDelivery(bookingId: String, info: DeliveryInfo?) = saveDeliveryInfo(bookingId, info)

    fun saveDestination(bookId: String, detail: SearchDetail?) = editBook(bookId) { destination = detail }

    fun setDropped(bookId: String, details: ArrayList<SearchDetail>) = editBook(bookId) { extraDestination = details }

    fun updateServices(bookId: String?, services: ArrayList<Service>) = editBook(bookId) { this.services = services }

    /** Keeps the uploaded photos: as goods photos when collecting (pending action), else as delivery photos. */
    fun updateBookImages(bookId: String, collecting: Boolean, urls: List<String>?) =
        editBook(bookId) { if (collecting) goodPhotos = urls else deliveryPhotos = urls }

    /** Keeps the no-show countdown of an arrived book; false when the book is not held. */
    fun setNoShowCountdown(bookId: String, isSingle: Boolean, duration: Int?, inTrip: Boolean): Boolean {
        // An unknown book returns false before anything is changed.
        val book = getBookById(bookId) ?: return false
        book.countdownDuration = duration
        // The arrival time is the current moment, formatted by DateUtils.
        book.arrivedTime = DateUtils.format(java.util.Date())
        // Status 3 stays under 4, so the book still counts as cancelable and pending.
        book.status = 3
        // Returns true here, since a book found by its id has an id.
        return saveBook(book)
    }

    /**
     * True only for status 5; false for a book that is not held.
     */
    fun isDropped(bookId: String?) = getBookById(bookId)?.status == 5

    /** A book can be cancelled until the passenger is picked up. */
    fun isCancelable(bookId: String?) = getBookById(bookId)?.let { it.status < 4 } == true

    /**
     * Requires the book to be dropped and a receipt to be saved under its id; only saveReceipt
     * makes the second condition true.
     */
    fun isCompletable(bookId: String) = isDropped(bookId) && getReceiptById(bookId) != null

    /**
     * A null-safe form of isCompletable; a null id gives false.
     */
    fun isReadyToComplete(bookId: String?) = bookId != null && isCompletable(bookId)

    /**
     * Returns receipts keyed by book id, parsed whole on every read.
     */
    private fun receipts(): Map<String, Ticket> = store.read(RECEIPTS, object : TypeToken<Map<String, Ticket>>() {}.type) ?: emptyMap()

    /**
     * Requires a non-null ticket.bookId, and a second receipt for the same book replaces the
     * first.
     */
    fun saveReceipt(ticket: Ticket) = store.write(RECEIPTS, receipts() + (ticket.bookId!! to ticket))

    fun saveTicket(ticket: Ticket) = saveReceipt(ticket)

    fun getReceiptById(bookId: String): Ticket? = receipts()[bookId]

    /**
     * A shared reader for the TRIPS and GROUPS maps of id to status; a missing key gives an empty
     * map.
     */
    private fun statuses(key: String): Map<String, Int> = store.read(key, object : TypeToken<Map<String, Int>>() {}.type) ?: emptyMap()

    fun setTripStatus(tripId: String, status: Int) {
        store.write(TRIPS, statuses(TRIPS) + (tripId to status))
        // Also makes this trip the current one, so getCurrentTrip and hasActiveTrip see it from
        // now on.
        store.write(CURRENT_TRIP, tripId)
    }

    /**
     * Rebuilds the trip from the stored current id. Its status comes from TRIPS, defaulting to 0
     * when none is stored, and its books are the held books with that trip id.
     */
    fun getCurrentTrip(): TripInfo? = store.read<String>(CURRENT_TRIP, String::class.java)?.let { id ->
        TripInfo(id, statuses(TRIPS)[id] ?: 0, getBooks().filter { it.tripId == id })
    }

    fun hasActiveTrip() = getCurrentTrip() != null

    fun clearTrip(tripId: String) = clearTripData(tripId)

    /** Ends the trip: its books and its status go. */
    fun completeTrip(tripId: String) {
        removeTrip(tripId)
        // Leaves CURRENT_TRIP as it is; clearTripData is the call that stops this trip being the
        // current one.
        store.write(TRIPS, statuses(TRIPS) - tripId)
    }

    fun getBooksByStatus(tripId: String, status: TripInfo.Status): List<Book> = getBooks().filter {
        // PENDING is any status under 4, such as 3 after arrival; ENGAGED is exactly 4 and DROPPED
        // exactly 5, so a status above 5 matches none of them.
        it.tripId == tripId && when (status) {
            TripInfo.Status.PENDING -> it.status < 4
            TripInfo.Status.ENGAGED -> it.status == 4
            TripInfo.Status.DROPPED -> it.status == 5
        }
    }

    /**
     * Group statuses live in their own map, separate from the trip statuses.
     */
    fun setGroupStatus(groupId: String, status: Int) = store.write(GROUPS, statuses(GROUPS) + (groupId to status))

    fun removeGroup(groupId: String) = store.write(GROUPS, statuses(GROUPS) - groupId)

    /** Adds the position to the book's tracking: on the way until the pickup, then the trip's. */
    fun saveLocation(location: Location, bookId: String) {
        // The book's status picks the map: a status under 4, or a book that is not held, goes on
        // the way, while 4 and above goes to the trip.
        val tracks = if ((getBookById(bookId)?.status ?: 0) < 4) otwTracking else tripTracking
        val old = tracks[bookId]
        // Copies the old points into a new list, so the stored TrackingInfo is replaced rather
        // than edited in place.
        val points = ArrayList(old?.locations.orEmpty()).apply { add(location) }
        // The distance is a running total in metres: the previous total plus Location.distanceTo
        // from the last point. The first fix adds 0, so fixes 100 m and then 50 m apart give 150.0
        // after the third fix.
        tracks[bookId] = TrackingInfo((old?.distance ?: 0.0) + (old?.locations?.last()?.distanceTo(location) ?: 0f), points)
    }

    fun recordLocation(location: Location, bookId: String) = saveLocation(location, bookId)

    /**
     * Returns zero distance and null points when nothing has been recorded for the book.
     */
    fun getTrackingInfo(bookId: String) = tripTracking[bookId] ?: TrackingInfo(0.0, null)

    fun getOtwTrackingInfo(bookId: String) = otwTracking[bookId] ?: TrackingInfo(0.0, null)

    /**
     * Marks tracking under the key tracked.<bookId>; a null id gives the key tracked.null.
     */
    fun setTracking(bookId: String?) = store.write("tracked.$bookId", true)

    fun isTrackingActive(bookId: String?) = flag("tracked.$bookId")

    /** The routed distance of the book's trip, when one was stored. */
    fun getDistanceGG(bookId: String?) = store.read<Double>("distance_gg.$bookId", Double::class.javaObjectType) ?: 0.0

    // The driver and the fleet's settings.

    fun setStatusCode(code: Int) = setDriverStatus(code)

    /** 1 online, 2 not taking jobs; 0 before any. */
    fun getStatusCode() = store.read<Int>(DRIVER_STATUS, Int::class.javaObjectType) ?: 0

    /**
     * Only status 1 counts as online; 0 means nothing has been stored.
     */
    fun isOnline() = getStatusCode() == 1

    /**
     * Busy whenever any book is held, whatever its status.
     */
    fun isBusy() = getBookCount() > 0

    /**
     * Stored as one map with the entries "on" and "minutes".
     */
    fun saveIncomingJobs(incomingJobs: Boolean, minutes: Int) = store.write(INCOMING_JOBS, mapOf("on" to incomingJobs, "minutes" to minutes))

    /** Keeps the choice and answers it. */
    fun setAutoAccept(enabled: Boolean): Boolean {
        store.write(AUTO_ACCEPT, enabled)
        // Answers by reading the stored flag back rather than echoing the argument, so the result
        // matches what later reads will see.
        return flag(AUTO_ACCEPT)
    }

    fun setOrderState(orderState: Int) = store.write(ORDER_STATE, orderState)

    fun setSosPhoneNumber(number: String?) = store.write(SOS_PHONE, number)

    /** The number to call in an emergency, as the server gave it. */
    fun getPhone(): String? = store.read(SOS_PHONE, String::class.java)

    /**
     * Each of these parses a fresh session and returns null when no session is stored.
     */
    fun getFleetId() = userSession?.fleetId

    fun getDriverUserId() = userSession?.userId

    fun getDriverPhone() = userSession?.phoneFormat?.number

    /**
     * Signed in means that a session is stored.
     */
    fun isDriverSignedIn() = userSession != null

    fun getAppToken() = store.getAccessToken()

    fun getDriverInfo(): DriverInfo? = store.read(DRIVER_INFO, DriverInfo::class.java)

    fun getBookingSetting() = fleetSettings()?.booking

    fun getNavigationSetting() = fleetSettings()?.navigation

    fun getPaymentSetting() = fleetSettings()?.payment

    /**
     * Returns the first service whose type matches, or null when there is no match or no settings.
     */
    fun getServiceSetting(serviceType: String?) = fleetSettings()?.services?.firstOrNull { it.type == serviceType }

    fun getSignatureSetting() = fleetSettings()?.signature

    fun getVerifySetting() = fleetSettings()?.verify

    fun getMerchantSettings() = fleetSettings()?.merchant

    fun getTypeInfos() = fleetSettings()?.types

    /**
     * Returns the first type entry whose type equals the argument, or null.
     */
    fun getTypeInfo(type: String) = getTypeInfos()?.firstOrNull { it.type == type }

    fun getTravelMode() = getNavigationSetting()?.travelMode

    fun getTimeZone() = fleetSettings()?.timeZone

    fun getReceiptUrl() = fleetSettings()?.receiptUrl

    fun getSupportPhone() = fleetSettings()?.supportPhone

    /**
     * False when no fleet settings or payment methods are stored.
     */
    fun isPaymentEnabled(paymentType: String?) = getPaymentSetting()?.methods?.contains(paymentType) == true

    fun isCashEnabled() = isPaymentEnabled(Book.CASH)

    /**
     * Only an explicit true enables the check; null counts as off.
     */
    fun isSignatureRequired() = getSignatureSetting()?.enable == true

    fun isVerifyRequired() = getVerifySetting()?.isTurnOnVerify == true

    /**
     * Valid unless the merchant setting requires an address and none is stored; with no settings
     * at all it is valid.
     */
    fun isAddressValid() = getMerchantSettings()?.addressRequired != true || getAddressDetail() != null

    /** Formats the amount in the currency; null when it is not a number. */
    fun getCurrency(amount: String?, currencyISO: String) = amount?.toDoubleOrNull()?.let { PriceFormatter.formatPrice(currencyISO, it) }

    /**
     * Orders are stored as a plain list rather than keyed by id, so removeOrder has to filter by
     * bookId.
     */
    private fun orders(): List<OrderStatus> = store.read(ORDERS, object : TypeToken<List<OrderStatus>>() {}.type) ?: emptyList()

    fun getOrderStatuses(): List<OrderStatus> = orders()

    /**
     * Returns the entries with state 0; any state other than 0 or 1 falls in neither the pending
     * nor the active list.
     */
    fun getPendingOrderStatuses() = orders().filter { it.state == 0 }

    fun getActiveOrderStatuses() = orders().filter { it.state == 1 }

    fun getOrderCount() = orders().size

    fun hasPendingOrders() = getPendingOrderStatuses().isNotEmpty()

    /**
     * Removes every order that carries this book id.
     */
    fun removeOrder(bookId: String) = store.write(ORDERS, orders().filter { it.bookId != bookId })

    // States the server or the device keeps in the store under their own names.

    private fun flag(key: String) = store.read<Boolean>(key, Boolean::class.javaObjectType) == true

    /**
     * A counter that was never stored reads as 0.
     */
    private fun count(key: String) = store.read<Int>(key, Int::class.javaObjectType) ?: 0

    /**
     * This is the address detail that isAddressValid checks for.
     */
    fun getAddressDetail(): String? = store.read("address_detail", String::class.java)
    fun getRetryCount() = count("retry_count")
    fun getEtaMinutes() = count("eta_minutes")
    /**
     * Per-book flags are stored under name.<bookId>, so a null id reads the key name.null.
     */
    fun isSafeMode(bookId: String?) = flag("safe_mode.$bookId")
    fun isLocked(bookId: String?) = flag("locked.$bookId")
    fun isVerifiedFlag(bookId: String?) = flag("verified.$bookId")
    /**
     * A null code never matches, even when no verify code is stored.
     */
    fun isValidCode(verifyCode: String?) = verifyCode != null && verifyCode == store.read("verify_code", String::class.java)
    /**
     * Each of these flags reads false until true is stored under its key.
     */
    fun isOnShift() = flag("on_shift")
    fun isOfflineMode() = flag("offline_mode")
    fun isDriverReady() = flag("driver_ready")
    fun isTrackingOn() = flag("tracking_on")
    fun isTrackingEnabled() = flag("tracking_enabled")
    fun isPreAuthDone() = flag("pre_auth_done")
    fun isApproved() = flag("approved")
    fun isVerified() = flag("verified")
    fun isNavigating() = flag("navigating")
    fun isSyncing() = flag("syncing")
    fun isDelivered() = flag("delivered")
    fun isPaused() = flag("paused")
    fun isWaiting() = flag("waiting")
    fun isReadyForPickup() = flag("ready_for_pickup")
    fun hasSignature() = flag("has_signature")
    fun isDetailsStatus() = flag("details_status")
    fun isDeliveryDone() = flag("delivery_done")
    fun isPaymentRequired() = flag("payment_required")

    companion object {
        // These are the key names in the shared store; renaming one leaves any data saved under
        // the old name unread.
        const val BOOKS = "books"
        const val CURRENT_TRIP = "current_trip"
        const val DRIVER_STATUS = "driver_status"
        const val VEHICLE = "vehicle"
        const val PREFERRED_ROUTE = "preferred_route"
        const val RECEIPTS = "receipts"
        const val TRIPS = "trips"
        const val GROUPS = "groups"
        const val ORDERS = "order_statuses"
        const val ORDER_STATE = "order_state"
        const val INCOMING_JOBS = "incoming_jobs"
        const val AUTO_ACCEPT = "auto_accept"
        const val SOS_PHONE = "sos_phone"
        const val DRIVER_INFO = "driver_info"
    }

    /** The object as the map a remote call takes, its null members left out. */
    private fun toMap(value: Any) = RequestUtils.toMap(JSONObject(gson.toJson(value)))
}

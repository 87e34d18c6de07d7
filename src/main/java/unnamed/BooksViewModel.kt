/*
 * Carries out the driver-side steps of a booking (arrival, pickup, no-show, drop-off, delivery and
 * destination change). It builds JSON or map bodies, sends them through RequestUtils on new
 * main-thread coroutine scopes, and folds each reply into the local store reached through api().
 * Results reach the UI either as (bookId, value) pairs on the SingleLiveEvent fields or as values
 * emitted from liveData builders. Many failure paths call checkStatus, which reloads the booking
 * and lets handleStatusResult keep, update or remove it. Regular drop-offs and the last
 * street-sharing drop first reverse-geocode the position through the cached map client, which
 * reads the context field, so attachContext must have run. Most other methods pass straight
 * through to api(), and the inner classes each wrap a single repository() call for use from flows.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.google.gson.Gson
import com.rideguidevip.driver.R
import java.io.File
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Injected as a singleton, so every screen that receives this model shares the same event fields,
 * the receipts map, the pending flag and the held job.
 */
@Singleton
class BooksViewModel @Inject constructor() : BaseViewModel() {
    /**
     * Emits (bookId, number) after an action succeeds, or -1 / -2 from handleStatusResult after a
     * server reload. Several numbers equal the value written to book.status just before, such as 4
     * in callPickup and 5 in onDeliverResult, but callChauffeurArrived writes 17 and emits 3.
     */
    val bookStatus = SingleLiveEvent<Pair<String, Int>>()
    /**
     * Carries either an Int or a String. The Int is a server return code, -1 for a missing drop
     * location, or -2 after a book was removed locally. The String is built from resources in
     * handleStatusResult, so observers must check the type.
     */
    val messages = SingleLiveEvent<Any>()
    /**
     * String resource ids, set only by onNoShowResult when the server answers 2.
     */
    val errorMessageRes = SingleLiveEvent<Int>()
    /**
     * Becomes true when showReceipt caches a ticket and false once consumeReceiptPending runs.
     */
    val receiptAvailable = SingleLiveEvent<Boolean>()
    /**
     * (bookId, recipient order) after a delivery-stage step succeeds; the order is null when no
     * recipient was given.
     */
    val deliveryOrder = SingleLiveEvent<Pair<String, Int?>>()
    /**
     * Route results from displayRoute: routeType 0 lands here, and any other routeType lands in
     * routeEvents below.
     */
    val routeResults = SingleLiveEvent<Pair<String, ApiSuccess>>()
    val routeEvents = SingleLiveEvent<Pair<String, ApiSuccess>>()
    /**
     * (bookId, ETA reply) from callStreetSharingETA; the reply is null only when the request
     * itself failed.
     */
    val etaResults = SingleLiveEvent<Pair<String, GetEtaResponse?>>()
    /**
     * (bookId, ETA reply) from callStreetSharingRoute, with null when the request failed.
     */
    val bookDetails = SingleLiveEvent<Pair<String, ChauffeurEtaResponse?>>()
    /**
     * In-memory tickets keyed by bookId, filled by storeReceipt and showReceipt and read only by
     * getReceiptLocal; kept apart from the receipts saved through api().
     */
    private var receipts = HashMap<String, Ticket>()
    /**
     * One flag for all books: storeReceipt sets it, while showReceipt and consumeReceiptPending
     * clear it, so the last call wins.
     */
    private var receiptPending = false
    /**
     * Holds only the most recently launched map-search coroutine from processDrop,
     * processDropExtra or scheduleDropOff; each launch overwrites it, so onCleared can cancel just
     * that last one.
     */
    private var job: Job? = null

    /**
     * Set by attachContext; reading it earlier throws UninitializedPropertyAccessException, and
     * both handleStatusResult and every getMapService call read it.
     */
    @SuppressLint("StaticFieldLeak")
    lateinit var context: Context

    /**
     * Stores the application context rather than the context passed in, so the singleton does not
     * hold the caller's own context.
     */
    override fun attachContext(context: Context) {
        super.attachContext(context)
        this.context = context.applicationContext
    }

    /**
     * Cached map client; null means the next getMapService call builds one from api().
     */
    private var mapService: MapClient? = null

    fun getAppContext() = context

    /** The map client, made on first use and again after it was reset. */
    fun getMapService(context: Context): MapClient = mapService ?: api().mapClient().also { mapService = it }

    /**
     * Both this helper and getRouteService return the same cached client as getMapService.
     */
    fun mapRouteService(context: Context) = getMapService(context)

    fun getRouteService(context: Context) = getMapService(context)

    /**
     * Passing null makes the next getMapService call create a fresh client.
     */
    fun setMapService(service: MapClient?) {
        mapService = service
    }

    /**
     * Replaces the cached client at once with a newly built one, without waiting for the next
     * getMapService call.
     */
    fun refreshMapService() {
        mapService = api().mapClient()
    }

    /** Redraws the route from the driver's position through the book's pickup and destination. */
    fun updateRoute(pickup: String?, destination: String?, latitude: Double, longitude: Double, bookId: String) =
        displayRoute(context, bookId, "$latitude,$longitude", listOfNotNull(pickup, destination).toTypedArray(), getTravelMode(), 0)

    /** changeDestination for a flow: the new destination is emitted only when the server took it. */
    suspend fun changeDestinationSuspend(collector: FlowCollector<SearchDetail>, detail: SearchDetail, bookId: String) =
        changeDestination({ it?.let { changed -> collector.emit(changed) } }, detail, bookId)

    /**
     * Cancels only the coroutine held in job; request scopes launched by other methods are not
     * tracked here. Any exception thrown by cancel is swallowed.
     */
    override fun onCleared() {
        super.onCleared()
        try {
            if (job?.isActive == true) {
                job?.cancel()
            }
        } catch (e: Throwable) {
        }
    }

    fun cancelBook(bookId: String) {
        api().cancelBook(bookId)
    }

    fun getCurrentTrip(): TripInfo? {
        return api().getCurrentTrip()
    }

    /**
     * Reverse-geocodes the drop position, saves the position locally, then posts the
     * extra-destination drop. Loading is shown here and hidden in the reply callback of
     * callProcessDropOffExtra.
     */
    private fun processDropExtra(bookId: String, location: Location) {
        showLoading()
        job = CoroutineScope(Dispatchers.Main + SupervisorJob()).launch {
            val result = getMapService(context).searchPlace("${location.latitude},${location.longitude}")
            // When the search does not return a SearchSuccess, a bare detail is sent that holds
            // only the coordinates, as [longitude, latitude] in both geo and geoGps.
            val detail = (result as? SearchSuccess)?.searchDetail ?: SearchDetail().apply {
                geo = doubleArrayOf(location.longitude, location.latitude)
                geoGps = doubleArrayOf(location.longitude, location.latitude)
            }
            // The position is saved before the drop request goes out, so it stays stored even if
            // that request later fails.
            api().saveLocation(location, bookId)
            callProcessDropOffExtra(bookId, detail)
        }
    }

    /**
     * clearTrip runs right after completeTrip within the same call.
     */
    fun completeTrip(tripId: String) {
        api().completeTrip(tripId)
        clearTrip(tripId)
    }

    fun getBookCount(): Int {
        return api().getBookCount()
    }

    fun getServiceSetting(serviceType: String?): FleetSettings.Service? {
        return api().getServiceSetting(serviceType)
    }

    /**
     * Posts a delivery for one recipient with bookId, recipient order, [longitude, latitude] and
     * any delivery photos. On code 1 the recipient is marked delivered, the delivery info is saved
     * and deliveryOrder fires; any other code reloads the book through checkStatus. Throws if
     * book.bookId is null.
     */
    fun deliver(book: Book, location: Location, recipient: DeliveryInfo.Merchant?) {
        val bookId = book.bookId!!
        val queries = JSONObject()
        val geo = JSONArray()
        val order = recipient?.order
        queries.put("bookId", bookId)
        // A null order leaves the key out, because JSONObject.put removes a key when given null.
        queries.put("order", order)
        geo.put(location.longitude)
        geo.put(location.latitude)
        queries.put("geo", geo)
        // The photos key is left out entirely when there are no photos.
        if (!book.deliveryPhotos.isNullOrEmpty()) {
            val photos = JSONArray()
            book.deliveryPhotos?.forEach { photos.put(it) }
            queries.put("photos", photos)
        }
        // Posts the driver position through its own fire-and-forget request before the delivery
        // request is launched.
        updateDriverLocation(bookId, location)
        RequestUtils.launch(CoroutineScope(Dispatchers.Main + SupervisorJob()), { api().deliver(queries) }, { response ->
            if (response.code == 1) {
                book.deliveryInfo?.updateStatus(recipient, "delivered")
                api().saveDeliveryInfo(bookId, book.deliveryInfo)
                deliveryOrder.value = Pair(bookId, recipient?.order)
            } else {
                checkStatus(bookId)
            }
        }, onError = { showGenericError() })
    }

    fun sendSms(bookId: String) {
        val queries = HashMap<String, Any>()
        queries["bookId"] = bookId
        RequestUtils.launch(CoroutineScope(Dispatchers.Main + SupervisorJob()), { api().sendSms(queries) })
    }

    /**
     * Fetches a route from start through the end points and posts it only on ApiSuccess. Any other
     * result is dropped, so observers get no event for it.
     */
    fun displayRoute(context: Context, bookId: String, start: String, end: Array<String>, travelMode: String?, routeType: Int) {
        RequestUtils.launch(CoroutineScope(Dispatchers.Main + SupervisorJob()), {
            getMapService(context).route(start, end, true, travelMode)
        }, { result ->
            if (result is ApiSuccess) {
                // updateRoute passes 0, so its results always land in routeResults.
                if (routeType == 0) {
                    routeResults.value = Pair(bookId, result)
                } else {
                    routeEvents.value = Pair(bookId, result)
                }
            }
        })
    }

    /**
     * Returns whether a receipt was still pending and resets both that flag and receiptAvailable.
     * Example: storeReceipt(id, t, true) followed by consumeReceiptPending() returns true, and a
     * second call returns false.
     */
    fun consumeReceiptPending(): Boolean {
        receiptAvailable.value = false
        val pending = receiptPending
        receiptPending = false
        return pending
    }

    /**
     * Returns the route as LiveData: it emits the ApiSuccess, or null for an ApiError or any other
     * result.
     */
    fun displayRoute2(context: Context, start: String, end: Array<String>, travelMode: String?): LiveData<ApiSuccess?> {
        return liveData {
            when (val result = RequestUtils.execute { getMapService(context).route(start, end, true, travelMode) }) {
                is ApiSuccess -> emit(result)
                is ApiError -> {
                    // On error code 1 the cached client is dropped and rebuilt, so later route
                    // calls use the new client. This call still emits null.
                    if (result.code == 1) {
                        setMapService(null)
                        refreshMapService()
                    }
                    emit(null)
                }
                else -> emit(null)
            }
        }
    }

    fun getTimeZone(): String? {
        return api().getTimeZone()
    }

    fun isSafeMode(bookId: String?): Boolean {
        return api().isSafeMode(bookId)
    }

    fun isCompletable(bookId: String): Boolean {
        return api().isCompletable(bookId)
    }

    fun getTravelMode(): String? {
        return api().getTravelMode()
    }

    fun removeOrder(bookId: String) {
        api().removeOrder(bookId)
    }

    fun getBookingSetting(): FleetSettings.Booking? {
        return api().getBookingSetting()
    }

    fun getFleetId(): String? {
        return api().getFleetId()
    }

    /**
     * Caches the ticket for getReceiptLocal and records whether it still has to be shown; a later
     * call for the same book overwrites its ticket.
     */
    fun storeReceipt(bookId: String, receipt: Ticket, pending: Boolean) {
        receipts[bookId] = receipt
        receiptPending = pending
    }

    fun isOnline(): Boolean {
        return api().isOnline()
    }

    fun getTrackingInfo(bookId: String): TrackingInfo {
        return api().getTrackingInfo(bookId)
    }

    fun isOnShift(): Boolean {
        return api().isOnShift()
    }

    /**
     * Fire-and-forget position update for one booking. geo stays an empty array when location is
     * null, and the reply is ignored.
     */
    fun updateDriverLocation(bookId: String?, location: Location?) {
        val queries = JSONObject()
        val geo = JSONArray()
        if (location != null) {
            geo.put(location.latitude)
            geo.put(location.longitude)
        }
        JSONArray().put(bookId)
        queries.put("geo", geo)
        queries.put("bookId", bookId)
        RequestUtils.launch(CoroutineScope(Dispatchers.Main + SupervisorJob()), { api().updateDriverLocation(queries) })
    }

    fun getOrderStatuses(): List<OrderStatus>? {
        return api().getOrderStatuses()
    }

    fun getApiUrl(): String? {
        return api().getApiUrl()
    }

    /**
     * Asks the server to switch incoming jobs on or off for the given minutes. Local state then
     * mirrors the server's answer rather than the request.
     */
    fun updateDriverSettingStatus(active: Boolean, minutes: Int): LiveData<DriverProfileResponse?> {
        return liveData {
            showLoading()
            val queries = HashMap<String, Any>()
            queries["incomingJobs"] = active
            queries["minutes"] = minutes
            val response = RequestUtils.execute { api().updateDriverSetting(queries) }
            if (response != null) {
                // Only an explicit true counts; a null incomingJobs is stored as false, which sets
                // status code 2.
                val incomingJobs = response.incomingJobs == true
                api().saveIncomingJobs(incomingJobs, minutes)
                api().setStatusCode(if (!incomingJobs) 2 else 1)
            }
            // Loading is hidden and the response emitted even when the response is null.
            hideLoading()
            emit(response)
        }
    }

    fun getBookById(bookId: String?): Book? {
        return api().getBookById(bookId)
    }

    fun getAppToken(): String? {
        return api().getAppToken()
    }

    fun saveReceipt(ticket: Ticket) {
        api().saveReceipt(ticket)
    }

    /**
     * Emits the finished trip, or null; a null result also shows the generic error.
     */
    fun getBookingFinished(tripId: String): LiveData<TripInfo?> {
        return liveData {
            val tripInfo = RequestUtils.execute { api().getBookingFinished(tripId) }
            if (tripInfo == null) {
                showGenericError()
            }
            emit(tripInfo)
        }
    }

    fun isOfflineMode(): Boolean {
        return api().isOfflineMode()
    }

    /**
     * Sends the stored OTW tracking distance for the booking; a null or empty bookId sends
     * nothing.
     */
    fun updateOTWDistance(bookId: String?) {
        if (bookId.isNullOrEmpty()) {
            return
        }
        val queries = JSONObject()
        val trackingInfo = api().getOtwTrackingInfo(bookId)
        queries.put("bookId", bookId)
        queries.put("otwDistance", trackingInfo.distance)
        RequestUtils.launch(CoroutineScope(Dispatchers.Main + SupervisorJob()), { api().updateOtwDistance(queries) })
    }

    fun getBooks(): List<Book>? {
        return api().getBooks()
    }

    fun isBusy(): Boolean {
        return api().isBusy()
    }

    /**
     * Caches the ticket and raises receiptAvailable, and clears receiptPending because the receipt
     * is being shown now. Throws if ticket.bookId is null.
     */
    fun showReceipt(ticket: Ticket) {
        val bookId = ticket.bookId!!
        receipts[bookId] = ticket
        receiptPending = false
        receiptAvailable.value = true
    }

    /**
     * A null tripId throws NullPointerException before api() is reached.
     */
    fun getBooksByStatus(tripId: String?, status: TripInfo.Status): List<Book>? {
        return api().getBooksByStatus(tripId!!, status)
    }

    fun getPendingOrderStatuses(): List<OrderStatus>? {
        return api().getPendingOrderStatuses()
    }

    fun updateServices(bookId: String?, services: ArrayList<Service>) {
        api().updateServices(bookId, services)
    }

    fun isDriverReady(): Boolean {
        return api().isDriverReady()
    }

    fun getRetryCount(): Int {
        return api().getRetryCount()
    }

    /**
     * Emits whatever api().uploadPhoto returns, with no RequestUtils wrapper, so an exception from
     * that call is not caught in this method.
     */
    fun uploadPhoto(file: File, bookId: String, index: Int, recipient: DeliveryInfo.Merchant?): LiveData<Pair<Int, List<String>>> {
        return liveData {
            emit(api().uploadPhoto(file, bookId, index, recipient))
        }
    }

    /**
     * Handles the reply to an extra-destination drop. Any code other than 1 reloads the book; on 1
     * the first extra destination is marked dropped and stored, then status 4 is emitted. A book
     * missing locally ends the method silently.
     */
    private fun onDropExtraResult(bookId: String, response: DropExtraDestinationResponse) {
        if (response.code != 1) {
            checkStatus(bookId)
        } else {
            val book = getBookById(bookId) ?: return
            // extraDestination must be non-null here; callDropOff only routes through
            // processDropExtra when its first entry is not yet dropped.
            val extraDestination = book.extraDestination!!
            val detail = extraDestination[0]
            detail.isDropped = true
            api().setDropped(bookId, arrayListOf(detail))
            bookStatus.value = Pair(bookId, 4)
        }
    }

    /**
     * Emits the contact list only for returnCode 200; a null response or any other code emits
     * null.
     */
    fun getContacts(): LiveData<List<EmergencyContact>?> {
        return liveData {
            val response = RequestUtils.execute { api().getContacts() }
            if (response != null && response.returnCode == 200) {
                emit(response.response)
            } else {
                emit(null)
            }
        }
    }

    /**
     * On returnCode 200 the drop-off is applied locally in this order: drop time, status 5,
     * receipt and book saved, trip and group set to 4 when present, then the event and a GPS log.
     * Any other code reloads the book through checkStatus.
     */
    private fun onDeliverResult(book: Book, response: DropResponse, trackingInfo: TrackingInfo) {
        val bookId = book.bookId!!
        if (response.returnCode == 200) {
            val tripId = book.tripId
            val groupId = book.groupId
            // The reply must carry a ticket when the code is 200, or the non-null assertion
            // throws.
            val ticket = response.response!!
            book.droppedOffTime = DateUtils.format(Date())
            book.status = 5
            api().saveReceipt(ticket)
            api().saveBook(book)
            if (!tripId.isNullOrEmpty()) {
                api().setTripStatus(tripId, 4)
            }
            if (!groupId.isNullOrEmpty()) {
                api().setGroupStatus(groupId, 4)
            }
            bookStatus.value = Pair(bookId, 5)
            // The GPS log is written after the event has been posted, and trackGps swallows its
            // own exceptions, so a logging failure cannot undo the status change.
            trackGps(book.pickup?.latLngString, book.destination?.latLngString, trackingInfo.locations, trackingInfo.distance, bookId)
        } else {
            checkStatus(bookId)
        }
    }

    fun getAddressDetail(): String? {
        return api().getAddressDetail()
    }

    /**
     * Maps the no-show reply: 1 removes the book and emits 9, 2 shows the no-show error message,
     * and anything else reloads the book.
     */
    private fun onNoShowResult(bookId: String, tripId: String?, response: NoShowResponse) {
        when (response.returnCode) {
            1 -> {
                hideLoading()
                api().removeBook(bookId)
                // Only an explicit false sets status code 2; a null onShift leaves the status code
                // unchanged.
                if (response.onShift == false) {
                    api().setStatusCode(2)
                }
                if (!tripId.isNullOrEmpty()) {
                    api().setTripStatus(tripId, 3)
                }
                bookStatus.value = Pair(bookId, 9)
            }
            2 -> {
                errorMessageRes.value = R.string.error_no_show_message
            }
            else -> {
                checkStatus(bookId)
            }
        }
    }

    fun isPaymentEnabled(paymentType: String?): Boolean {
        return api().isPaymentEnabled(paymentType)
    }

    fun setOrderState(orderState: Int) {
        api().setOrderState(orderState)
    }

    fun isValidCode(verifyCode: String?): Boolean {
        return api().isValidCode(verifyCode)
    }

    fun updateStreetSharingPassenger(book: Book, location: Location, passenger: Passenger?): LiveData<StreetSharingResponse?> {
        return liveData {
            emit(RequestUtils.execute { api().updateStreetSharingPassenger(book, location, passenger) })
        }
    }

    fun isCashEnabled(): Boolean {
        return api().isCashEnabled()
    }

    fun isVerifiedFlag(bookId: String?): Boolean {
        return api().isVerifiedFlag(bookId)
    }

    /**
     * Builds the body with SignatureRequest and emits the reply, null included, after hiding
     * loading.
     */
    fun addSignature(base64: String, bookId: String): LiveData<SignatureResponse?> {
        return liveData {
            showLoading()
            val queries = SignatureRequest.build(base64, bookId)
            val response = RequestUtils.execute { api().addSignature(queries) }
            hideLoading()
            emit(response)
        }
    }

    fun isTrackingOn(): Boolean {
        return api().isTrackingOn()
    }

    fun hasActiveTrip(): Boolean {
        return api().hasActiveTrip()
    }

    fun rateBook(bookId: String?, rating: Float, comment: String): LiveData<RatingResponse?> {
        return liveData {
            emit(RequestUtils.execute { api().rateBook(bookId, rating, comment) })
        }
    }

    fun isDropped(bookId: String?): Boolean {
        return api().isDropped(bookId)
    }

    /**
     * Reports arrival at a pickup or a recipient. A reply of 1 is handled in one of three ways: a
     * food or mart book either moves from 18 to 15 or marks the recipient arrived; another book
     * with no recipient status starts the no-show countdown; anything else marks the recipient
     * arrived. Any other returnCode goes to messages.
     */
    fun callArrived(book: Book, location: Location, recipient: DeliveryInfo.Merchant?, client: String) {
        val bookId = book.bookId!!
        val groupId = book.groupId
        val tripId = book.tripId
        updateDriverLocation(bookId, location)
        val queries = JSONObject()
        // Example: bookId "B1" at millisecond 1000 gives "chat-B1-1000". The timestamp gives each
        // arrival call its own id.
        val chatId = "chat-" + bookId + "-" + System.currentTimeMillis()
        queries.put("bookId", bookId)
        // A null tripId, groupId or order is left out of the body, because JSONObject.put removes
        // a key when given null.
        queries.put("tripId", tripId)
        queries.put("groupId", groupId)
        queries.put("chatId", chatId)
        queries.put("client", client)
        queries.put("order", recipient?.order)
        val geo = JSONArray()
        geo.put(location.longitude)
        geo.put(location.latitude)
        queries.put("geo", geo)
        showLoading()
        RequestUtils.launch(CoroutineScope(Dispatchers.Main + SupervisorJob()), { api().arrive(queries) }, { response ->
            hideLoading()
            if (response.returnCode == 1) {
                if (book.isFoodOrMart()) {
                    // A food or mart book at status 18 moves straight to 15, both locally and in
                    // the event, without touching its delivery info.
                    if (book.status == 18) {
                        api().setStatus(bookId, 15)
                        bookStatus.value = Pair(bookId, 15)
                    } else {
                        book.deliveryInfo?.updateStatus(recipient, "arrived")
                        api().saveDeliveryInfo(bookId, book.deliveryInfo)
                        deliveryOrder.value = Pair(bookId, recipient?.order)
                    }
                } else {
                    // A null recipient also counts as an empty status here, so it takes the
                    // countdown path.
                    if (recipient?.status.isNullOrEmpty()) {
                        // A booking outside any trip or group starts its own no-show countdown
                        val isSingle = tripId.isNullOrEmpty() && groupId.isNullOrEmpty()
                        // isSingle is passed as one flag and its negation as the last one, so a
                        // single booking and a trip or group booking set those two flags in
                        // opposite ways. Status 3 fires only when the countdown was stored.
                        if (api().setNoShowCountdown(bookId, isSingle, response.durationCountdownNoshow, !isSingle)) {
                            bookStatus.value = Pair(bookId, 3)
                        }
                    } else {
                        book.deliveryInfo?.updateStatus(recipient, "arrived")
                        api().saveDeliveryInfo(bookId, book.deliveryInfo)
                        deliveryOrder.value = Pair(bookId, recipient?.order)
                    }
                }
            } else {
                messages.value = response.returnCode
            }
        }, onError = { showGenericError() })
    }

    fun isPreAuthDone(): Boolean {
        return api().isPreAuthDone()
    }

    /**
     * Reports arrival at one street-sharing pickup point. On returnCode 1 the point is marked
     * arrived, and the book gets the countdown duration, status 17 and the arrival time. The point
     * then replaces its copy in puPoints, and event 3 fires only if saveBook reports success.
     */
    fun callChauffeurArrived(book: Book, location: Location, arriving: StreetSharing) {
        showLoading()
        val bookId = book.bookId!!
        updateDriverLocation(bookId, location)
        val queries = JSONObject()
        queries.put("bookId", bookId)
        queries.put("order", arriving.order)
        val geo = JSONArray()
        geo.put(location.longitude)
        geo.put(location.latitude)
        queries.put("geo", geo)
        RequestUtils.launch(CoroutineScope(Dispatchers.Main + SupervisorJob()), { api().arrive(queries) }, { response ->
            hideLoading()
            if (response.returnCode == 1) {
                arriving.status = "arrived"
                book.countdownDuration = response.durationCountdownNoshow
                book.status = 17
                book.arrivedTime = DateUtils.format(Date())
                book.puPoints?.let { BookUtils.replace(it, arriving) }
                if (api().saveBook(book)) {
                    bookStatus.value = Pair(bookId, 3)
                }
            } else {
                messages.value = response.returnCode
            }
        }, onError = { showGenericError() })
    }

    fun getFleetVehicles(fleetId: String, vehicleType: String, keyword: String?, page: Int): LiveData<FleetInfoResponse?> {
        return liveData {
            emit(RequestUtils.execute { api().getFleetInfo(fleetId, vehicleType, keyword, page) })
        }
    }

    fun setAutoAccept(enabled: Boolean): Boolean {
        return api().setAutoAccept(enabled)
    }

    /**
     * Drops off one street-sharing point. When lastDrop is true and demoMode is false, nothing is
     * sent yet: scheduleDropOff reverse-geocodes the position and calls back with demoMode true
     * and the found route, and that second pass sends the request. Example: the first call shows
     * loading and returns; the second skips showLoading, builds the body from route and posts
     * dropOff. distanceGG is then 0.0, because scheduleDropOff does not pass it.
     */
    fun callChauffeurDropOff(
        book: Book,
        location: Location,
        point: StreetSharing,
        demoMode: Boolean = false,
        distanceGG: Double = 0.0,
        route: SearchDetail? = null
    ) {
        val bookId = book.bookId!!
        val geo = JSONArray().put(location.longitude).put(location.latitude)
        var lastDrop = false
        val queries: JSONObject
        // With a route, its Gson JSON becomes the body, so its fields sit at the top level, with
        // geoGps set to the device position. Without a route only geo is sent.
        if (route != null) {
            route.geoGps = doubleArrayOf(location.longitude, location.latitude)
            queries = JSONObject(Gson().toJson(route))
        } else {
            queries = JSONObject()
            queries.put("geo", geo)
        }
        queries.put("bookId", bookId)
        queries.put("order", point.order)
        val doPoints = book.doPoints
        if (doPoints != null) {
            // lastDrop stays false when doPoints is null.
            lastDrop = BookUtils.hasPending(doPoints)
        }
        // Runs on both passes of a deferred last drop, so the position is saved twice in that
        // case.
        api().saveLocation(location, bookId)
        val trackingInfo = api().getTrackingInfo(bookId)
        // Tracking evidence goes only with the last drop: location time, accuracy,
        // elapsed-realtime millis, tour distance, the path from toLocationJson and distanceGG.
        if (lastDrop) {
            queries.put("locationAge", location.time)
            queries.put("locationAccuracy", location.accuracy)
            queries.put("locationElapsedRealtime", TimeUnit.NANOSECONDS.toMillis(location.elapsedRealtimeNanos))
            queries.put("distanceTour", trackingInfo.distance)
            queries.put("tracking", toLocationJson(trackingInfo.locations))
            queries.put("distanceGG", distanceGG)
        }
        if (!demoMode) {
            showLoading()
        }
        // Loading was already shown above, so the deferred second pass (demoMode true) does not
        // show it again.
        if (lastDrop && !demoMode) {
            scheduleDropOff(book, location, point)
            return
        }
        RequestUtils.launch(CoroutineScope(Dispatchers.Main + SupervisorJob()), { api().dropOff(queries) }, { response ->
            hideLoading()
            // returnCode 200 marks the point droppedOff. On the last drop the book also gets the
            // drop time, status 5 and the receipt, which must be non-null, plus a GPS log that
            // starts from the first pickup point.
            if (response.returnCode == 200) {
                point.status = "droppedOff"
                book.doPoints?.let { BookUtils.replace(it, point) }
                if (lastDrop) {
                    book.droppedOffTime = DateUtils.format(Date())
                    book.status = 5
                    val ticket = response.response!!
                    api().saveReceipt(ticket)
                    val startLocation = book.puPoints?.firstOrNull()?.address?.latLngString
                    trackGps(startLocation, point.address?.latLngString, trackingInfo.locations, trackingInfo.distance, bookId)
                }
                api().saveBook(book)
                // Event 5 fires on every 200 reply, whether or not this was the last drop.
                bookStatus.value = Pair(bookId, 5)
            } else {
                checkStatus(bookId)
            }
        }, onError = { throwable ->
            if (throwable is TimeoutException) {
                checkStatus(bookId)
            } else {
                showGenericError()
            }
        })
    }

    fun getDriverPhone(): String? {
        return api().getDriverPhone()
    }

    fun isApproved(): Boolean {
        return api().isApproved()
    }

    fun getEtaMinutes(): Int {
        return api().getEtaMinutes()
    }

    fun isVerified(): Boolean {
        return api().isVerified()
    }

    /**
     * Picks up a street-sharing point. OTWdistance is added only when BookUtils.isFirstPickup
     * returns true for puPoints. On returnCode 1 the point becomes engaged, the book moves to
     * status 4 and is saved along with the position, and event 4 fires; any other code reloads the
     * book.
     */
    fun callChauffeurPickUp(book: Book, location: Location, point: StreetSharing) {
        val bookId = book.bookId!!
        updateDriverLocation(bookId, location)
        val queries = JSONObject()
        queries.put("bookId", bookId)
        queries.put("order", point.order)
        val geo = JSONArray()
        geo.put(location.longitude)
        geo.put(location.latitude)
        queries.put("geo", geo)
        val puPoints = book.puPoints
        if (puPoints?.let { BookUtils.isFirstPickup(it) } == true) {
            queries.put("OTWdistance", api().getOtwTrackingInfo(bookId).distance)
        }
        showLoading()
        RequestUtils.launch(CoroutineScope(Dispatchers.Main + SupervisorJob()), { api().pickup(queries) }, { response ->
            if (response.returnCode == 1) {
                hideLoading()
                // createdTime is stamped only on the first move to status 4, so later pickups in
                // the same book keep it. callStreetSharingRoute and callStreetSharingETA measure
                // their duration from this time.
                if (book.status != 4) {
                    book.createdTime = DateUtils.format(Date())
                }
                book.status = 4
                point.status = "engaged"
                book.puPoints?.let { BookUtils.replace(it, point) }
                api().saveBook(book)
                api().saveLocation(location, bookId)
                bookStatus.value = Pair(bookId, 4)
            } else {
                checkStatus(bookId)
            }
        }, onError = { throwable ->
            if (throwable is TimeoutException) {
                checkStatus(bookId)
            } else {
                showGenericError()
            }
        })
    }

    fun getReceiptUrl(): String? {
        return api().getReceiptUrl()
    }

    fun isVerifyTurnedOn(): Boolean {
        return api().getVerifySetting()?.isTurnOnVerify ?: false
    }

    fun callCheckCancelable(): LiveData<CancellableResponse?> {
        return liveData {
            showLoading()
            val response = RequestUtils.execute { api().checkCancelable() }
            hideLoading()
            emit(response)
        }
    }

    /**
     * Scans the categories in order and returns the urlHint of the first item whose rules fieldKey
     * is cashOnPickup or cashOnDelivery. Categories without such an item are skipped. The result
     * is null when nothing matches or when config or its categories is null.
     */
    private fun getCashHint(config: RuleConfig?): String? {
        val categories = config?.categories ?: return null
        for (category in categories) {
            val item = category.items?.firstOrNull {
                it.rules?.fieldKey == "cashOnPickup" || it.rules?.fieldKey == "cashOnDelivery"
            } ?: continue
            // The matching item's hint is returned even when it is null, which ends the scan.
            return item.rules?.urlHint
        }
        return null
    }

    fun isLocked(bookId: String?): Boolean {
        return api().isLocked(bookId)
    }

    /**
     * Second stage of a deferred last drop: reverse-geocodes the position and re-enters
     * callChauffeurDropOff with demoMode true. A failed search passes a null route, so the body
     * falls back to plain geo.
     */
    fun scheduleDropOff(book: Book, location: Location, point: StreetSharing) {
        job = CoroutineScope(Dispatchers.Main + SupervisorJob()).launch {
            val result = getMapService(context).searchPlace("${location.latitude},${location.longitude}")
            val detail = (result as? SearchSuccess)?.searchDetail
            callChauffeurDropOff(book, location, point, true, route = detail)
        }
    }

    fun getNavigationSetting(): FleetSettings.Navigation? {
        return api().getNavigationSetting()
    }

    fun isCancelable(bookId: String?): Boolean {
        return api().isCancelable(bookId)
    }

    /**
     * Entry point for a regular drop. A null location posts -1 to messages and an unknown bookId
     * does nothing. An undropped first extra destination is handled first; otherwise the final
     * drop runs.
     */
    fun callDropOff(bookId: String, location: Location?) {
        if (location == null) {
            messages.value = -1
            return
        }
        val book = getBookById(bookId) ?: return
        val extraDestination = book.extraDestination
        // Only index 0 is checked, and onDropExtraResult marks only index 0 as dropped, so the
        // next call after a successful extra drop goes to processDrop.
        if (extraDestination != null && extraDestination.isNotEmpty() && extraDestination[0].isDropped != true) {
            processDropExtra(bookId, location)
        } else {
            processDrop(bookId, location, book)
        }
    }

    fun getDistanceGG(bookId: String?): Double {
        return api().getDistanceGG(bookId)
    }

    fun isTrackingActive(bookId: String?): Boolean {
        return api().isTrackingActive(bookId)
    }

    /**
     * Picks up a regular booking and sends OTWdistance unconditionally. On returnCode 1, the
     * pickup point chosen by BookUtils.pickFirst, if any, becomes engaged and createdTime is
     * stamped. The book is then saved at status 4, the trip is set to 3 when present, the position
     * is saved and event 4 fires.
     */
    fun callPickup(book: Book, location: Location) {
        val bookId = book.bookId!!
        val tripId = book.tripId
        val groupId = book.groupId
        updateDriverLocation(bookId, location)
        val trackingInfo = api().getOtwTrackingInfo(bookId)
        val queries = JSONObject()
        queries.put("bookId", bookId)
        queries.put("tripId", tripId)
        queries.put("groupId", groupId)
        val geo = JSONArray()
        geo.put(location.longitude)
        geo.put(location.latitude)
        queries.put("geo", geo)
        queries.put("OTWdistance", trackingInfo.distance)
        showLoading()
        RequestUtils.launch(CoroutineScope(Dispatchers.Main + SupervisorJob()), { api().pickup(queries) }, { response ->
            if (response.returnCode == 1) {
                hideLoading()
                val point = book.puPoints?.let { BookUtils.pickFirst(it) }
                if (point != null) {
                    point.status = "engaged"
                    book.puPoints?.let { BookUtils.replace(it, point) }
                }
                // Unlike callChauffeurPickUp, this path resets createdTime on every successful
                // pickup.
                book.createdTime = DateUtils.format(Date())
                book.status = 4
                api().saveBook(book)
                if (!tripId.isNullOrEmpty()) {
                    api().setTripStatus(tripId, 3)
                }
                api().saveLocation(location, bookId)
                bookStatus.value = Pair(bookId, 4)
            } else {
                checkStatus(bookId)
            }
        }, onError = { throwable ->
            if (throwable is TimeoutException) {
                checkStatus(bookId)
            } else {
                showGenericError()
            }
        })
    }

    fun getTypeInfos(): List<TypeInfo>? {
        return api().getTypeInfos()
    }

    fun isNavigating(): Boolean {
        return api().isNavigating()
    }

    /**
     * Final drop request. The reverse-geocoded detail becomes the book's destination, gains the
     * device geoGps and tour distance, and Gson serialises it as the base of the body. distanceGG,
     * the ids, location age, accuracy, elapsed millis and the tracked path are then added, and the
     * reply goes to onDeliverResult.
     */
    private fun callProcessDropOff(book: Book, distanceGG: Double, location: Location, detail: SearchDetail) {
        // book.destination is changed in memory before the request, so it stays changed even if
        // the request fails.
        book.destination = detail
        val bookId = book.bookId!!
        val trackingInfo = api().getTrackingInfo(bookId)
        detail.geoGps = doubleArrayOf(location.longitude, location.latitude)
        detail.distanceTour = trackingInfo.distance
        val queries = JSONObject(Gson().toJson(detail))
        queries.put("distanceGG", distanceGG)
        queries.put("bookId", bookId)
        queries.put("tripId", book.tripId)
        queries.put("groupId", book.groupId)
        queries.put("locationAge", location.time)
        queries.put("locationElapsedRealtime", TimeUnit.NANOSECONDS.toMillis(location.elapsedRealtimeNanos))
        queries.put("locationAccuracy", location.accuracy)
        queries.put("tracking", toLocationJson(trackingInfo.locations))
        RequestUtils.launch(CoroutineScope(Dispatchers.Main + SupervisorJob()), { api().dropOff(queries) }, {
            hideLoading()
            onDeliverResult(book, it, trackingInfo)
        }, onError = { throwable ->
            if (throwable is TimeoutException) {
                checkStatus(bookId)
            } else {
                showGenericError()
            }
        })
    }

    fun getReceiptById(bookId: String): Ticket? {
        return api().getReceiptById(bookId)
    }

    fun isSyncing(): Boolean {
        return api().isSyncing()
    }

    /**
     * Posts the reverse-geocoded detail plus bookId for an extra-destination drop and hands the
     * reply to onDropExtraResult; a timeout reloads the book.
     */
    private fun callProcessDropOffExtra(bookId: String, detail: SearchDetail) {
        val queries = JSONObject(Gson().toJson(detail))
        queries.put("bookId", bookId)
        RequestUtils.launch(CoroutineScope(Dispatchers.Main + SupervisorJob()), { api().dropOffExtra(queries) }, {
            hideLoading()
            onDropExtraResult(bookId, it)
        }, onError = { throwable ->
            if (throwable is TimeoutException) {
                checkStatus(bookId)
            } else {
                showGenericError()
            }
        })
    }

    /**
     * Turns each location, in list order, into [accuracy, time, latitude, longitude,
     * elapsedRealtime millis]; a null list gives an empty array.
     */
    fun toLocationJson(locations: ArrayList<Location>?): JSONArray {
        val locationsJson = JSONArray()
        if (locations != null) {
            for (location in locations) {
                val locationArray = JSONArray()
                locationArray.put(location.accuracy)
                locationArray.put(location.time)
                locationArray.put(location.latitude)
                locationArray.put(location.longitude)
                // Example: an elapsedRealtimeNanos of 5,000,000,000 becomes 5000.
                locationArray.put(TimeUnit.NANOSECONDS.toMillis(location.elapsedRealtimeNanos))
                locationsJson.put(locationArray)
            }
        }
        return locationsJson
    }

    fun isDelivered(): Boolean {
        return api().isDelivered()
    }

    /**
     * Fire-and-forget SOS for a booking, with geo sent as [lng, lat]; the reply is ignored.
     */
    fun callSOSToCC(lat: Double, lng: Double, bookId: String) {
        val queries = JSONObject()
        val gps = ArrayList<Double>()
        gps.add(lng)
        gps.add(lat)
        queries.put("geo", JSONArray(gps))
        queries.put("bookId", bookId)
        RequestUtils.launch(CoroutineScope(Dispatchers.Main + SupervisorJob()), { api().sosToCc(queries) })
    }

    fun getStatusCode(): Int {
        return api().getStatusCode()
    }

    fun isPaused(): Boolean {
        return api().isPaused()
    }

    /**
     * Requests flight info keyed by ident and departure time, adding faFlightID only when one is
     * given. A null reply shows the generic error and emits nothing, so observers receive no
     * value.
     */
    fun callSocketFlightInfo(ident: String?, time: Long?, faFlightId: String?): LiveData<FlightInfoResponse> {
        return liveData {
            showLoading()
            val queries = JSONObject()
            queries.put("ident", ident)
            queries.put("departuretime", time)
            if (!faFlightId.isNullOrEmpty()) {
                queries.put("faFlightID", faFlightId)
            }
            val response = RequestUtils.execute { api().getFlightInfo(queries) }
            hideLoading()
            if (response == null) {
                showGenericError()
            } else {
                emit(response)
            }
        }
    }

    fun getActiveOrderStatuses(): List<OrderStatus>? {
        return api().getActiveOrderStatuses()
    }

    fun isWaiting(): Boolean {
        return api().isWaiting()
    }

    /**
     * Requests a chauffeur ETA for the booking; bookId and pickup must be non-null. duration is
     * the seconds since createdTime. destination is the given location, else the last tracked
     * location, else an empty array. Car-hailing books also send services, vehicle type, pickup
     * zip code, pickup geo, city and rate fields.
     */
    fun callStreetSharingRoute(book: Book, location: Location?) {
        val bookId = book.bookId!!
        val pickup = book.pickup!!
        val queries = HashMap<String, Any?>()
        val services = book.services?.let { Service.toRequestList(it) }
        val trackingInfo = api().getTrackingInfo(bookId)
        val createdTime = DateUtils.parse(book.createdTime ?: "")
        // Example: a createdTime 90,000 ms before now gives 90.
        val duration = (System.currentTimeMillis() - createdTime.time) / 1000
        queries["bookId"] = bookId
        queries["duration"] = duration
        queries["destination"] = if (location != null) {
            doubleArrayOf(location.longitude, location.latitude)
        } else {
            trackingInfo.locations?.lastOrNull()?.let {
                doubleArrayOf(it.longitude, it.latitude)
            } ?: DoubleArray(0)
        }
        queries["distance"] = trackingInfo.distance
        if (book.isCarHailing()) {
            queries["services"] = services
            queries["vehicleTypeId"] = book.vehicleType
            queries["zipCodeFrom"] = pickup.zipCode
            queries["pickup"] = pickup.geo
            queries["bookType"] = book.bookType
            queries["typeRate"] = book.typeRate
            queries["city"] = pickup.city
        }
        // Uses a plain Dispatchers.Main scope without SupervisorJob. Success and failure both post
        // to bookDetails, with null on failure.
        RequestUtils.launch(CoroutineScope(Dispatchers.Main), { api().getChauffeurEta(book, queries) }, {
            bookDetails.value = Pair(bookId, it)
        }, onError = {
            bookDetails.value = Pair(bookId, null)
        })
    }

    fun getMenuPrice(menuData: DeliveryInfo.Menu, currencyISO: String): LiveData<MenuPriceResponse?> {
        return liveData {
            emit(RequestUtils.execute { api().getMenuPrice(menuData, currencyISO) })
        }
    }

    fun hasPendingOrders(): Boolean {
        return api().hasPendingOrders()
    }

    /**
     * Street-sharing ETA. Sends the current position and a currentWaypoint holding the tracked
     * distance, the time not yet spent in finished waypoints, and the last waypoint's order.
     * Matched passengers get their totalFare updated and the book is saved before etaResults
     * fires.
     */
    fun callStreetSharingETA(book: Book, location: Location?) {
        val bookId = book.bookId!!
        val queries = HashMap<String, Any?>()
        queries["bookId"] = bookId
        queries["jobType"] = "streetSharing"
        val trackingInfo = api().getTrackingInfo(bookId)
        val createdTime = DateUtils.parse(book.createdTime ?: "")
        val duration = (System.currentTimeMillis() - createdTime.time) / 1000
        var waypointDuration = 0.0
        // A missing waypoint duration counts as 0.0.
        book.streetSharing?.waypoints?.forEach { waypointDuration += it.duration ?: 0.0 }
        val currentWaypoint = HashMap<String, Any?>()
        queries["currentLocation"] = if (location != null) {
            doubleArrayOf(location.longitude, location.latitude)
        } else {
            trackingInfo.locations?.lastOrNull()?.let {
                doubleArrayOf(it.longitude, it.latitude)
            } ?: DoubleArray(0)
        }
        currentWaypoint["distance"] = trackingInfo.distance
        // Example: a book created 600 s ago with waypoint durations 120 and 200 gives 280.
        currentWaypoint["duration"] = duration - waypointDuration
        currentWaypoint["order"] = book.streetSharing?.waypoints?.lastOrNull()?.order
        // Both currentWaypoint and the full query map go through RequestUtils.toMap before
        // sending.
        queries["currentWaypoint"] = RequestUtils.toMap(currentWaypoint)
        RequestUtils.launch(CoroutineScope(Dispatchers.Main), {
            api().getStreetEta(RequestUtils.toMap(queries))
        }, { response ->
            if (response.response != null) {
                // Passengers are matched with indexOf, so a reply passenger must be equal by
                // equals to a stored one. Unmatched passengers are skipped.
                response.response?.passengers?.forEach { passenger ->
                    val index = book.streetSharing?.passengers?.indexOf(passenger)
                    if (index != null && index != -1) {
                        book.streetSharing?.passengers?.get(index)?.totalFare = passenger.totalFare
                    }
                }
                api().saveBook(book)
            }
            // Posts the reply even when response.response is null; only a request error posts
            // null.
            etaResults.value = Pair(bookId, response)
        }, onError = {
            etaResults.value = Pair(bookId, null)
        })
    }

    fun getCurrency(amount: String?, currencyISO: String): LiveData<String?> {
        return liveData {
            emit(api().getCurrency(amount, currencyISO))
        }
    }

    fun isTrackingEnabled(): Boolean {
        return api().isTrackingEnabled()
    }

    /**
     * Sends the status with bookId and the stored OTW distance. Loading is hidden inside the
     * request block, and the reply is otherwise ignored.
     */
    fun updateBookingStatus(bookId: String, status: Int) {
        val queries = JSONObject()
        queries.put("bookId", bookId)
        queries.put("otwDistance", api().getOtwTrackingInfo(bookId).distance)
        showLoading()
        RequestUtils.launch(CoroutineScope(Dispatchers.Main + SupervisorJob()), {
            val response = api().updateBookingStatus(status, queries)
            hideLoading()
            response
        }, { }, onError = { showGenericError() })
    }

    fun getMerchantSettings(): MerchantSettings? {
        return api().getMerchantSettings()
    }

    fun isAddressValid(): Boolean {
        return api().isAddressValid()
    }

    /**
     * Shared by updateDestination and changeDestinationSuspend. Posts the new destination with
     * bookId and fleetId; on returnCode 1 it saves the destination locally and passes it to scope,
     * and any other outcome passes null.
     */
    private suspend fun changeDestination(scope: suspend (SearchDetail?) -> Unit, detail: SearchDetail?, bookId: String?) {
        // A null bookId, or a book missing locally, returns before scope is called, so callers
        // receive no value at all.
        if (bookId == null) {
            return
        }
        val book = getBookById(bookId) ?: return
        val queries = JSONObject(Gson().toJson(detail))
        queries.put("bookId", bookId)
        queries.put("fleetId", book.fleetId)
        val response = RequestUtils.execute { api().changeDestination(queries) }
        hideLoading()
        if (response != null && response.returnCode == 1) {
            api().saveDestination(bookId, detail)
            scope(detail)
            return
        }
        scope(null)
    }

    fun getOrderCount(): Int {
        return api().getOrderCount()
    }

    fun isDriverSignedIn(): Boolean {
        return api().isDriverSignedIn()
    }

    /**
     * Emits the cancel-amount reply, null included, with loading shown around the request.
     */
    fun checkCancelAmount(book: Book): LiveData<CancelAmountResponse?> {
        return liveData {
            showLoading()
            val response = RequestUtils.execute { api().checkCancelAmount(book) }
            hideLoading()
            emit(response)
        }
    }

    fun getSupportPhone(): String? {
        return api().getSupportPhone()
    }

    fun isReadyForPickup(): Boolean {
        return api().isReadyForPickup()
    }

    /**
     * Reloads one booking from the server and lets handleStatusResult decide whether to keep,
     * update or remove it. Many failed actions in this model fall back to this call. Request
     * errors go to handleError rather than showGenericError.
     */
    fun checkStatus(bookId: String, reload: Boolean = false) {
        val queries = HashMap<String, Any>()
        queries["bookId"] = bookId
        showLoading()
        RequestUtils.launch(CoroutineScope(Dispatchers.Main + SupervisorJob()), { api().checkStatus(queries) }, {
            hideLoading()
            handleStatusResult(it, bookId, reload)
        }, onError = {
            handleError(it)
        })
    }

    fun getSignatureSetting(): SignatureConfig.Setting? {
        return api().getSignatureSetting()
    }

    fun isReadyToComplete(bookId: String?): Boolean {
        return api().isReadyToComplete(bookId)
    }

    fun getPaymentSetting(): FleetSettings.Payment? {
        return api().getPaymentSetting()
    }

    fun hasSignature(): Boolean {
        return api().hasSignature()
    }

    /**
     * Only returnCode 200 with a book counts. Statuses 7 to 10 remove the book and post a string
     * message. Any other status keeps the book only if it still belongs to this driver. Every
     * other reply removes the book and posts -2.
     */
    private fun handleStatusResult(result: BookStatusResponse, bookId: String, reload: Boolean) {
        val book = result.response
        if (result.returnCode == 200 && book != null) {
            when (book.status) {
                7 -> {
                    api().removeBook(bookId)
                    messages.value = context.getString(R.string.book_completed_by_cc)
                }
                8 -> {
                    api().removeBook(bookId)
                    messages.value = context.getString(R.string.book_canceled_by_incident)
                }
                9 -> {
                    api().removeBook(bookId)
                    messages.value = context.getString(R.string.book_no_show_by_cc, result.returnCode.toString())
                }
                10 -> {
                    api().removeBook(bookId)
                    // pickup must be non-null for status 10.
                    val address = AddressFormatter.format(book.pickup!!)
                    messages.value = context.getString(R.string.book_canceled_by_operator, bookId, address)
                }
                else -> {
                    // A book now assigned to another driver user id is removed and -2 is posted.
                    if (book.driverUserId != api().getDriverUserId()) {
                        api().removeBook(bookId)
                        messages.value = -2
                        return
                    }
                    api().saveBook(book)
                    // Example: checkStatus(id) posts (id, -1), while checkStatus(id, reload =
                    // true) posts (id, -2).
                    val flag = if (!reload) -1 else -2
                    bookStatus.value = Pair(bookId, flag)
                }
            }
            return
        }
        api().removeBook(bookId)
        messages.value = -2
    }

    fun getTypeInfo(type: String): TypeInfo? {
        return api().getTypeInfo(type)
    }

    fun isSignatureEnabled(): Boolean {
        return api().getSignatureSetting()?.enable == true
    }

    /**
     * Collects goods as the "buyer" client, which leaves OTWdistance out of the body.
     */
    fun collectBookGoods(book: Book, location: Location, recipient: DeliveryInfo.Merchant?) {
        collectGoods(book, location, recipient, "buyer")
    }

    /**
     * Emits a one-item list with the stored phone, or an empty list when that phone is null or
     * empty.
     */
    fun getPhone(): LiveData<ArrayList<String>> {
        return liveData {
            val phones = ArrayList<String>()
            val phone = api().getPhone()
            if (!phone.isNullOrEmpty()) {
                phones.add(phone)
            }
            emit(phones)
        }
    }

    fun isDetailsStatus(): Boolean {
        return api().isDetailsStatus()
    }

    /**
     * Posts a goods collection for one recipient with geo and any photos. On code 1 the recipient
     * is marked collected and deliveryOrder fires; other codes, or a timeout, reload the book.
     */
    fun collectGoods(book: Book, location: Location, recipient: DeliveryInfo.Merchant?, client: String) {
        val bookId = book.bookId!!
        val queries = JSONObject()
        val geo = JSONArray()
        val order = recipient?.order
        queries.put("bookId", bookId)
        queries.put("order", order)
        queries.put("client", client)
        // Every client other than "buyer" also sends the stored OTW distance.
        if (client != "buyer") {
            queries.put("OTWdistance", api().getOtwTrackingInfo(bookId).distance)
        }
        geo.put(location.longitude)
        geo.put(location.latitude)
        queries.put("geo", geo)
        if (!book.goodPhotos.isNullOrEmpty()) {
            val photos = JSONArray()
            book.goodPhotos?.forEach { photos.put(it) }
            queries.put("photos", photos)
        }
        updateDriverLocation(bookId, location)
        RequestUtils.launch(CoroutineScope(Dispatchers.Main + SupervisorJob()), { api().collectGoods(queries) }, { response ->
            if (response.code == 1) {
                book.deliveryInfo?.updateStatus(recipient, "collected")
                api().saveDeliveryInfo(bookId, book.deliveryInfo)
                deliveryOrder.value = Pair(bookId, recipient?.order)
            } else {
                checkStatus(bookId)
            }
        }, onError = { throwable ->
            if (throwable is TimeoutException) {
                checkStatus(bookId)
            } else {
                showGenericError()
            }
        })
    }

    /**
     * Returns the stored receipt when api() has one. Otherwise it fetches the receipt and saves it
     * on 200; any other code removes the book and emits null.
     */
    fun getReceipt(bookId: String): LiveData<Ticket?> {
        return liveData {
            val receipt = getReceiptById(bookId)
            if (receipt != null) {
                emit(receipt)
                return@liveData
            }
            val queries = JSONObject()
            queries.put("bookId", bookId)
            showLoading()
            val response = RequestUtils.execute { api().getReceipt(queries) }
            // A null reply shows the generic error and emits null.
            if (response == null) {
                showGenericError()
                emit(null)
                return@liveData
            }
            hideLoading()
            if (response.returnCode == 200) {
                val ticket = response.response!!
                api().saveReceipt(ticket)
                emit(ticket)
            } else {
                api().removeBook(bookId)
                emit(null)
            }
        }
    }

    fun isDeliveryDone(): Boolean {
        return api().isDeliveryDone()
    }

    /**
     * Posts the completion body; the reply is ignored and only errors show a message.
     */
    fun complete(queries: JSONObject) {
        showLoading()
        RequestUtils.launch(CoroutineScope(Dispatchers.Main + SupervisorJob()), { api().complete(queries) }, onError = {
            showGenericError()
        })
    }

    /**
     * Reads only the in-memory map, not api(); returns null until storeReceipt or showReceipt has
     * run for that bookId.
     */
    fun getReceiptLocal(bookId: String): Ticket? {
        return receipts[bookId]
    }

    /**
     * Asks the server to start the no-show countdown. Event 3 fires only when the reply is 1 and
     * the countdown was stored locally. Loading is hidden on both success and error.
     */
    fun noShowCountDown(bookId: String, tripId: String?, location: Location) {
        val queries = JSONObject()
        queries.put("bookId", bookId)
        queries.put("tripId", tripId)
        val geo = JSONArray()
        geo.put(location.longitude)
        geo.put(location.latitude)
        queries.put("geo", geo)
        showLoading()
        RequestUtils.launch(CoroutineScope(Dispatchers.Main + SupervisorJob()), { api().noShowCountdown(queries) }, { response ->
            hideLoading()
            // Unlike callArrived, this call passes true for both flags.
            if (response.returnCode == 1 && api().setNoShowCountdown(bookId, true, response.durationCountdownNoshow, true)) {
                bookStatus.value = Pair(bookId, 3)
            }
        }, onError = {
            hideLoading()
        })
    }

    /**
     * Adds the tracked distance and path to the completion body and calls api() directly. Code 1
     * emits (bookId, order): with status delivering the recipient is marked completed, otherwise
     * the whole book is removed. Other codes emit the response itself as the second value.
     */
    fun completeDelivery(book: Book, queries: JSONObject, recipient: DeliveryInfo.Merchant?): LiveData<Pair<String, Serializable?>> {
        return liveData {
            showLoading()
            try {
                val bookId = book.bookId!!
                val trackingInfo = api().getTrackingInfo(bookId)
                queries.put("distanceTour", trackingInfo.distance)
                queries.put("tracking", toLocationJson(trackingInfo.locations))
                val response = api().completeDelivery(queries)
                hideLoading()
                if (response.code == 1) {
                    if (response.status == "delivering") {
                        book.deliveryInfo?.updateStatus(recipient, "completed")
                        api().saveDeliveryInfo(bookId, book.deliveryInfo)
                        emit(Pair(bookId, recipient?.order))
                    } else {
                        api().removeBook(bookId)
                        emit(Pair(bookId, recipient?.order))
                    }
                } else {
                    emit(Pair(bookId, response))
                }
            } catch (e: Throwable) {
                // A thrown exception shows the generic error and emits nothing.
                showGenericError()
            }
        }
    }

    fun getLocationInfo(latitude: Double, longitude: Double): LiveData<LocationInfoResponse?> {
        return liveData {
            emit(RequestUtils.execute { api().getLocationInfo(longitude, latitude) })
        }
    }

    /**
     * Writes a log entry of the tracked path for a book after calling api().setTracking. It
     * returns silently if the book is gone and swallows any exception.
     */
    private fun trackGps(startLocation: String?, endLocation: String?, gps: List<Location>?, distance: Double, bookId: String?) {
        try {
            // Runs before the book lookup, so it takes effect even when the book is missing.
            api().setTracking(bookId)
            val book = api().getBookById(bookId) ?: return
            val gpsData = StringBuilder()
            val ws = "GPS Tracking : " + SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(Date())
            if (gps != null && gps.isNotEmpty()) {
                // Each point appends, for example, "10.5,106.7| Age 1000| Accuracy 5.0| Provider
                // gps| Altitude 0.0; ".
                for (location in gps) {
                    gpsData.append(location.latitude)
                    gpsData.append(",")
                    gpsData.append(location.longitude)
                    gpsData.append("| Age ")
                    gpsData.append(location.time)
                    gpsData.append("| Accuracy ")
                    gpsData.append(location.accuracy)
                    gpsData.append("| Provider ")
                    gpsData.append(location.provider)
                    gpsData.append("| Altitude ")
                    gpsData.append(location.altitude)
                    gpsData.append("; ")
                }
            }
            val jsonObject = JSONObject()
            try {
                jsonObject.put("userId", api().getDriverUserId())
                jsonObject.put("bookId", book.bookId)
                jsonObject.put("distance", distance)
                jsonObject.put("reversion", 11014)
                // A null pickup throws NullPointerException here. The inner catch handles only
                // JSONException, so the outer catch absorbs it and no log is written.
                jsonObject.put("fromAddress", book.pickup!!.address)
                jsonObject.put("startLocation", startLocation)
                jsonObject.put("endLocation", endLocation)
                jsonObject.put("ws", ws)
                jsonObject.put("gps", gpsData)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            LogUtils.log("BookViewModel", "TrackingLog", jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Emits the saved destination on success or null on failure. Nothing is emitted when bookId is
     * null or unknown.
     */
    fun updateDestination(detail: SearchDetail?, bookId: String?): LiveData<SearchDetail?> {
        return liveData {
            changeDestination({ emit(it) }, detail, bookId)
        }
    }

    fun isVerifyRequired(): Boolean {
        return api().isVerifyRequired()
    }

    /**
     * Reports a no-show together with the stored OTW distance; geo is added only when a location
     * is given. The reply goes to onNoShowResult, and a timeout reloads the book.
     */
    fun onNoShow(bookId: String, tripId: String?, location: Location?) {
        val queries = JSONObject()
        queries.put("bookId", bookId)
        queries.put("tripId", tripId)
        val geo = JSONArray()
        if (location != null) {
            geo.put(location.longitude)
            geo.put(location.latitude)
            queries.put("geo", geo)
        }
        queries.put("otwDistance", api().getOtwTrackingInfo(bookId).distance)
        showLoading()
        RequestUtils.launch(CoroutineScope(Dispatchers.Main + SupervisorJob()), { api().noShow(queries) }, {
            onNoShowResult(bookId, tripId, it)
        }, onError = { throwable ->
            if (throwable is TimeoutException) {
                checkStatus(bookId)
            } else {
                showGenericError()
            }
        })
    }

    fun removeBook(bookId: String) {
        api().removeBook(bookId)
    }

    fun isSignatureRequired(): Boolean {
        return api().isSignatureRequired()
    }

    /**
     * Fire-and-forget report of a payment outcome: ids, error code, amounts, currency and the link
     * fields from payment. Keys whose value is null, such as every payment field when payment is
     * null, are left out because JSONObject.put removes them.
     */
    fun otherMethod(
        bookId: String?,
        psgId: String?,
        errorCode: Int,
        totalAmount: String?,
        preAuthAmount: String?,
        payment: PaymentResponse.Data? = null,
        totalAmountValue: Double? = null,
        currencyISO: String? = null
    ) {
        val queries = JSONObject()
        queries.put("bookId", bookId)
        queries.put("psgId", psgId)
        queries.put("errorCode", errorCode)
        queries.put("totalAmount", totalAmount)
        queries.put("preAuthAmount", preAuthAmount)
        queries.put("totalAmountValue", totalAmountValue)
        queries.put("currencyISO", currencyISO)
        queries.put("clientSecret", payment?.clientSecret)
        queries.put("url", payment?.url)
        queries.put("type", payment?.type)
        queries.put("isDeeplink", payment?.isDeeplink)
        // The nested object with amount, mid, txnToken and orderID is added only when orderID is
        // non-empty.
        if (!payment?.orderID.isNullOrEmpty()) {
            val payTm = JSONObject()
            payTm.put("amount", payment?.amount)
            payTm.put("mid", payment?.mid)
            payTm.put("txnToken", payment?.txnToken)
            payTm.put("orderID", payment?.orderID)
            queries.put("payTM", payTm)
        }
        RequestUtils.launch(CoroutineScope(Dispatchers.Main + SupervisorJob()), { api().otherMethod(queries) })
    }

    fun clearTrip(tripId: String) {
        api().clearTrip(tripId)
    }

    fun isPaymentRequired(): Boolean {
        return api().isPaymentRequired()
    }

    fun removeGroup(groupId: String) {
        api().removeGroup(groupId)
    }

    fun getDriverInfo(): DriverInfo? {
        return api().getDriverInfo()
    }

    /**
     * Final regular drop. Reverse-geocodes the position, or falls back to a bare geo detail, and
     * asks for a route from pickup through it. It then saves the position and destination and
     * calls callProcessDropOff with the route distance as distanceGG.
     */
    private fun processDrop(bookId: String, location: Location, book: Book) {
        showLoading()
        job = CoroutineScope(Dispatchers.Main + SupervisorJob()).launch {
            val result = getMapService(context).searchPlace("${location.latitude},${location.longitude}")
            val destination = (result as? SearchSuccess)?.searchDetail ?: SearchDetail().apply {
                geo = doubleArrayOf(location.longitude, location.latitude)
            }
            val extraDestination = book.extraDestination
            // With an extra destination, the end list holds both the drop point and the first
            // extra destination's coordinates, in that order.
            val destinations = if (extraDestination != null && extraDestination.isNotEmpty()) {
                arrayOf(destination.latLngString, extraDestination[0].latLngString)
            } else {
                arrayOf(destination.latLngString)
            }
            val pickup = book.pickup!!
            val routeResult = getMapService(context)
                .route(pickup.latLngString, destinations, true, api().getTravelMode())
            // Any route failure gives 0.0 as distanceGG.
            val distance = (routeResult as? ApiSuccess)?.distance ?: 0.0
            api().saveLocation(location, bookId)
            api().saveDestination(bookId, destination)
            callProcessDropOff(book, distance, location, destination)
        }
    }

    // Callback that discards its argument
    object IgnoreResult : (Any) -> Unit
    {
        override fun invoke(it: Any) {
        }
    }

    /**
     * These wrappers call repository() rather than api(); each invoke is a suspend call that must
     * run inside a coroutine.
     */
    inner class CheckCancelableRequest()
    {
        suspend fun invoke() = repository().checkCancelable()
    }

    inner class ReceiptRequest(private val queries: JSONObject)
    {
        suspend fun invoke() = repository().getReceipt(queries)
    }

    inner class CancelAmountRequest(private val book: Book)
    {
        suspend fun invoke() = repository().checkCancelAmount(book.bookId)
    }

    /**
     * pricingType 1 selects cancelBookForPricingType; any other value uses the plain cancelBook.
     */
    inner class CancelCoroutine(private val pricingType: Int, private val queries: JSONObject)
    {
        suspend fun invoke() = if (pricingType == 1) repository().cancelBookForPricingType(queries) else repository().cancelBook(queries)
    }

    /**
     * Looks up the SOS number for [lng, lat]. A non-null reply's number is stored through
     * repository() before the reply, null included, is emitted.
     */
    inner class GetSosNumberCoroutine(private val lng: Double, private val lat: Double)
    {
        suspend fun invoke(collector: FlowCollector<SosNumberResponse?>)
        {
            val body = JSONObject().apply {
                put("geo", JSONArray(ArrayList<Double>().apply {
                    add(lng)
                    add(lat)
                }))
            }
            val response = RequestUtils.safeCall { repository().getSosNumber(body) }
            response?.run { repository().setSosPhoneNumber(sosPhoneNumber) }
            collector.emit(response)
        }
    }

    inner class GetFleetInfoCoroutine(private val fleetId: String, private val vehicleType: String, private val corporateId: String?, private val pricingType: Int)
    {
        suspend fun invoke(collector: FlowCollector<FleetInfoResponse?>)
        {
            // A null corporateId is passed as an empty string.
            val query = RequestBuilder.buildFleetInfoQuery(fleetId, vehicleType, corporateId ?: String(), pricingType)
            val response = RequestUtils.safeCall(FleetInfoCall(this@BooksViewModel, query))
            // Emits the safeCall result even when it is null.
            collector.emit(response)
        }
    }

    /**
     * Emits null for a missing menuId; otherwise it emits the result of getCashHint, which can
     * itself be null.
     */
    inner class GetMenuItemsCoroutine(private val menuId: String?, private val currencyISO: String?)
    {
        suspend fun invoke(collector: FlowCollector<String?>)
        {
            if (menuId.isNullOrEmpty()) return collector.emit(null)
            val response = RequestUtils.safeCall { repository().getMenuItems(menuId, currencyISO) }
            // A failed call emits nothing, so the collector gets no value.
            if (response != null) collector.emit(getCashHint(response.data))
        }
    }

    /**
     * Prices the selected items in the given currency.
     */
    inner class GetMenuDetailCoroutine(private val currencyISO: String, private val menuData: DeliveryInfo.MenuData)
    {
        suspend fun invoke(collector: FlowCollector<MenuDetailResponse?>)
        {
            val body = hashMapOf<String, Any>(
                    "currency" to currencyISO,
                    "items" to menuData.selectedItems)

            val response = RequestUtils.safeCall { repository().getMenuDetail(body) }

            // A null reply shows the generic error but is still emitted.
            if (response == null) showGenericError()
            collector.emit(response)
        }
    }
}

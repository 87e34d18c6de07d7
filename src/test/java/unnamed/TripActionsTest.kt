/*
 * Drives BooksViewModel's delivery, shared-ride, chauffeur, route, SOS, settings and menu jobs
 * against a local backend that records every socket event and HTTP request. Each test then checks
 * what the view model posts, what the repository keeps and what was sent. Books are made with
 * held, which saves them first so the view model can find them. A test then calls the view model
 * or one of its request and flow classes and reads the outcome from a LiveData or from the
 * backend's record. Requests are taken from the backend in arrival order, so a check that skips
 * ahead consumes the requests before it.
 */
package unnamed

import android.location.Location
import com.google.gson.Gson
import java.io.File
import java.util.Date
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Delivery, shared rides, chauffeur stops, routes and the other BooksViewModel jobs, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class TripActionsTest {
    /**
     * JUnit creates a new instance for each test, so each test starts from its own TestApp and
     * view model.
     */
    private val t = TestApp()
    private val vm = t.component.booksViewModel().apply { attachContext(t.app) }
    private val repo = t.component.repository()
    /**
     * Latitude 10.5, longitude 106.7; the backend's replies and the app's requests carry points as
     * [lng, lat], hence the "[106.7,10.5]" checks.
     */
    private val here = at(10.5, 106.7)

    /**
     * The data source must point at the backend before any call. The fleet settings name
     * "driving", one of the travel modes the backend's /route accepts; any other mode gets a 400
     * with code 1.
     */
    init {
        (t.component.dataSource() as RemoteDataSource).connect(t.backend.url())
        t.prefs.edit().putString(PreferencesTokenStorage.FLEET_INFO, """{"settings":{"navigation":{"travelMode":"driving"}}}""").commit()
    }

    @After
    fun stop() = t.stop()

    private fun at(lat: Double, lng: Double) = Location("gps").apply { latitude = lat; longitude = lng; time = 1 }

    /**
     * Saves the book before returning it, so every view model call that looks the id up in the
     * repository finds it.
     */
    private fun held(id: String, setup: Book.() -> Unit = {}) = Book(id).apply(setup).also { repo.saveBook(it) }

    /**
     * Runs a flow step on the main thread with a collector that keeps only the last value emitted;
     * the result is null when nothing was emitted.
     */
    private fun <T> collect(block: suspend (FlowCollector<T>) -> Unit): T? {
        var value: T? = null
        t.onMain { block(FlowCollector { value = it }) }
        return value
    }

    /**
     * Consumes earlier requests until it reaches one whose path starts with the prefix. Each take
     * waits up to 10 s, and the null assertion fails the test when nothing arrives.
     */
    private fun request(path: String): RecordedRequest {
        t.await { true }
        return generateSequence { t.backend.takeRequest() }.first { it.path?.startsWith(path) == true }
    }

    @Test
    fun deliveryStopsAreMarkedAndTheirPhotosAndSignatureKept() {
        // One merchant stop that is also the last recipient, with a destination 0.1 degree of
        // latitude north of here.
        val stop = DeliveryInfo.Merchant("Shop", 1)
        val delivery = held("d1") {
            status = 4
            deliveryInfo = DeliveryInfo(recipients = listOf(stop), isLastRecipient = true)
            destination = SearchDetail().apply { geo = doubleArrayOf(106.7, 10.6) }
        }
        vm.deliver(delivery, here, stop)
        assertEquals("d1" to 1, t.next(vm.deliveryOrder))
        assertEquals("delivered", repo.getBookById("d1")!!.deliveryInfo!!.recipients!![0].status)
        // Given a role, collectGoods sends the distance driven on the way, while collectBookGoods
        // sends the same event without it.
        vm.collectGoods(delivery, here, stop, "driver")
        assertTrue(t.sent("delivery_collect").has("OTWdistance"))
        vm.collectBookGoods(delivery, here, stop)
        assertFalse(t.sent("delivery_collect").has("OTWdistance"))
        t.next(vm.deliveryOrder)
        assertEquals("collected", stop.status)

        // The role decides the stored status: "driver" gives 14 and resets the stop to booked,
        // "buyer" gives 15.
        BookedResponseHandler(vm, delivery, "d1", "driver", stop)(ActionResponse(1))
        assertEquals(14, repo.getBookById("d1")!!.status)
        assertEquals("booked", stop.status)
        BookedResponseHandler(vm, delivery, "d1", "buyer", stop)(ActionResponse(1))
        assertEquals(15, repo.getBookById("d1")!!.status)
        // The driver is saved at latitude 10.5 and the destination lies at 10.6, so completion
        // routes 0.1 degree of latitude. The backend's haversine at a 6,371 km radius makes that
        // about 11,120 m.
        repo.saveLocation(here, "d1")
        CompleteDeliveryHandler(vm, delivery, "d1", stop)(ActionResponse(1))
        assertEquals("delivered", stop.status)
        assertEquals(11_120.0, t.next(vm.routeResults).second.distance, 50.0)
        // A reply code of 0 is not a success, so the handler posts -2 to messages.
        BookedResponseHandler(vm, delivery, "d1", "driver", stop)(ActionResponse(0))
        assertEquals(-2, t.next(vm.messages))

        val photo = File(t.app.cacheDir, "photo.png").apply { writeBytes(byteArrayOf(1, 2)) }
        held("d2")
        // Only tokens, contacts and uploads advance the backend's counter, and none has run yet,
        // so this upload is number 1. The backend answers "/uploads/1" as a path and the thumbnail
        // as a full URL; both come back as full URLs and are stored as the book's photos.
        val (order, urls) = collect<Pair<Int?, List<String>>> { UploadFileFlow(vm, "d2", photo, stop, 1235)(it) }!!
        assertEquals(1, order)
        assertEquals(listOf(t.backend.url("/uploads/1"), t.backend.url("/thumbs/1")), urls)
        assertEquals(urls, repo.getBookById("d2")!!.goodPhotos)
        // The multipart body carries the file under the "files" field name, together with the book
        // id.
        assertTrue(request("/api/v3/delivery/upload").body.readUtf8().let { "name=\"files\"" in it && "d2" in it })
        // A second upload takes counter value 2.
        assertEquals(2 to listOf(t.backend.url("/uploads/2"), t.backend.url("/thumbs/2")), t.result(vm.uploadPhoto(photo, "d2", 2, null)))

        // Both the view model call and the request class send addSignature with the given string
        // in its signature field.
        assertNotNull(t.result(vm.addSignature("AAAA", "d2")))
        assertEquals("AAAA", t.sent("addSignature")["signature"].asString)
        t.onMain { AddSignatureRequest(vm, SignatureRequest.build("BBBB", "d2"))() }
        assertEquals("BBBB", t.sent("addSignature")["signature"].asString)

        // A book with empty delivery info is removed from the repository once completion succeeds.
        val done = held("d3") { deliveryInfo = DeliveryInfo() }
        assertEquals("d3" to 1, t.result(vm.completeDelivery(done, JSONObject(), stop)))
        assertNull(repo.getBookById("d3"))
    }

    @Test
    fun aSharedRideAddsAndDropsPassengersAndPricesThem() {
        // A car-hailing ride in progress, created now; passing no passenger to the flow adds one.
        val ride = held("s1") { status = 4; createdTime = DateUtils.format(Date()); isCarHailing = true; pickup = SearchDetail() }
        // The add sends one empty passenger object, and the backend names each added passenger p
        // plus the list size, so this one is p1.
        val reply = collect<PassengerUpdateResponse?> { AddOrRemovePassengerFlow(ride, vm, here, null).invoke(it) }!!
        assertEquals("[{}]", t.sent("streetSharing")["pickupPassengers"].toString())
        assertEquals(1, reply.returnCode)
        assertEquals("p1", ride.streetSharing!!.passengers!![0].passengerId)
        // loading is cleared once the flow ends.
        assertFalse(vm.loading.value!!)

        // The two saved points are 0.01 degree of latitude apart, a leg of about 1.1 km. The
        // backend prices each passenger at 2 plus 1 a km, hence 3.1 within 0.01.
        repo.saveLocation(at(10.5, 106.7), "s1")
        repo.saveLocation(at(10.51, 106.7), "s1")
        vm.callStreetSharingETA(ride, null)
        assertNotNull(t.next(vm.etaResults).second)
        assertEquals(3.1, ride.streetSharing!!.passengers!![0].totalFare!!, 0.01)
        vm.callStreetSharingRoute(ride, here)
        assertNotNull(t.next(vm.bookDetails).second)
        // The fare estimate names here, in [lng, lat] order, as its destination.
        assertEquals("[106.7,10.5]", t.body(request("/api/v3/payment/estimate_fare_meter"))["destination"].toString())

        // Dropping p1 empties the backend's list, and its reply carries a ticket, so the ride
        // moves to 5 and a receipt is stored.
        collect<PassengerUpdateResponse?> { AddOrRemovePassengerFlow(ride, vm, here, ride.streetSharing!!.passengers!![0]).invoke(it) }
        assertEquals("p1", t.sent("streetSharing")["dropPassengers"].asJsonArray[0].asJsonObject["passengerId"].asString)
        assertEquals(5, ride.status)
        assertNotNull(repo.getReceiptById("s1"))
        // The ride is empty again, so the next added passenger is again p1; dropping it leaves an
        // empty list.
        val joined = t.result(vm.updateStreetSharingPassenger(ride, here, null))!!.streetSharing!!.passengers!!
        assertEquals(listOf("p1"), joined.map { it.passengerId })
        assertTrue(t.result(vm.updateStreetSharingPassenger(ride, here, joined[0]))!!.streetSharing!!.passengers!!.isEmpty())

        // StreetEtaFlow writes the job type into the given map and picks the endpoint from
        // isCarHailing. The same map is reused, so the second call overwrites jobType.
        val queries = hashMapOf<String, Any>("bookId" to "s1")
        t.onMain { StreetEtaFlow(ride, queries, vm).invoke() }
        assertEquals("carHailing", queries["jobType"])
        assertEquals("carHailing", t.body(request("/api/v3/payment/estimate_fare_meter"))["jobType"].asString)
        ride.isCarHailing = false
        t.onMain { StreetEtaFlow(ride, queries, vm).invoke() }
        assertEquals("rideHailing", t.body(request("/api/v3/eta/eta_fare_street_hailing"))["jobType"].asString)
    }

    @Test
    fun chauffeurStopsArriveAndPickUpAndTheLastDropCarriesTheTrip() {
        val first = StreetSharing(1)
        val stops = mutableListOf(StreetSharing(2), StreetSharing(3))
        val ride = held("c1") { status = 2; puPoints = mutableListOf(first); doPoints = stops; pickup = SearchDetail() }
        // Arrival posts 3 to bookStatus while the ride itself is stored at 17. The 300 is the
        // no-show countdown the backend attaches to arrival replies.
        vm.callChauffeurArrived(ride, here, first)
        assertEquals("c1" to 3, t.next(vm.bookStatus))
        assertEquals(17, ride.status)
        assertEquals(300, ride.countdownDuration)
        assertEquals("arrived", first.status)

        // A point 0.01 degree south is saved so that the pickup has a distance on the way to send.
        repo.saveLocation(at(10.49, 106.7), "c1")
        vm.callChauffeurPickUp(ride, here, first)
        assertEquals("c1" to 4, t.next(vm.bookStatus))
        assertTrue(t.sent("pickup").has("OTWdistance"))
        assertEquals("engaged", first.status)

        // The first of two drop points posts 5 yet leaves the ride at 4 and sends no tracking;
        // only the last drop finishes the ride.
        vm.callChauffeurDropOff(ride, at(10.55, 106.7), stops[0])
        assertEquals("c1" to 5, t.next(vm.bookStatus))
        assertFalse(t.sent("drop").has("tracking"))
        assertEquals("droppedOff", ride.doPoints!![0].status)
        assertEquals(4, ride.status)

        vm.callChauffeurDropOff(ride, at(10.6, 106.7), stops[1])
        assertEquals("c1" to 5, t.next(vm.bookStatus))
        // The address comes from the backend's geocode, which prints the point to five decimals.
        assertEquals("Near 10.60000, 106.70000", t.sent("drop")["address"].asString)
        assertEquals(5, ride.status)
        // The drop reply carries a ticket, and that ticket is stored as the receipt.
        assertNotNull(repo.getReceiptById("c1"))

        // A ride with a single drop point, a pickup at here and a destination 0.1 degree north.
        val direct = held("c2") {
            status = 4
            doPoints = mutableListOf(StreetSharing(1))
            pickup = SearchDetail().apply { geo = doubleArrayOf(106.7, 10.5) }
            destination = SearchDetail().apply { geo = doubleArrayOf(106.7, 10.6) }
        }
        t.onMain { CallDirectionChauffeur(vm, direct, here, direct.doPoints!![0])() }
        t.next(vm.bookStatus)
        // From the pickup through the driver, the destination and the pickup again.
        assertEquals(22_240.0, t.sent("drop")["distanceGG"].asDouble, 50.0)
    }

    @Test
    fun routesGoToTheirEventsAndAnInvalidRouteResetsTheMapClient() {
        val end = arrayOf("10.6,106.7")
        // The last displayRoute argument picks where the result goes: 0 posts to routeResults, 1
        // to routeEvents.
        vm.displayRoute(t.app, "r1", "10.5,106.7", end, "driving", 0)
        assertEquals(11_120.0, t.next(vm.routeResults).second.distance, 50.0)
        vm.displayRoute(t.app, "r1", "10.5,106.7", end, "driving", 1)
        assertEquals("r1", t.next(vm.routeEvents).first)
        assertNotNull(t.result(vm.displayRoute2(t.app, "10.5,106.7", end, "driving")))
        val client = vm.getMapService(t.app)
        // "teleport" is not a travel mode the backend's /route knows, so it answers 400 with code
        // 1. The result is null and the view model builds a new map client.
        assertNull(t.result(vm.displayRoute2(t.app, "10.5,106.7", end, "teleport")))
        assertNotSame(client, vm.getMapService(t.app))

        // With 1, ResponseHandler passes a route reply on to routeEvents under its id; with 0 and
        // an error, it replaces the map client.
        ResponseHandler(1, vm, "r2")(t.onMain { RouteRequest(vm, t.app, "10.5,106.7", end, "driving")() })
        assertEquals("r2", t.next(vm.routeEvents).first)
        val again = vm.getMapService(t.app)
        ResponseHandler(0, vm, "r2")(ApiError(1))
        assertNotSame(again, vm.getMapService(t.app))

        held("r3")
        val destination = SearchDetail().apply { address = "2 Side St" }
        // Confirming a destination emits it and stores it on book r3.
        assertEquals("2 Side St", collect<SearchDetail> { ConfirmChangeDestination(vm, destination, "r3")(it) }!!.address)
        assertEquals("2 Side St", repo.getBookById("r3")!!.destination!!.address)
        assertEquals("2 Side St", t.result(vm.updateDestination(destination, "r3"))!!.address)
    }

    @Test
    fun sosContactsSettingsAndInfo() {
        // callSOSToCC takes latitude first, while GetSosNumberCoroutine takes longitude first; the
        // backend's SOS number is "112".
        vm.callSOSToCC(10.5, 106.7, "b1")
        assertEquals("[106.7,10.5]", t.sent("sos")["geo"].toString())
        assertEquals("112", collect<SosNumberResponse?> { vm.GetSosNumberCoroutine(106.7, 10.5).invoke(it) }!!.sosPhoneNumber)
        assertEquals(listOf("112"), t.result(vm.getPhone()))
        // Contacts are added on the main thread and then read back through the view model.
        t.onMain { repo.addContact(EmergencyContact(null, "Ann", PhoneModel("US", "1", "+11", "+1"), true)) }
        assertEquals("Ann", t.result(vm.getContacts())!!.single().name)
        vm.sendSms("b1")
        assertEquals("b1", t.body(request("/api/v3/emergency/send_sms"))["bookId"].asString)

        // The status code follows the last call that succeeded: going off gives 2 and going on
        // gives 1, and the failed call at the end leaves 1.
        t.result(vm.updateDriverSettingStatus(false, 30))
        assertEquals(2, vm.getStatusCode())
        t.result(vm.updateDriverSettingStatus(true, 0))
        assertEquals(1, vm.getStatusCode())

        // The backend takes the trip id from the last path segment of the finished-trips URL.
        assertEquals("t9", t.result(vm.getBookingFinished("t9"))!!.tripId)
        assertNotNull(t.result(vm.callSocketFlightInfo("VN123", 1L, null)))
        assertEquals("VN123", t.sent("getFlightInfo")["ident"].asString)
        assertNotNull(t.onMain { FlightInfoRequest(vm, JSONObject().put("ident", "VN1"))() })
        // A non-empty fleet id makes the backend answer 200.
        assertNotNull(t.result(vm.getFleetVehicles("f1", "Sedan", null, 1)))
        assertNotNull(collect<FleetInfoResponse?> { vm.GetFleetInfoCoroutine("f1", "Sedan", null, 0).invoke(it) })
        assertNotNull(t.onMain { FleetInfoRequest(vm, JSONObject().put("fleetId", "f1"))() })
        // The amount is formatted with its currency's symbol and two decimals.
        assertEquals("$12.50", t.result(vm.getCurrency("12.5", "USD")))
        assertEquals("Near 10.50000, 106.70000", (t.result(vm.getLocationInfo(10.5, 106.7)) as SearchSuccess).searchDetail.address)

        // With no menu id, the collected value is null.
        assertNull(collect<String?> { vm.GetMenuItemsCoroutine(null, "USD").invoke(it) })
        // Login mode 1 with a token the backend never issued, so menu paths answer 401. The saved
        // session's user name and password make a password grant the backend accepts, which gives
        // a fresh token.
        t.prefs.edit().putInt(PreferencesTokenStorage.LOGIN_MODE, 1).putString(PreferencesTokenStorage.TOKEN, """{"access_token":"old"}""")
            .putString(PreferencesTokenStorage.SESSION, Gson().toJson(Session(userName = "d", password = "p"))).commit()
        // The stale token is refreshed and the call retried after 2 s, a delay that runs off the main looper.
        var hint: String? = null
        runBlocking { vm.GetMenuItemsCoroutine("m1", "USD").invoke(FlowCollector { hint = it }) }
        // The hint is the menu path with /cod appended, here /menu/m1/cod on this host.
        assertEquals(t.backend.url("/menu/m1/cod"), hint)
        assertNotNull(collect<MenuDetailResponse?> { vm.GetMenuDetailCoroutine("USD", DeliveryInfo.MenuData(listOf("i1"))).invoke(it) })
        assertNotNull(t.result(vm.getMenuPrice(DeliveryInfo.Menu(listOf("i1")), "USD")))

        // With the trip's status at 3, completing trip t1 clears the current trip and removes the
        // book that carries it.
        held("t1a") { tripId = "t1" }
        repo.setTripStatus("t1", 3)
        vm.completeTrip("t1")
        assertNull(vm.getCurrentTrip())
        assertNull(repo.getBookById("t1a"))

        // With the backend down, the call fails: the result is null and the code stays at the last
        // success, 1.
        t.backend.stop()
        assertNull(t.result(vm.updateDriverSettingStatus(false, 5)))
        assertEquals(1, vm.getStatusCode())
    }
}

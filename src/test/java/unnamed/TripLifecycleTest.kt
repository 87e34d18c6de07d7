/*
 * Walks single rides through BooksViewModel, the repository and RemoteDataSource against a local
 * backend that keeps each booking's status. On that backend, arrival moves a booking to 3, pickup
 * to 4 and drop to 5. Tests set the server's side with book() and the device's side with held,
 * then read what the view model posts, what it stored and what was sent. Status checks compare the
 * server's status and driver with the userId in the saved session.
 */
package unnamed

import android.location.Location
import android.os.Looper
import com.google.gson.JsonObject
import com.rideguidevip.driver.R
import java.time.Duration
import kotlinx.coroutines.flow.FlowCollector
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The ride lifecycle through BooksViewModel, the repository, RemoteDataSource and the stand-in. */
@RunWith(RobolectricTestRunner::class)
class TripLifecycleTest {
    private val t = TestApp()
    private val vm = t.component.booksViewModel().apply { attachContext(t.app) }
    private val repo = t.component.repository()

    /**
     * No fleet settings are stored here; only the drop-off test adds them, before it needs a
     * route.
     */
    init {
        (t.component.dataSource() as RemoteDataSource).connect(t.backend.url())
    }

    @After
    fun stop() = t.stop()

    private fun at(lat: Double, lng: Double) = Location("gps").apply { latitude = lat; longitude = lng; time = 1 }

    private fun held(id: String, setup: Book.() -> Unit = {}) = Book(id).apply(setup).also { repo.saveBook(it) }

    @Test
    fun arriveStartsTheNoShowCountdownAndAFoodBookWaitingForGoodsGoesTo15() {
        val ride = held("b1") { status = 2 }
        // Arriving sends arrive_booking with the point as [lng, lat]. The backend moves the
        // booking to 3 and replies with a 300 s no-show countdown, which is stored on the book.
        vm.callArrived(ride, at(10.5, 106.7), null, "driver")
        assertEquals("b1" to 3, t.next(vm.bookStatus))
        assertEquals("[106.7,10.5]", t.sent("arrive_booking")["geo"].toString())
        // The socket upgrade is the first request the backend records, followed by
        // /api/location/f1.
        assertEquals("websocket", t.backend.takeRequest().getHeader("Upgrade"))
        assertEquals("/api/location/f1", t.backend.takeRequest().path)
        assertEquals(300, repo.getBookById("b1")!!.countdownDuration)

        // A food book waiting at 18 goes to 15 rather than 3.
        vm.callArrived(held("b2") { jobType = "food"; status = 18 }, at(10.5, 106.7), null, "driver")
        assertEquals("b2" to 15, t.next(vm.bookStatus))
        assertEquals(15, repo.getBookById("b2")!!.status)
    }

    @Test
    fun noShowIsTakenOnlyAfterArrivingAndTheCountdownIsKept() {
        held("b1") { status = 2 }
        vm.noShowCountDown("b1", null, at(10.5, 106.7))
        assertEquals("b1" to 3, t.next(vm.bookStatus))

        // noShowCountDown, unlike arrive_booking, moves no booking on the server, so b1 is unknown
        // there and a noShow could only be answered 2. The call ends on the no-show error.
        vm.onNoShow("b1", null, null)
        assertEquals(R.string.error_no_show_message, t.next(vm.errorMessageRes))
        t.backend.book("b1", 3)
        // Once the server holds b1 at 3, noShow is answered 1: the book posts 9 and leaves the
        // repository.
        vm.onNoShow("b1", null, at(10.5, 106.7))
        assertEquals("b1" to 9, t.next(vm.bookStatus))
        assertNull(repo.getBookById("b1"))
    }

    @Test
    fun pickupSendsTheDistanceDrivenOnTheWayAndEngagesTheBook() {
        val ride = held("b1") { status = 3 }
        // The two saved points are 0.01 degree of latitude apart, about 1.1 km, which is the
        // distance the pickup sends; the check allows 10 m either way.
        repo.saveLocation(at(10.5, 106.7), "b1")
        repo.saveLocation(at(10.51, 106.7), "b1")
        vm.callPickup(ride, at(10.51, 106.7))
        assertEquals("b1" to 4, t.next(vm.bookStatus))
        assertEquals(1105.0, t.sent("pickup")["OTWdistance"].asDouble, 10.0)
        assertEquals(4, repo.getBookById("b1")!!.status)
        assertNotNull(repo.getBookById("b1")!!.createdTime)
    }

    @Test
    fun aPickupWithNoReplyReChecksTheStatus() {
        t.prefs.edit().putString(PreferencesTokenStorage.SESSION, """{"userId":"d1"}""").commit()
        t.backend.book("b1", 4, "d1")
        // The backend leaves the next pickup unanswered. After 31 s of main-looper time the view
        // model rechecks the status, and a booking the server holds at 4 for this driver posts -1,
        // as in the status sync test.
        t.backend.unanswered.add("pickup")
        vm.callPickup(held("b1") { status = 3 }, at(10.5, 106.7))
        t.sent("pickup")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        assertEquals("b1" to -1, t.next(vm.bookStatus))
    }

    @Test
    fun dropOffNeedsALocationDropsExtraStopsFirstThenSendsTheTrackedTrip() {
        t.prefs.edit().putString(PreferencesTokenStorage.FLEET_INFO, """{"settings":{"navigation":{"travelMode":"driving"}}}""").commit()
        // Without a location, drop-off stops early with -1 in messages.
        vm.callDropOff("b1", null)
        assertEquals(-1, t.next(vm.messages))

        val pickup = SearchDetail().apply { geo = doubleArrayOf(106.7, 10.5) }
        val extra = SearchDetail().apply { geo = doubleArrayOf(106.7, 10.55) }
        held("b1") { status = 4; this.pickup = pickup; extraDestination = listOf(extra) }
        t.backend.book("b1", 4)
        // The first drop lands on the undropped extra stop at 10.55, so that stop is marked
        // dropped and the book stays at 4.
        vm.callDropOff("b1", at(10.55, 106.7))
        assertEquals("b1" to 4, t.next(vm.bookStatus))
        assertTrue(repo.getBookById("b1")!!.extraDestination!![0].isDropped!!)

        // The last drop geocodes its point and sends the tracked trip.
        vm.callDropOff("b1", at(10.6, 106.7))
        assertEquals("b1" to 5, t.next(vm.bookStatus))
        val drop = t.sent("drop")
        assertEquals("Near 10.60000, 106.70000", drop["address"].asString)
        // 16,680 m is 0.15 degree of latitude by the backend's haversine, at about 11,120 m per
        // 0.1 degree.
        assertEquals(16_680.0, drop["distanceGG"].asDouble, 50.0)
        assertEquals(2, drop["tracking"].asJsonArray.size())
        val book = repo.getBookById("b1")!!
        assertEquals(5, book.status)
        assertNotNull(book.droppedOffTime)
        // The drop reply carries a ticket for the book, which is stored as its receipt.
        assertNotNull(repo.getReceiptById("b1"))
    }

    @Test
    fun statusSyncFollowsWhatTheServerHolds() {
        t.prefs.edit().putString(PreferencesTokenStorage.SESSION, """{"userId":"d1"}""").commit()
        // Saves a book, asks for its status and waits for either LiveData, then clears both so the
        // next check starts empty; messages wins when both are set.
        fun check(id: String, reload: Boolean = false): Any? {
            held(id)
            vm.checkStatus(id, reload)
            t.await { vm.messages.value != null || vm.bookStatus.value != null }
            return (vm.messages.value ?: vm.bookStatus.value).also { vm.messages.value = null; vm.bookStatus.value = null }
        }
        // Server status 7 ends with the book_completed_by_cc message and the book removed. Status
        // 10 ends with the operator-cancel message naming the id and the pickup address the server
        // holds.
        t.backend.book("c7", 7, "d1")
        assertEquals(t.app.getString(R.string.book_completed_by_cc), check("c7"))
        assertNull(repo.getBookById("c7"))
        t.backend.book("c10", 10, "d1")
        t.backend.bookings["c10"]!!.add("pickup", JsonObject().apply { addProperty("address", "1 Main St") })
        assertEquals(t.app.getString(R.string.book_canceled_by_operator, "c10", "1 Main St"), check("c10"))
        // A booking held for another driver and one the server does not know (get_info answers
        // 404) both post -2; the unknown one is also removed.
        t.backend.book("other", 4, "d2")
        assertEquals(-2, check("other"))
        assertEquals(-2, check("unknown"))
        assertNull(repo.getBookById("unknown"))
        // The signed-in driver's own booking posts -1, or -2 with reload, which also stores the
        // server's status 4.
        t.backend.book("mine", 4, "d1")
        assertEquals("mine" to -1, check("mine"))
        assertEquals("mine" to -2, check("mine", true))
        assertEquals(4, repo.getBookById("mine")!!.status)
    }

    @Test
    fun cancelReceiptAndRating() {
        val ride = held("b1")
        assertNotNull(vm.callCheckCancelable().let { t.result(it) })
        assertNotNull(vm.checkCancelAmount(ride).let { t.result(it) })
        // Only these two cancels appear among the socket events, so the checks before them sent
        // none; 1 sends driver_cancel and 0 sends cancel.
        t.onMain {
            vm.CancelCoroutine(1, JSONObject().put("bookId", "b1")).invoke()
            vm.CancelCoroutine(0, JSONObject().put("bookId", "b1")).invoke()
        }
        assertEquals(listOf("driver_cancel", "cancel"), t.backend.socketEvents)

        // A receipt already stored is returned as is. Otherwise ticketDetail is asked, which
        // answers only for a booking at 5, and a missing receipt also removes the book.
        repo.saveReceipt(Ticket("kept"))
        assertEquals("kept", vm.getReceipt("kept").let { t.result(it) }!!.bookId)
        t.backend.book("b1", 5)
        assertEquals("b1", vm.getReceipt("b1").let { t.result(it) }!!.bookId)
        assertNotNull(repo.getReceiptById("b1"))
        held("gone")
        assertNull(vm.getReceipt("gone").let { t.result(it) })
        assertNull(repo.getBookById("gone"))

        assertNotNull(vm.rateBook("b1", 4f, "fine").let { t.result(it) })
        t.onMain { ApiRatingFlow("b1", 5f, "great", vm).invoke(FlowCollector { }) }
        // Five requests are taken in arrival order and only the two rating posts are kept. Each
        // take waits up to 10 s, so fewer than five requests fails the test.
        val ratings = List(5) { t.backend.takeRequest() }.filter { it.path == "/api/v3/driver-rates-customer" }.map { t.body(it) }
        assertEquals(listOf("fine", "great"), ratings.map { it["comment"].asString })
        assertEquals(5.0, ratings[1]["stars"].asDouble, 0.0)
    }
}

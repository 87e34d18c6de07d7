/*
 * Exercises the booking presenter against TestApp's fake backend: accepting a book, cancelling,
 * the intercity cancel flow, several list and report requests, and the marketplace list. Flows run
 * on the main thread through TestApp.onMain, and the collect helper gathers what they emit.
 * Afterwards the test inspects the recorded HTTP requests and socket events, the Book objects the
 * flows change, saved preferences, the presenter's handled-book set and its requestState. Stopping
 * the backend forces the failure paths.
 */
package unnamed

import android.location.Location
import kotlinx.coroutines.flow.FlowCollector
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BookingPresenterTest {
    private val t = TestApp()
    private val presenter = t.component.bookingPresenter()
    private val repository = t.component.repository()
    private val location = Location("gps").apply { latitude = 10.5; longitude = 106.25 }

    @After
    fun stop() = t.stop()

    /**
     * Runs a suspending block on the main thread and returns its emissions in order. The list is
     * returned as soon as onMain returns, so only values emitted before then are seen.
     */
    private fun <T> collect(run: suspend (FlowCollector<T>) -> Unit): List<T> {
        val emitted = ArrayList<T>()
        t.onMain { run(FlowCollector { emitted.add(it) }) }
        return emitted
    }

    @Test
    fun acceptMovesTheBookOnAndKeepsIt() {
        // canceled starts at 1 so the test can see that accepting resets it to 0.
        val ride = Book("b1").apply { canceled = 1 }
        val reply = collect<DriverResponse?> { AcceptBookFlow(ride, location, listOf("b2"), presenter).run(it) }

        assertEquals(200, reply.single()!!.returnCode)
        val body = t.body(t.backend.takeRequest().also { assertEquals("/api/v3/booking/accept", it.path) })
        // geo is sent longitude first, so 106.25 comes before 10.5.
        assertEquals("[106.25,10.5]", body["geo"].toString())
        assertEquals("[\"b2\"]", body["otherBookId"].toString())
        assertEquals(3, ride.status)
        assertTrue(ride.startTrip)
        assertEquals(0, ride.canceled)
        // DRIVER_STATUS is stored as a string, and after an accept it parses to 1.
        assertEquals(1, t.prefs.getString(Repository.DRIVER_STATUS, null)!!.toInt())
        assertTrue(presenter.isBookHandled("b1"))
        assertEquals(BookingPresenter.FINISHED, presenter.requestState.value)

        // A reservation accepted with an empty list of other books sends no otherBookId. The book
        // gets status 2 without startTrip, instead of status 3 with it.
        val reservation = Book("b3").apply { isReservation = true }
        collect<DriverResponse?> { AcceptBookFlow(reservation, location, emptyList(), presenter).run(it) }
        assertFalse(t.body(t.backend.takeRequest()).has("otherBookId"))
        assertEquals(2, reservation.status)
        assertFalse(reservation.startTrip)

        // With the backend stopped the flow emits a single null, leaves status at 0 and does not
        // mark the book handled.
        t.backend.stop()
        val failed = Book("b4")
        assertNull(collect<DriverResponse?> { AcceptBookFlow(failed, location, null, presenter).run(it) }.single())
        assertEquals(0, failed.status)
        assertFalse(presenter.isBookHandled("b4"))
    }

    @Test
    fun cancelAndTheTripRequests() {
        (t.component.dataSource() as RemoteDataSource).connect(t.backend.url())
        // CURRENT_TRIP holds a JSON string, hence the inner quotes. The intercity cancel of t1
        // removes it.
        t.prefs.edit().putString(Repository.CURRENT_TRIP, "\"t1\"").commit()
        repository.updateBook(Book("b1").apply { tripId = "t1" })
        repository.updateBook(Book("b2").apply { tripId = "t2" })

        // Cancelling trip t1 clears handling only for b1, whose tripId is t1, while b2 stays
        // handled.
        val intercity = collect<CancelIntercityResponse?> { CancelTripIntercityFlow("t1", presenter).run(it) }
        t.onMain {
            CancelFlow(1, presenter, JSONObject()).run()
            CancelFlow(2, presenter, JSONObject()).run()
            assertEquals(2, QueueListRequest(presenter, JSONObject().put("limit", 2)).run().size)
            assertNotNull(CheckCancelableRequest(presenter).run())
            assertNotNull(EarningRequest(presenter, hashMapOf("page" to 1)).run())
            assertNotNull(InboxUnreadRequest(presenter, hashMapOf("page" to 1)).run())
            assertEquals(1, RouteListRequest(presenter, 2, "intercity").run().size)
        }

        assertEquals(1, intercity.single()!!.code)
        assertFalse(presenter.isBookHandled("b1"))
        assertTrue(presenter.isBookHandled("b2"))
        assertFalse(t.prefs.contains(Repository.CURRENT_TRIP))
        assertEquals(listOf("cancelTripIntercity", "driver_cancel", "cancel", "getListQueue"), t.backend.socketEvents)
        // Five HTTP requests are taken in arrival order; the first one is not checked.
        val paths = List(5) { t.backend.takeRequest().path }
        assertEquals("/api/v3/driver/check-cancellable", paths[1])
        assertEquals("/api/v1/report/driver-earning", paths[2])
        assertEquals("/api/v1/report/inbox-notification", paths[3])
        assertEquals("/api/v3/intercity/routes?page=2&type=intercity", paths[4])

        (t.component.dataSource() as RemoteDataSource).disconnect()
        // With the socket disconnected the intercity cancel emits nothing, sets requestState to
        // FAILED and leaves b2 handled.
        assertTrue(collect<CancelIntercityResponse?> { CancelTripIntercityFlow("t2", presenter).run(it) }.isEmpty())
        assertEquals(BookingPresenter.FAILED, presenter.requestState.value)
        assertTrue(presenter.isBookHandled("b2"))
    }

    @Test
    fun marketplaceListSendsTheEnabledServicesOnlyWhenTheFleetOffersThem() {
        val setting = CurrentSetting(listOf(CurrentSetting.Item("pet", true), CurrentSetting.Item("wifi", false)),
            listOf(CurrentSetting.Item("child seat", true)))
        // Runs the flow with the given start time and a fixed end of 18:00 and returns its one
        // emission; single() throws if there is not exactly one.
        fun list(from: String) = collect<MarketplaceListResponse?> {
            MarketplaceListFlow(from to "18:00", presenter, setting, location, listOf("z1")).run(it)
        }.single()

        // An empty start time with no saved vehicle yields null.
        assertNull(list(""))
        t.prefs.edit().putString(Repository.VEHICLE, """{"vehicleType":"Sedan"}""").commit()
        assertNotNull(list("08:00"))
        val plain = t.backend.takeRequest().requestUrl!!
        assertEquals("/api/v3/marketplace/get_bookings", plain.encodedPath)
        assertEquals("Sedan", plain.queryParameter("vehicleType"))
        // Without the fleet's serviceSelection flag, no services parameter is sent.
        assertNull(plain.queryParameter("services"))

        t.prefs.edit().putString(PreferencesTokenStorage.FLEET_INFO, """{"settings":{"booking":{"serviceSelection":true}}}""").commit()
        list("08:00")
        val withServices = t.backend.takeRequest().requestUrl!!
        // Only items marked true are sent, so pet goes out and wifi does not.
        assertEquals("[pet]", withServices.queryParameter("services"))
        assertEquals("[child seat]", withServices.queryParameter("additionalServices"))

        t.backend.stop()
        assertNull(list("08:00"))
        assertEquals(BookingPresenter.FAILED, presenter.requestState.value)
    }
}

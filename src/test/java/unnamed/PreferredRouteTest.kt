/*
 * Drives the preferred-route screen through Robolectric against the backend that TestApp starts,
 * and checks that a saved route, the device location or typed text each lead to a search and then
 * to the route list or the no-route views. Each test writes any preferences it needs, then calls
 * open(). It moves the main looper's clock with idle() so the one-second wait before a search runs
 * out. searched() then reads the request the backend received. After each test, t.stop()
 * disconnects the data source and stops that backend.
 */
package unnamed

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import com.ralvalix.driver.ui.main.mytrips.preferred.PreferredRouteActivity
import com.rideguidevip.driver.R
import java.time.Duration
import kotlinx.coroutines.job
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PreferredRouteTest {
    /**
     * A new TestApp is built for each test, because JUnit makes a new instance per test method, so
     * every test talks to its own freshly started backend.
     */
    private val t = TestApp()
    private lateinit var activity: PreferredRouteActivity

    @After
    fun stop() = t.stop()

    private fun open() {
        // setup() takes the activity through create, start and resume. Calling open() again builds
        // a second activity and replaces the field, which is how the tests check what a new start
        // reads back.
        activity = Robolectric.buildActivity(PreferredRouteActivity::class.java).setup().get()
    }

    private fun <T : View> view(id: Int): T = activity.findViewById(id)
    private fun text(id: Int) = view<TextView>(id).text.toString()
    private fun shown(id: Int) = view<View>(id).visibility == View.VISIBLE
    /**
     * Advances the main looper's clock by ms and runs whatever falls due in that time. This is
     * what lets a delayed search, or an Rx timer on the main looper, fire inside a test.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /** Every search sent has been answered and shown. */
    private fun answered() = (activity.supportFragmentManager.fragments[0] as PreferredRouteFragment).viewModel!!
        .viewModelScope.coroutineContext.job.children.none()
    /**
     * Joins the departure and arrival query parameters of the next recorded request with ">". An
     * absent parameter would print as "null", so an expected ">" means both were sent as empty
     * strings.
     */
    private fun searched() = t.backend.takeRequest().requestUrl!!.let { it.queryParameter("departure") + ">" + it.queryParameter("arrival") }

    /**
     * Grants fine location, enables the GPS provider and sets its last known fix. Passing null
     * sets no fix, which the third test uses so that no zone lookup is made.
     */
    private fun locateAt(location: Location?) {
        shadowOf(t.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = shadowOf(t.app.getSystemService(LocationManager::class.java))
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        manager.setLastKnownLocation(LocationManager.GPS_PROVIDER, location)
    }

    @Test
    fun aSavedRouteFillsTheFieldsAndSearchesShowingRoutesOrNone() {
        // commit() writes synchronously, so the saved route is in the preferences before open()
        // starts the screen that reads it.
        t.prefs.edit().putString(Repository.PREFERRED_ROUTE, """{"departure":"Hanoi","arrival":"Hue"}""").commit()
        open()
        assertEquals("Hanoi", text(R.id.edtDeparture))
        assertEquals("Hue", text(R.id.edtArrival))
        assertTrue(shown(R.id.imvClearDeparture) && shown(R.id.imvClearArrival))
        // One second passes for the delayed search. await then idles until the view model's scope
        // has no child jobs left, meaning the reply has been handled.
        idle(1000)
        t.await { answered() }
        assertTrue(shown(R.id.tvTitle))
        assertEquals("Hanoi>Hue", searched())
        assertTrue(shown(R.id.rcvRoutes))
        assertFalse(shown(R.id.progress) || shown(R.id.imvNoRoute) || shown(R.id.tvNoRoute))

        // Once arrival equals departure, the next search is expected to leave the list and title
        // hidden and show the two no-route views.
        view<EditText>(R.id.edtArrival).setText("Hanoi")
        idle(1000)
        t.await { shown(R.id.tvNoRoute) }
        assertTrue(shown(R.id.imvNoRoute))
        assertFalse(shown(R.id.rcvRoutes) || shown(R.id.tvTitle))
    }

    @Test
    fun theDeviceLocationFindsTheDepartureZoneAndAPickedRouteIsKept() {
        locateAt(Location("gps").apply { latitude = 10.5; longitude = 106.7; time = 1 })
        open()
        // The departure field gets the zone name that the backend returns for the fix.
        t.await { text(R.id.edtDeparture) == "Zone 106,10" }
        // The geo parameter puts longitude first: latitude 10.5 and longitude 106.7 are sent as
        // "106.7,10.5".
        assertEquals("106.7,10.5", t.backend.takeRequest().requestUrl!!.queryParameter("geo"))
        idle(1000)
        t.await { shown(R.id.tvTitle) }
        // Only the departure was filled, so the search reads "Zone 106,10" followed by an empty
        // arrival.
        assertEquals("Zone 106,10>", searched())
        val routes = view<RecyclerView>(R.id.rcvRoutes)
        routes.measure(0, 0)
        // Measuring and laying out the list at 720×1000 makes it create its rows. Without this,
        // getChildAt(0) would have no row to click.
        routes.layout(0, 0, 720, 1000)
        routes.getChildAt(0).performClick()

        open()
        // The new activity shows the picked route's departure, so the pick was stored and read
        // back on start.
        assertEquals("Zone 106,10", text(R.id.edtDeparture))

        // Drops the saved route and points the base host at the port of a server that was started
        // and then shut down. Every call then fails to connect, and the screen must end on the
        // no-route views with the progress view hidden.
        t.prefs.edit().remove(Repository.PREFERRED_ROUTE).putString("host.${TokenStorage.BASE}",
            MockWebServer().apply { start(); shutdown() }.url("").toString().removeSuffix("/")).commit()
        open()
        t.await { shown(R.id.tvNoRoute) }
        assertTrue(shown(R.id.imvNoRoute))
        assertFalse(shown(R.id.progress))
    }

    @Test
    fun typingSearchesOneSecondAfterTheLastChangeWithEnoughText() {
        locateAt(null)
        open()
        assertFalse(shown(R.id.progress))
        idle(1000)
        // With no fix and empty fields, the first request after one second is a search with both
        // parameters empty.
        assertEquals(">", searched())

        val departure = view<EditText>(R.id.edtDeparture)
        departure.text.append("a")
        departure.text.append("b")
        // "ab" stays unchanged for a full second, yet the request count below is still 1, which is
        // only the empty search: no search goes out for it.
        idle(1000)
        departure.text.append("c")
        // After "c" is added, 999 ms is not enough. The extra 1 ms shows the wait restarts from
        // the last change and lasts exactly 1000 ms.
        idle(999)
        assertEquals(1, t.backend.requestCount)
        idle(1)
        assertEquals("abc>", searched())

        view<EditText>(R.id.edtArrival).setText("Hue")
        // Swap exchanges the two field texts: "abc" and "Hue" become "Hue" and "abc".
        view<View>(R.id.imvSwap).performClick()
        assertEquals("Hue", text(R.id.edtDeparture))
        assertEquals("abc", text(R.id.edtArrival))
        view<View>(R.id.imvClearArrival).performClick()
        assertEquals("", text(R.id.edtArrival))
        assertFalse(shown(R.id.imvClearArrival))

        // Leaving within the second: the pending search is called off and the view's observers go.
        departure.text.append("d")
        val fragment = activity.supportFragmentManager.fragments[0] as PreferredRouteFragment
        activity.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        assertFalse(fragment.viewModel!!.getRoutes().hasObservers() || fragment.viewModel!!.getZone().hasObservers())
        // Runs the clock past the one-second mark with the view already gone, so anything that
        // fires then and still reaches the view would surface here.
        idle(1000)
    }
}

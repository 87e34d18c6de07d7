/*
 * Exercises RemoteDataSource, as the application's component builds it, over HTTP and over the
 * socket connection, against a StandInServer that every host key points at. Each test reads back
 * what the server recorded with takeRequest() and checks paths, headers and bodies. signIn()
 * writes the login mode, session, client secret and a "stale" access token straight into the
 * preferences that the credentials come from. The @Before step must run before any call, since the
 * hosts are read from the "host.<key>" entries. @After disconnects the socket and stops the
 * server.
 */
package unnamed

import android.location.Location
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ralvalix.driver.DriverApplication
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import retrofit2.HttpException
import standin.StandInServer

/** RemoteDataSource as the app's component builds it, against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class RemoteDataSourceTest {
    private val app = RuntimeEnvironment.getApplication() as DriverApplication
    /**
     * Cast to the concrete class so that disconnect(), connect() and the socket calls are
     * reachable.
     */
    private val source = app.component.dataSource() as RemoteDataSource
    private val prefs = app.getSharedPreferences(PreferencesTokenStorage.PREFS, 0)
    /**
     * The server starts when the test instance is built, so each test has its own server and
     * recorded requests.
     */
    private val backend = StandInServer().start()

    @Before
    fun pointEveryHostAtTheStandIn() {
        val edit = prefs.edit()
        // Six host keys point at the server here. The map host is not among them.
        listOf(TokenStorage.BASE, TokenStorage.REPORT, TokenStorage.MENU, TokenStorage.TOKEN, TokenStorage.SERVER,
            TokenStorage.CONFIG).forEach { edit.putString("host.$it", backend.url()) }
        edit.commit()
    }

    @After
    fun stop() {
        source.disconnect()
        backend.stop()
    }

    /**
     * The mode picks the grant type: 1 sends a password grant and 2 a device_token grant. The
     * "stale" token makes the first authorized request carry "Token stale".
     */
    private fun signIn(mode: Int, session: Session, secret: String? = null) {
        prefs.edit().putInt(PreferencesTokenStorage.LOGIN_MODE, mode)
            .putString(PreferencesTokenStorage.SESSION, Gson().toJson(session))
            .putString(PreferencesTokenStorage.CLIENT_SECRET, secret)
            .putString(PreferencesTokenStorage.TOKEN, """{"access_token":"stale"}""").commit()
    }

    /**
     * readUtf8 consumes the recorded body buffer, so each request's body can be parsed only once.
     */
    private fun RecordedRequest.json(): JsonObject = JsonParser.parseString(body.readUtf8()).asJsonObject

    /**
     * Polls every 20 ms for up to 10 s of wall time without idling the main looper. It is meant
     * for work that runs on other threads, such as socket callbacks.
     */
    private fun await(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            Thread.sleep(20)
        }
    }

    @Test
    fun httpCallReachesItsPathAndReturnsTheParsedReply() = runBlocking {
        // The call puts its arguments in the query as routeId, routeNumber, page and limit: (2, 3,
        // "r1", 7) gives page=2 and limit=3.
        val trips = source.getListTripsOfRoute(2, 3, "r1", 7)

        assertEquals(3, trips.size)
        val request = backend.takeRequest()
        assertEquals("GET", request.method)
        assertEquals("/api/v3/intercity/trips?routeId=r1&routeNumber=7&page=2&limit=3", request.path)
    }

    @Test
    fun invalidRequestRefreshesTheTokenAndRetriesOnceWithTheNewToken() = runBlocking {
        signIn(1, Session(userName = "driver", password = "secret", imei = "device", fleetId = "f1"))

        // The stale token is rejected, so three requests follow in order: the menu call, the token
        // request, and the menu call again.
        source.getMenu("m1", "USD")

        val first = backend.takeRequest()
        assertEquals("/menu/m1?currencyISO=USD", first.path)
        assertEquals("Token stale", first.getHeader("Authorization"))
        assertEquals("/oauth/app/token", backend.takeRequest().path)
        val retry = backend.takeRequest()
        // A fresh PreferencesTokenStorage reads the new token, showing that the refresh stored it
        // in preferences before the retry was sent.
        val newToken = PreferencesTokenStorage(app, Gson()).getAccessToken()!!
        assertEquals("Token $newToken", retry.getHeader("Authorization"))
        assertEquals("/menu/m1?currencyISO=USD", retry.path)
    }

    @Test
    fun aFailingRetryIsThrownAsItIs() = runBlocking {
        // Without a session the token request carries no grant, so the refresh fails.
        prefs.edit().putString(PreferencesTokenStorage.TOKEN, """{"access_token":"stale"}""").commit()
        try {
            source.getMenu("m1", "USD")
            fail()
        } catch (e: HttpException) {
            // The retry's HTTP 401 is not wrapped and comes out as Retrofit's HttpException.
            assertEquals(401, e.code())
        }
    }

    @Test
    fun otherErrorsReachTheCallerAsApiExceptionAndNonHttpErrorsUnchanged() = runBlocking {
        try {
            source.translate(backend.url("/translate"), "en", "xin chào", "f1", "u1")
            fail()
        } catch (e: ApiException) {
            // An error reply from the server reaches the caller as ApiException carrying the
            // server's error code.
            assertEquals("NOT_FOUND", e.error)
        }

        // Starting and then shutting down a server leaves a URL at a closed port. The connection
        // failure there passes through as ConnectException.
        val closed = MockWebServer().apply { start(); shutdown() }
        prefs.edit().putString("host.${TokenStorage.BASE}", closed.url("").toString().removeSuffix("/")).commit()
        try {
            source.getIntercityZoneName("106.7,10.8")
            fail()
        } catch (e: java.net.ConnectException) {
            // rethrown as it is
        }
    }

    @Test
    fun socketRoundTripsParseTheReplyByClassAndByType() = runBlocking {
        // Opens the socket first. Each call below sends an event and parses the reply into its own
        // result type.
        source.connect(backend.url())

        assertEquals(1, source.pickup(JSONObject().put("bookId", "b1")).returnCode)
        assertEquals(200, source.drop(JSONObject().put("bookId", "b1")).returnCode)
        assertEquals(2, source.getListQueue(JSONObject().put("limit", 2)).size)
        assertEquals(15, source.bookOff(15))
    }

    @Test
    fun checkFleetCodeCachesZonesAlwaysAndFleetInfoOnlyOn200() = runBlocking {
        val location = Location("gps").apply { latitude = 10.5; longitude = 106.25 }
        // Passes an empty country code and app name, and a fix at latitude 10.5, longitude 106.25.
        val found = source.checkFleetCode(backend.url(), "f1", "", location, "")

        assertEquals(200, found.returnCode)
        val body = backend.takeRequest().json()
        // Empty strings are left out of the body rather than sent empty.
        assertFalse(body.has("countryCode"))
        assertFalse(body.has("appName"))
        // geo goes out as a [longitude, latitude] array: [106.25,10.5].
        assertEquals("[106.25,10.5]", body["geo"].toString())
        // A 200 reply caches the fleet info under a key built from the fleet id and the host.
        assertTrue(prefs.contains(PreferencesTokenStorage.fleetInfoKey("f1", backend.url())))

        // An empty fleet code gets a 404. The zones in the reply are still cached with country
        // code VN, but no fleet info entry is written.
        val missing = source.checkFleetCode(backend.url(), "", "VN", null, "app")

        assertEquals(404, missing.returnCode)
        assertTrue(prefs.getString(PreferencesTokenStorage.GLOBAL_ZONES, null)!!.contains("\"countryCode\":\"VN\""))
        assertFalse(prefs.contains(PreferencesTokenStorage.fleetInfoKey("", backend.url())))
    }

    @Test
    fun accessTokenRequestSendsTheGrantOfTheLoginMode() = runBlocking {
        // In mode 1 the body carries username and password from the session, the imei as
        // device_token, a client id derived from the fleet id, and the stored secret.
        signIn(1, Session(userName = "driver", password = "secret", imei = "device", fleetId = "f1"), "stored")
        source.requestAccessToken(HashMap())
        val password = backend.takeRequest().json()
        assertEquals("driver", password["username"].asString)
        assertEquals("secret", password["password"].asString)
        assertEquals("password", password["grant_type"].asString)
        assertEquals("device", password["device_token"].asString)
        assertEquals(ClientCredentials.clientId("f1"), password["client_id"].asString)
        assertEquals("stored", password["client_secret"].asString)

        // In mode 2 the session's phone is sent as an object with a device_token grant. With no
        // stored secret, the client secret is derived from the client id.
        signIn(2, Session(phoneFormat = PhoneFormat("123", "VN"), fleetId = "f1"))
        source.requestAccessToken(HashMap())
        val device = backend.takeRequest().json()
        assertEquals("""{"number":"123","country":"VN"}""", device["phone"].toString())
        assertEquals("device_token", device["grant_type"].asString)
        assertFalse(device.has("username"))
        assertEquals(ClientCredentials.clientSecret(ClientCredentials.clientId("f1")), device["client_secret"].asString)

        // A mode 2 session without a phone format sends no phone field.
        signIn(2, Session(fleetId = "f1"))
        source.requestAccessToken(HashMap())
        assertNull(backend.takeRequest().json()["phone"])
    }

    @Test
    fun connectKeepsALiveConnectionAndUnsubscribeStopsThatBookingsUpdates() {
        source.connect(backend.url())
        // A second connect while the first is still open does not open another connection: the
        // server counts exactly 1.
        source.connect(backend.url())
        await { source.getConnectionStatus() == ConnectionStatus.CONNECTED }
        assertEquals(1, backend.socketConnections.get())

        fun update(bookId: String) = JsonObject().apply { addProperty("bookId", bookId) }
        // Counts the MqttListener log lines that contain the quoted booking id. Each line stands
        // for one update the listener received.
        fun updates(bookId: String) = ShadowLog.getLogsForTag("MqttListener").count { it.msg.contains("\"$bookId\"") }
        backend.push("bookUpdate", update("A"))
        await { updates("A") == 1 }

        source.unsubscribeBook("A")
        backend.push("bookUpdate", update("A"))
        backend.push("bookUpdate", update("B"))
        await { updates("B") == 1 }
        // B's update arriving shows the later pushes were delivered. A staying at 1 shows its
        // second update was dropped after unsubscribing.
        assertEquals(1, updates("A"))
    }
}

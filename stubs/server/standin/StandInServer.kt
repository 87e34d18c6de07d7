/*
 * Stand-in: a small replacement for the app's backend (the dispatch server with its report, menu,
 * token and config paths, and its socket), which cannot be had. It runs on 127.0.0.1 and answers
 * every HTTP path and socket event the app sends with JSON built from the request: the request's
 * fields echoed, the success codes the app's callers test for, and lists of the requested
 * number of items (no route from a place to itself; a zone named after the point's whole degrees).
 * A test may leave the next request of a named socket event unanswered.
 * It keeps the bookings the app acts on, and also stands in for the map provider (/geocode, /route).
 * Tests start it in-process; for tries it runs by itself: main(port).
 */
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class StandInServer : Dispatcher() {
    private val server = MockWebServer()
    private val issuedTokens = ConcurrentHashMap.newKeySet<String>()
    private val counter = AtomicInteger()
    private val sockets = CopyOnWriteArrayList<Socket>()

    /** The socket events the app sent, in order, and the data of the last one of each name. */
    val socketEvents = CopyOnWriteArrayList<String>()
    val socketData = ConcurrentHashMap<String, JsonElement>()

    /** Events whose next request a test leaves unanswered. */
    val unanswered: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /**
     * The bookings the server holds, by id: {bookId, status, driverUserId}. The app's arrive, pickup
     * and drop move them to 3, 4 and 5; a test sets what the dispatch centre changes with book().
     */
    val bookings = ConcurrentHashMap<String, JsonObject>()

    fun book(bookId: String, status: Int, driverUserId: String? = null) {
        bookings[bookId] = JsonObject().apply {
            addProperty("bookId", bookId)
            addProperty("status", status)
            addProperty("driverUserId", driverUserId)
        }
    }

    /** The emergency contacts the app added. */
    private val contacts = CopyOnWriteArrayList<JsonObject>()

    /** How many HTTP requests and socket upgrades the app has sent. */
    val requestCount get() = server.requestCount

    /** How many socket connections the app has opened. */
    val socketConnections = AtomicInteger()

    fun start(port: Int = 0): StandInServer {
        server.dispatcher = this
        server.start(InetAddress.getByName("127.0.0.1"), port)
        return this
    }

    fun stop() = server.shutdown()

    /** The server's URL with path, without a trailing slash. */
    fun url(path: String = ""): String = server.url(path).toString().removeSuffix("/")

    /** The next HTTP request the app sent, in order. */
    fun takeRequest(): RecordedRequest = server.takeRequest(10, TimeUnit.SECONDS)!!

    /** Sends an update to every open socket, except those that unsubscribed from its booking. */
    fun push(event: String, data: JsonObject) = sockets.forEach { it.push(event, data) }

    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val path = url.encodedPath
        if (request.getHeader("Upgrade").equals("websocket", ignoreCase = true)) {
            socketConnections.incrementAndGet()
            return MockResponse().withWebSocketUpgrade(Socket())
        }
        val params = JsonObject()
        url.queryParameterNames.forEach { params.addProperty(it, url.queryParameter(it)) }
        val body = request.body.clone().readUtf8()
        if (body.startsWith("{")) JsonParser.parseString(body).asJsonObject.entrySet().forEach { params.add(it.key, it.value) }
        return when {
            path == "/oauth/app/token" -> token(params)
            path.startsWith("/menu/") || path == "/item/get_items_output_data" ->
                if (request.getHeader("Authorization")?.removePrefix("Token ") in issuedTokens) json(menu(path, params))
                else error(401, "invalid_request")
            path == "/api/fleet/info" || path == "/api/fleet/get-by-id" -> json(fleet(params))
            // A delivery photo is stored under a path of this host, with its thumbnail on its own URL.
            path == "/api/v3/delivery/upload" -> json(JsonArray().apply {
                val n = counter.incrementAndGet()
                add("/uploads/$n")
                add(url("/thumbs/$n"))
            })
            path in UPLOAD_PATHS -> json(JsonArray().apply { add(url("/uploads/${counter.incrementAndGet()}")) })
            path == "/api/v3/emergency/add_contact" -> json(reply(params, 200).also { contacts.add(params.apply { addProperty("_id", "c${counter.incrementAndGet()}") }) })
            path == "/api/v3/emergency/remove_contact" -> json(reply(params, 200).also { contacts.removeIf { it["_id"] == params["_id"] } })
            path == "/api/v3/emergency/get_contacts" -> json(reply(params, 200).apply { add("response", JsonArray().apply { contacts.forEach(::add) }) })
            path.startsWith("/api/v3/intercity/finishedtrips/") ->
                json(reply(params, 200).apply { add("response", JsonObject().apply { addProperty("tripId", path.substringAfterLast("/")) }) })
            path == "/api/v3/get_sos_phonenumber" -> json(reply(params, 200).apply { addProperty("sosPhoneNumber", SOS_NUMBER) })
            path == "/api/v3/eta/eta_fare_sharing" -> json(JsonObject().apply { add("response", fares(params)) })
            path in PHONE_LOOKUPS && params["phone"]?.asJsonObject?.get("number")?.asString.orEmpty().none(Char::isDigit) ->
                error(400, "INVALID_PHONE")
            path in TOP_UPS && params["currencyISO"]?.asString?.matches(Regex("[A-Z]{3}")) != true -> error(400, "NO_SUPPORTED")
            path == "/api/v3/intercity/search-routes" && params["departure"]?.asString.let { !it.isNullOrEmpty() && it == params["arrival"]?.asString } ->
                json(JsonArray())
            path == "/api/v3/intercity/getzonebygeo" -> json(reply(params, 200).apply {
                addProperty("zoneName", "Zone " + params["geo"].asString.split(",").joinToString(",") { it.toDouble().toInt().toString() })
            })
            path == "/api/v3/booking/get_info" -> json(bookings[params["bookId"]?.asString]
                ?.let { JsonObject().apply { addProperty("returnCode", 200); add("response", it) } } ?: reply(params, 404))
            path == "/geocode" -> json(geocode(params["latlng"].asString))
            path == "/route" -> route(params)
            path in LIST_PATHS || (path == "/api/v3/intercity/trips" && request.method == "GET") -> json(list(params))
            path.startsWith("/api/") || path.startsWith("/static/") -> json(reply(params, 200))
            else -> error(404, "NOT_FOUND")
        }
    }

    /** Issues a token for a password or device-token grant. */
    private fun token(params: JsonObject): MockResponse {
        val grant = params["grant_type"]?.asString
        val password = grant == "password" && params["username"]?.asString.orEmpty().isNotEmpty()
        if (!password && grant != "device_token") return error(400, "unsupported_grant_type")
        val token = "token-${counter.incrementAndGet()}"
        issuedTokens.add(token)
        return json(JsonObject().apply { addProperty("access_token", token) })
    }

    /** A fleet is found (200) when a fleet id is given; the zones name the requested country. */
    private fun fleet(params: JsonObject): JsonObject {
        val fleetId = params["fleetId"]?.asString.orEmpty()
        val zone = JsonObject().apply { addProperty("fleetId", fleetId); params["countryCode"]?.let { add("countryCode", it) } }
        return reply(params, if (fleetId.isEmpty()) 404 else 200).apply { add("globalZones", JsonArray().apply { add(zone) }) }
    }

    private fun socketReply(event: String, data: JsonElement): JsonElement {
        val params = if (data.isJsonObject) data.asJsonObject else JsonObject().apply { add("data", data) }
        val bookId = params["bookId"]?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
        fun move(status: Int) = book(bookId, status, bookings[bookId]?.get("driverUserId")?.takeIf { it.isJsonPrimitive }?.asString)
        fun status() = bookings[bookId]?.get("status")?.asInt
        fun ticket() = JsonObject().apply { addProperty("bookId", bookId) }
        return when (event) {
            "arrive_booking", "noShowCountDown" -> {
                if (event == "arrive_booking") move(3)
                reply(params, 1).apply { addProperty("durationCountdownNoshow", NO_SHOW_SECONDS) }
            }
            "pickup" -> reply(params, 1).also { move(4) }
            "drop" -> reply(params, 200).apply { add("response", ticket()) }.also { move(5) }
            "ticketDetail" -> if (status() == 5) reply(params, 200).apply { add("response", ticket()) } else reply(params, 404)
            "streetSharing" -> shareRide(bookId, params)
            // A no-show is taken (1) once the driver has arrived, else refused (2).
            "noShow" -> reply(params, if (status() == 3) 1 else 2)
            in LIST_EVENTS -> list(params)
            "bookIn" -> JsonPrimitive(1)
            "bookOff" -> params["minutes"] ?: JsonPrimitive(0)
            else -> reply(params, if (event in RETURN_CODE_ONE) 1 else 200)
        }
    }

    /**
     * A shared ride's passengers: those picked up get ids p1, p2..., those dropped leave it, and a
     * drop is paid with the booking's ticket.
     */
    private fun shareRide(bookId: String, params: JsonObject): JsonObject {
        val ride = bookings.getOrPut(bookId) { JsonObject() }
        val passengers = ride.getAsJsonArray("passengers") ?: JsonArray().also { ride.add("passengers", it) }
        params.getAsJsonArray("pickupPassengers")?.forEach { _ ->
            passengers.add(JsonObject().apply { addProperty("passengerId", "p${passengers.size() + 1}") })
        }
        val dropped = params.getAsJsonArray("dropPassengers")?.map { it.asJsonObject["passengerId"] }.orEmpty()
        passengers.removeAll { it.asJsonObject["passengerId"] in dropped }
        return reply(params, 1).apply {
            add("streetSharing", JsonObject().apply { add("passengers", passengers.deepCopy()) })
            if (dropped.isNotEmpty()) add("paymentResult", JsonObject().apply {
                add("response", JsonObject().apply { add("ticket", JsonObject().apply { addProperty("bookId", bookId) }) })
            })
        }
    }

    /** Each passenger of the ride pays 2 plus 1 a kilometre of the current leg. */
    private fun fares(params: JsonObject) = JsonObject().apply {
        val km = params.getAsJsonObject("currentWaypoint")?.get("distance")?.asDouble?.div(1000) ?: 0.0
        add("passengers", JsonArray().apply {
            bookings[params["bookId"].asString]?.getAsJsonArray("passengers")?.forEach {
                add(it.asJsonObject.deepCopy().apply { addProperty("totalFare", 2 + km) })
            }
        })
    }

    /** A menu whose cash-on-delivery rule points at a page of the menu; an item detail echoes the request. */
    private fun menu(path: String, params: JsonObject) = reply(params, 200).apply {
        if (!path.startsWith("/menu/")) return@apply
        val rules = JsonObject().apply { addProperty("fieldKey", "cashOnDelivery"); addProperty("urlHint", url("$path/cod")) }
        val item = JsonObject().apply { add("rules", rules) }
        val category = JsonObject().apply { add("items", JsonArray().apply { add(item) }) }
        add("data", JsonObject().apply { add("categories", JsonArray().apply { add(category) }) })
    }

    /** The map provider: an address made from the point "lat,lng". */
    private fun geocode(latLng: String) = JsonObject().apply {
        val (lat, lng) = latLng.split(",").map { it.trim().toDouble() }
        addProperty("address", "Near %.5f, %.5f".format(lat, lng))
        add("geo", JsonArray().apply { add(lng); add(lat) })
    }

    /** The map provider: the route's length in metres along its points; a travel mode it does not know is code 1. */
    private fun route(params: JsonObject): MockResponse {
        if (params["mode"]?.asString !in TRAVEL_MODES) return json(JsonObject().apply { addProperty("code", 1) }).setResponseCode(400)
        val points = (listOf(params["origin"].asString) + params["waypoints"].asString.split("|").filter { it.isNotEmpty() })
            .map { point -> point.split(",").map { it.trim().toDouble() } }
        val metres = points.zipWithNext { a, b ->
            val dLat = Math.toRadians(b[0] - a[0])
            val dLng = Math.toRadians(b[1] - a[1])
            val h = Math.sin(dLat / 2).let { it * it } +
                Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2).let { it * it }
            2 * 6_371_000 * Math.asin(Math.sqrt(h))
        }.sum()
        return json(JsonObject().apply { addProperty("distance", metres) })
    }

    private fun reply(params: JsonObject, returnCode: Int) = params.deepCopy().apply {
        addProperty("returnCode", returnCode)
        addProperty("code", 1)
    }

    /** "limit" items (one without it), each echoing the request and its index. */
    private fun list(params: JsonObject) = JsonArray().apply {
        repeat(params["limit"]?.asInt ?: 1) { index -> add(params.deepCopy().apply { addProperty("index", index) }) }
    }

    private fun json(body: JsonElement) = MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString())

    private fun error(code: Int, error: String) =
        json(JsonObject().apply { addProperty("error", error) }).setResponseCode(code)

    private inner class Socket : WebSocketListener() {
        private var webSocket: WebSocket? = null
        private val unsubscribed = ConcurrentHashMap.newKeySet<String>()

        override fun onOpen(webSocket: WebSocket, response: Response) {
            this.webSocket = webSocket
            sockets.add(this)
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            val frame = JsonParser.parseString(text).asJsonObject
            val event = frame["event"].asString
            val data = frame["data"] ?: JsonObject()
            socketEvents.add(event)
            socketData[event] = data
            if (!frame.has("id")) {
                if (event == "unsubscribe") unsubscribed.add(data.asJsonObject["bookId"].asString)
                return
            }
            if (unanswered.remove(event)) return
            webSocket.send(JsonObject().apply {
                addProperty("event", event)
                add("id", frame["id"])
                add("data", socketReply(event, data))
            }.toString())
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            sockets.remove(this)
            webSocket.close(code, null)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            sockets.remove(this)
        }

        fun push(event: String, data: JsonObject) {
            if (data["bookId"]?.asString in unsubscribed) return
            webSocket?.send(JsonObject().apply { addProperty("event", event); add("data", data) }.toString())
        }
    }

    companion object {
        private val LIST_PATHS = setOf(
            "/api/v3/intercity/search-routes", "/api/v3/intercity/routes", "/api/v3/setting/get_banner_ads",
            "/api/v3/logchat"
        )
        /** A phone lookup without digits is refused, and a top-up in a currency that is not an ISO code. */
        private val PHONE_LOOKUPS = setOf("/api/v3/get_customer_by_phone", "/api/v3/get_driver_by_phone")
        private val TOP_UPS = setOf("/api/v3/driver_topup_driver", "/api/v3/driver_topup_pax")
        private val UPLOAD_PATHS = setOf("/api/v3/delivery/upload", "/api/v3/chat/upload")
        private val LIST_EVENTS = setOf("getListQueue", "get_documents", "getCars")
        private val RETURN_CODE_ONE = setOf("updateBDestination")
        private const val SOS_NUMBER = "112"
        private val TRAVEL_MODES = setOf("driving", "walking", "bicycling", "transit")
        private const val NO_SHOW_SECONDS = 300

        /** Runs the stand-in by itself on 127.0.0.1 at the given port (8080 by default). */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = StandInServer().start(args.firstOrNull()?.toInt() ?: 8080)
            println("Stand-in backend (HTTP and socket) on ${server.url()}")
            Thread.currentThread().join()
        }
    }
}

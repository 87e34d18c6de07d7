/*
 * Stand-in: a small replacement for the app's backend (the dispatch server with its report, menu,
 * token and config paths, and its socket), which cannot be had. It runs on 127.0.0.1 and answers
 * every HTTP path and socket event the app sends with JSON built from the request: the request's
 * fields echoed, the success codes the app's callers test for, and lists of the requested
 * number of items (no route from a place to itself; a zone named after the point's whole degrees).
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

    /** The socket events the app sent, in order. */
    val socketEvents = CopyOnWriteArrayList<String>()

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
                if (request.getHeader("Authorization")?.removePrefix("Token ") in issuedTokens) json(reply(params, 200))
                else error(401, "invalid_request")
            path == "/api/fleet/info" || path == "/api/fleet/get-by-id" -> json(fleet(params))
            path in UPLOAD_PATHS -> json(JsonArray().apply { add(url("/uploads/${counter.incrementAndGet()}")) })
            path in PHONE_LOOKUPS && params["phone"]?.asJsonObject?.get("number")?.asString.orEmpty().none(Char::isDigit) ->
                error(400, "INVALID_PHONE")
            path in TOP_UPS && params["currencyISO"]?.asString?.matches(Regex("[A-Z]{3}")) != true -> error(400, "NO_SUPPORTED")
            path == "/api/v3/intercity/search-routes" && params["departure"]?.asString.let { !it.isNullOrEmpty() && it == params["arrival"]?.asString } ->
                json(JsonArray())
            path == "/api/v3/intercity/getzonebygeo" -> json(reply(params, 200).apply {
                addProperty("zoneName", "Zone " + params["geo"].asString.split(",").joinToString(",") { it.toDouble().toInt().toString() })
            })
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
        return when (event) {
            in LIST_EVENTS -> list(params)
            "bookIn" -> JsonPrimitive(1)
            "bookOff" -> params["minutes"] ?: JsonPrimitive(0)
            else -> reply(params, if (event in RETURN_CODE_ONE) 1 else 200)
        }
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
            socketEvents.add(event)
            val data = frame["data"] ?: JsonObject()
            if (!frame.has("id")) {
                if (event == "unsubscribe") unsubscribed.add(data.asJsonObject["bookId"].asString)
                return
            }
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
        private val RETURN_CODE_ONE = setOf("pickup", "noShow")

        /** Runs the stand-in by itself on 127.0.0.1 at the given port (8080 by default). */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = StandInServer().start(args.firstOrNull()?.toInt() ?: 8080)
            println("Stand-in backend (HTTP and socket) on ${server.url()}")
            Thread.currentThread().join()
        }
    }
}

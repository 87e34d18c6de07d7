/*
 * Implements RequestExecutor over one OkHttp WebSocket. Every suspend call goes through reply,
 * which tags a frame with a fresh id, parks a CompletableDeferred in pending and waits up to 30
 * seconds for the frame with that id; roundTrip then has Gson turn the text into the asked type.
 * connect must run first: it stores gson and the listener and opens the socket, and the Frames
 * listener marks it connected, completes pending replies and forwards frames without an id. A
 * close or failure of the current socket clears socket and status and fails every waiting call,
 * and unsubscribed drops pushes by bookId.
 */
package unnamed

import android.util.Log
import com.google.gson.Gson
import java.io.IOException
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject

/**
 * One WebSocket connection carrying JSON frames {"event", "id", "data"}. A reply carries the id
 * of its request; a frame without an id is pushed by the server and goes to the listener.
 */
class SocketRequestExecutor(private val okHttpClient: OkHttpClient) : RequestExecutor {
    /**
     * Volatile because connect and reply use it on the caller's thread while the listener clears
     * it on OkHttp's thread.
     */
    @Volatile
    private var socket: WebSocket? = null
    @Volatile
    private var status = ConnectionStatus.DISCONNECTED
    /**
     * Replaced in connect, so replies and pushes are handled with the caller's Gson settings.
     */
    private var gson = Gson()
    private var listener: MqttListener? = null
    /**
     * incrementAndGet makes the first id 1; each request takes the next number.
     */
    private val nextId = AtomicInteger()
    /**
     * Waiting calls by request id: reply adds its entry and removes it on every exit, onMessage
     * completes it, and closed fails all of them.
     */
    private val pending = ConcurrentHashMap<Int, CompletableDeferred<String>>()
    /**
     * Booking ids given to unsubscribe; a pushed frame whose data carries one of them is dropped,
     * and ids are never removed here.
     */
    private val unsubscribed = ConcurrentHashMap.newKeySet<String>()

    /**
     * Every call below, whatever its name, is the same round trip with logging on; only
     * executeNoLog turns logging off.
     */
    override suspend fun <T> request(event: String, body: JSONObject, cls: Class<T>): T = roundTrip(event, body, cls)

    override suspend fun <T> requestAck(event: String, body: JSONObject, cls: Class<T>): T = roundTrip(event, body, cls)

    override suspend fun <T> emit(event: String, body: JSONObject, cls: Class<T>): T = roundTrip(event, body, cls)

    override suspend fun <T> emitSecondary(event: String, body: JSONObject, cls: Class<T>): T = roundTrip(event, body, cls)

    override suspend fun <T> sendChat(event: String, body: JSONObject, cls: Class<T>): T = roundTrip(event, body, cls)

    override suspend fun <T> execute(event: String, body: JSONObject, cls: Class<T>): T = roundTrip(event, body, cls)

    override suspend fun <T> execute(event: String, body: JSONObject, type: Type): T = roundTrip(event, body, type)

    override suspend fun <T> executeNoLog(event: String, body: JSONObject, cls: Class<T>): T =
        roundTrip(event, body, cls, log = false)

    override suspend fun <T> send(event: String, body: JSONObject, cls: Class<T>): T = roundTrip(event, body, cls)

    override suspend fun <T> postRawJson(event: String, body: JSONObject, cls: Class<T>): T = roundTrip(event, body, cls)

    override suspend fun <T> postRawJson(event: String, body: JSONObject, type: Type): T = roundTrip(event, body, type)

    override suspend fun <T> requestServerJson(event: String, body: JSONObject, cls: Class<T>): T = roundTrip(event, body, cls)

    override suspend fun <T> sendJson(event: String, body: JSONObject, cls: Class<T>): T = roundTrip(event, body, cls)

    /**
     * A String body goes into the frame's data as a JSON string, not parsed into an object.
     */
    override suspend fun <T> sendEvent(event: String, body: String, cls: Class<T>): T = roundTrip(event, body, cls)

    override suspend fun <T> sendEvent(event: String, body: JSONObject, cls: Class<T>): T = roundTrip(event, body, cls)

    override suspend fun <T> sendUpdate(event: String, body: JSONObject, cls: Class<T>): T = roundTrip(event, body, cls)

    /**
     * Runs in a new IO scope that nothing cancels; a failed send, a timeout, a reply that is not a
     * JSON object, or an exception from onResponse all reach onError.
     */
    override fun requestData(queries: JSONObject, onResponse: FetchRequest, onError: FetchRequest.Callback, source: DataSource) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                onResponse.onResponse(JSONObject(reply("fetchData", queries, log = true)))
            } catch (e: Exception) {
                onError.onError(e)
            }
        }
    }

    /**
     * The id is recorded before sending, so pushes for the booking stop even with no socket, in
     * which case the server is not told.
     */
    override fun unsubscribe(bookId: String) {
        unsubscribed.add(bookId)
        socket?.send(JSONObject().put("event", "unsubscribe").put("data", JSONObject().put("bookId", bookId)).toString())
    }

    /** A socket that is still opening counts: what is sent before it opens is queued. */
    override fun isConnected(): Boolean = socket != null && status != ConnectionStatus.DISCONNECTED

    /**
     * clientId, host and topic become query parameters only when not null; toHttpUrl accepts only
     * http or https URLs and throws IllegalArgumentException otherwise, after gson and listener
     * are already set.
     */
    override fun connect(gson: Gson, server: String, clientId: String?, listener: MqttListener, host: String?, topic: String?) {
        this.gson = gson
        this.listener = listener
        val url = server.toHttpUrl().newBuilder().apply {
            clientId?.let { addQueryParameter("clientId", it) }
            host?.let { addQueryParameter("host", it) }
            topic?.let { addQueryParameter("topic", it) }
        }.build()
        // Stays CONNECTING until Frames.onOpen; a previous socket is replaced without being
        // closed, and its later callbacks fail the webSocket == socket checks.
        status = ConnectionStatus.CONNECTING
        socket = okHttpClient.newWebSocket(Request.Builder().url(url).build(), Frames())
    }

    override fun getStatus(): ConnectionStatus = status

    /**
     * Code 1000 is a normal closure; closed runs at once, so waiting calls fail now and the later
     * onClosed finds socket already null and does nothing.
     */
    override fun disconnect() {
        socket?.close(1000, null)
        closed(IOException("Socket disconnected"))
    }

    /**
     * A Class passes here as a Type, so both overload families share this path.
     */
    private suspend fun <T> roundTrip(event: String, data: Any, type: Type, log: Boolean = true): T =
        gson.fromJson(reply(event, data, log), type)

    /**
     * Sends one frame and waits for the JSON text of the frame that answers its id; a reply that
     * does not come fails with TimeoutException, which the callers re-check the booking on.
     */
    private suspend fun reply(event: String, data: Any, log: Boolean): String {
        // Fails at once without a socket; a socket still opening is used, and OkHttp queues the
        // frame until it opens.
        val ws = socket ?: throw IOException("Socket is not connected")
        val id = nextId.incrementAndGet()
        val answer = CompletableDeferred<String>()
        // Registered before sending, so an answer that comes back quickly still finds its waiter.
        pending[id] = answer
        val frame = JSONObject().put("event", event).put("id", id).put("data", data).toString()
        if (log) Log.d(TAG, frame)
        try {
            // send returns false when the socket is closing or closed, or its outgoing queue is
            // full.
            if (!ws.send(frame)) throw IOException("Socket is closed")
            // A null from withTimeoutOrNull means 30 seconds passed; a waiter failed by closed or
            // an error frame throws out of await instead.
            return withTimeoutOrNull(REPLY_TIMEOUT_MS) { answer.await() } ?: throw TimeoutException("No reply to $event")
        } finally {
            // Runs on success, failure, timeout and cancellation alike, so pending only holds
            // calls still waiting.
            pending.remove(id)
        }
    }

    /**
     * socket is cleared before the waiters fail, so calls made from then on fail fast instead of
     * waiting 30 seconds.
     */
    private fun closed(cause: Throwable) {
        socket = null
        status = ConnectionStatus.DISCONNECTED
        pending.values.forEach { it.completeExceptionally(cause) }
    }

    private inner class Frames : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            status = ConnectionStatus.CONNECTED
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            val frame = JSONObject(text)
            val data = frame.opt("data")
            if (frame.has("id")) {
                // A reply whose id is no longer pending, for example after its call timed out, is
                // ignored.
                val reply = pending[frame.getInt("id")] ?: return
                // An error member fails the waiter with that text; otherwise a String data is
                // re-encoded with quotes so Gson reads it as a JSON string (ok becomes "ok"),
                // other data passes as its JSON text, and a missing data gives the text null.
                if (frame.has("error")) reply.completeExceptionally(IOException(frame.getString("error")))
                else reply.complete(if (data is String) gson.toJson(data) else data.toString())
            } else if ((data as? JSONObject)?.optString("bookId") !in unsubscribed) {
                // A pushed frame reaches the listener as its event name and data text; data that
                // is not a JSON object always passes the bookId filter.
                listener?.onMessage(frame.getString("event"), data.toString())
            }
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            // Only the current socket's failure clears state; callbacks from a replaced socket are
            // ignored.
            if (webSocket == socket) closed(t)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            if (webSocket == socket) closed(IOException("Socket closed: $reason"))
        }
    }

    companion object {
        private const val TAG = "RequestExecutor"
        /**
         * 30 seconds, the longest reply waits for each answer.
         */
        private const val REPLY_TIMEOUT_MS = 30_000L
    }
}

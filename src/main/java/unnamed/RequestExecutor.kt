package unnamed

import com.google.gson.Gson
import java.lang.reflect.Type
import org.json.JSONObject

/**
 * The app's socket client. Each suspend call sends one event with its data and returns the
 * server's reply parsed into the given class or type; the names are those the calls use.
 */
interface RequestExecutor {
    /**
     * The cls or type argument picks the class the reply is parsed into. With a Class, T is tied
     * to that class at compile time.
     */
    suspend fun <T> request(event: String, body: JSONObject, cls: Class<T>): T

    suspend fun <T> requestAck(event: String, body: JSONObject, cls: Class<T>): T

    suspend fun <T> emit(event: String, body: JSONObject, cls: Class<T>): T

    suspend fun <T> emitSecondary(event: String, body: JSONObject, cls: Class<T>): T

    suspend fun <T> sendChat(event: String, body: JSONObject, cls: Class<T>): T

    suspend fun <T> execute(event: String, body: JSONObject, cls: Class<T>): T

    /**
     * With a Type, T is not tied to the argument. Use it for generic replies, such as a list of
     * items, that a Class cannot describe. The Type must agree with the T the caller expects.
     */
    suspend fun <T> execute(event: String, body: JSONObject, type: Type): T

    /** Like execute, but the call is kept out of the request log. */
    suspend fun <T> executeNoLog(event: String, body: JSONObject, cls: Class<T>): T

    suspend fun <T> send(event: String, body: JSONObject, cls: Class<T>): T

    suspend fun <T> postRawJson(event: String, body: JSONObject, cls: Class<T>): T

    /**
     * The same Type rule applies here: nothing checks that the Type matches T.
     */
    suspend fun <T> postRawJson(event: String, body: JSONObject, type: Type): T

    suspend fun <T> requestServerJson(event: String, body: JSONObject, cls: Class<T>): T

    suspend fun <T> sendJson(event: String, body: JSONObject, cls: Class<T>): T

    suspend fun <T> sendEvent(event: String, body: String, cls: Class<T>): T

    suspend fun <T> sendEvent(event: String, body: JSONObject, cls: Class<T>): T

    suspend fun <T> sendUpdate(event: String, body: JSONObject, cls: Class<T>): T

    /** Fetches with queries and answers through onResponse, or onError on a failure. */
    fun requestData(queries: JSONObject, onResponse: FetchRequest, onError: FetchRequest.Callback, source: DataSource)

    /** Stops the server's updates for this booking. */
    fun unsubscribe(bookId: String)

    fun isConnected(): Boolean

    /** Opens the connection to server; what the server pushes reaches listener. */
    fun connect(gson: Gson, server: String, clientId: String?, listener: MqttListener, host: String?, topic: String?)

    /**
     * isConnected gives a yes or no; this gives the exact state, such as still opening.
     */
    fun getStatus(): ConnectionStatus

    fun disconnect()
}

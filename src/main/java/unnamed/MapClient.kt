package unnamed

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The map provider's client, over HTTP to the map host: the place at a point and the length of a
 * route. Points are "lat,lng". It answers ApiError(0) when the host cannot be reached.
 */
class MapClient @Inject constructor(
    private val client: OkHttpClient,
    private val gson: Gson,
    private val store: TokenStorage
) {
    /**
     * A successful body is read into SearchDetail through Gson.
     */
    suspend fun searchPlace(latLng: String): ApiResponse =
        get("geocode", "latlng" to latLng) { SearchSuccess(gson.fromJson(it, SearchDetail::class.java)) }

    /** The route from start through the points of end in order, as the travel mode goes. */
    suspend fun route(start: String, end: Array<String>, optimize: Boolean, travelMode: String?): ApiResponse =
        get("route", "origin" to start, "waypoints" to end.joinToString("|"), "optimize" to "$optimize", "mode" to travelMode) {
            // The body must hold a numeric "distance"; only IOException becomes ApiError(0).
            ApiSuccess(it["distance"].asDouble)
        }

    /**
     * Alias of searchPlace; it sends the same request.
     */
    suspend fun searchAddress(latLng: String) = searchPlace(latLng)

    /**
     * Alias of searchPlace; it sends the same request.
     */
    suspend fun geocode(latLng: String) = searchPlace(latLng)

    /**
     * Alias of route; it sends the same request.
     */
    suspend fun getRouteDirections(start: String, end: Array<String>, optimize: Boolean, travelMode: String?) =
        route(start, end, optimize, travelMode)

    /**
     * Alias of route; it sends the same request.
     */
    suspend fun getRoute(start: String, end: Array<String>, optimize: Boolean, travelMode: String?) =
        route(start, end, optimize, travelMode)

    /**
     * Null parameter values are dropped, so a null travelMode leaves out "mode".
     */
    private suspend fun get(path: String, vararg params: Pair<String, String?>, success: (JsonObject) -> ApiResponse) =
        withContext(Dispatchers.IO) {
            // The host is read from storage on each call, so a changed map host applies to the
            // next request.
            val url = "${store.host(TokenStorage.MAP)}/$path".toHttpUrl().newBuilder()
                .apply { params.forEach { (key, value) -> value?.let { addQueryParameter(key, it) } } }.build()
            // Only IOException becomes ApiError(0); a body that is not a JSON object throws to the
            // caller.
            try {
                // use closes the response even when parsing throws.
                client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    val body = JsonParser.parseString(response.body!!.string()).asJsonObject
                    // An error body's "code" wins over the HTTP status, which is used only without
                    // it.
                    if (response.isSuccessful) success(body) else ApiError(body["code"]?.asInt ?: response.code)
                }
            } catch (e: IOException) {
                // No HTTP status exists here, so 0 marks an unreachable host.
                ApiError(0)
            }
        }
}

package unnamed

import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

object RequestUtils {
    @JvmStatic
    fun hide(view: View) = view.gone()

    @JvmStatic
    fun show(view: View) = view.visible()

    @JvmStatic
    fun onClick(view: View, callback: (View) -> Any?) = view.setOnClickListener { callback(it) }

    /** Calls back with the field's text after each change. */
    @JvmStatic
    fun onTextChanged(field: AppCompatEditText, callback: (String) -> Any?) = field.afterTextChanged { callback(it) }

    /** The block's result, or null when it fails. */
    suspend fun <T> safeCall(block: suspend () -> T): T? = try {
        block()
    } catch (e: CancellationException) {
        // Rethrown so that cancellation still stops the caller. Swallowing it would let a
        // cancelled coroutine carry on with null.
        throw e
    } catch (e: Throwable) {
        // Every other failure, Error included, becomes null. So a null result cannot tell a
        // failure from a block that returned null.
        null
    }

    suspend fun <T> request(block: suspend () -> T): T? = safeCall(block)

    suspend fun <T> execute(block: suspend () -> T): T? = safeCall(block)

    /** Runs the block in the scope; its result goes to onSuccess, its failure to onError. */
    fun <T> launch(scope: CoroutineScope, block: suspend () -> T, onSuccess: (T) -> Unit = {}, onError: (Throwable) -> Unit = {}) =
        scope.launch {
            val result = try {
                block()
            } catch (e: CancellationException) {
                // Cancellation is rethrown, so onError never sees it and onSuccess is not called.
                throw e
            } catch (e: Throwable) {
                onError(e)
                // After a failure onSuccess is skipped.
                return@launch
            }
            onSuccess(result)
        }

    /**
     * The object as a map, nested objects and arrays as maps and lists, so that Gson and Retrofit
     * send it as the same JSON; null members are left out.
     */
    @JvmStatic
    fun toMap(json: JSONObject): HashMap<String, Any> {
        val map = HashMap<String, Any>()
        // plain turns JSONObject.NULL into null, so such keys are left out of the map.
        json.keys().forEach { key -> plain(json.get(key))?.let { map[key] = it } }
        return map
    }

    /** The map without its null values. */
    @JvmStatic
    fun toMap(map: Map<String, Any?>): HashMap<String, Any> = HashMap<String, Any>().apply { map.forEach { (k, v) -> v?.let { put(k, it) } } }

    /**
     * A shallow copy: the nested maps and lists are shared with the original.
     */
    fun copy(map: HashMap<String, Any>) = HashMap(map)

    private fun plain(value: Any?): Any? = when (value) {
        is JSONObject -> toMap(value)
        is JSONArray -> (0 until value.length()).map { plain(value.get(it)) }
        // Inside an array a JSON null stays as a null element, so ["a", null] becomes ["a", null].
        // Only object members are dropped.
        JSONObject.NULL -> null
        else -> value
    }
}

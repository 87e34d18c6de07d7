package unnamed

import org.json.JSONArray
import org.json.JSONObject

object RequestUtils {
    /**
     * The object as a map, nested objects and arrays as maps and lists, so that Gson and Retrofit
     * send it as the same JSON; null members are left out.
     */
    @JvmStatic
    fun toMap(json: JSONObject): HashMap<String, Any> {
        val map = HashMap<String, Any>()
        json.keys().forEach { key -> plain(json.get(key))?.let { map[key] = it } }
        return map
    }

    private fun plain(value: Any?): Any? = when (value) {
        is JSONObject -> toMap(value)
        is JSONArray -> (0 until value.length()).map { plain(value.get(it)) }
        JSONObject.NULL -> null
        else -> value
    }
}

/*
 * Logs a message and a JSON object's text at info level under a tag.
 */
package unnamed

import android.util.Log
import org.json.JSONObject

object LogUtils {
    fun log(tag: String, message: String, data: JSONObject) = Log.i(tag, "$message $data")
}

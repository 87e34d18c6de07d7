package unnamed

import org.json.JSONObject
import retrofit2.HttpException

/** A failed API call, with the server's error code (for example "invalid_request"). */
class ApiException(val error: String?) : Exception(error) {
    companion object {
        /**
         * An HTTP error becomes an ApiException with the "error" of its JSON error body; any other
         * throwable is returned as it is.
         */
        fun fromThrowable(e: Throwable): Throwable {
            if (e !is HttpException) return e
            val body = e.response()?.errorBody()?.string()
            // A null, non-JSON or error-less body ends as null through runCatching.
            val error = runCatching { JSONObject(body!!).optString("error") }.getOrNull()
            // An empty "error" counts as none; the HTTP exception is kept as the cause.
            return ApiException(error?.takeIf { it.isNotEmpty() }).apply { initCause(e) }
        }
    }
}

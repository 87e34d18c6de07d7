package unnamed

import org.json.JSONObject

/** Receives the reply of RequestExecutor.requestData; [Callback] receives its failure. */
interface FetchRequest {
    /**
     * Gets the whole reply as JSON.
     */
    fun onResponse(response: JSONObject)

    /**
     * Apart from FetchRequest, so fetchData takes success and failure as two objects.
     */
    interface Callback {
        fun onError(error: Throwable)
    }
}

/*
 * Hands the JSON queries to the model's leaveQueue and returns its response.
 */
package unnamed

import org.json.JSONObject

suspend fun MainViewModel.leaveQueueRequest(queries: JSONObject): LeaveQueueResponse {
    return model().leaveQueue(queries)
}

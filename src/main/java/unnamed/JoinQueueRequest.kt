/*
 * Hands the JSON queries to the model's joinQueue and returns its response.
 */
package unnamed

import org.json.JSONObject

suspend fun MainViewModel.joinQueueRequest(queries: JSONObject): JoinQueueResponse {
    return model().joinQueue(queries)
}

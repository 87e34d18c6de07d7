/*
 * Forwards the JSON queries to the model's getPosition, returning an untyped result.
 */
package unnamed

import org.json.JSONObject

suspend fun MainViewModel.getPositionRequest(queries: JSONObject): Any{
    return model().getPosition(queries)
}

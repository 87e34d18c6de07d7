/*
 * Passes the JSON object unchanged to the API's fleet info call.
 */
package unnamed

import org.json.JSONObject

class FleetInfoRequest(
    private val viewModel: BooksViewModel,
    private val jsonObject: JSONObject
) {
    suspend operator fun invoke(): FleetInfoResponse = viewModel.api.getFleetInfo(jsonObject)
}

/*
 * Passes the JSON queries unchanged to the API's flight info call.
 */
package unnamed

import org.json.JSONObject

class FlightInfoRequest(
    private val viewModel: BooksViewModel,
    private val queries: JSONObject
) {
    suspend operator fun invoke(): FlightInfoResponse = viewModel.api.getFlightInfo(queries)
}

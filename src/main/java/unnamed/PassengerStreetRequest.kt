/*
 * Posts the passenger update JSON built by AddOrRemovePassengerFlow to the API.
 */
package unnamed

import org.json.JSONObject

class PassengerStreetRequest(
    private val viewModel: BooksViewModel,
    private val queries: JSONObject
) {
    suspend operator fun invoke(): PassengerUpdateResponse = viewModel.api.sendPassengerUpdate(queries)
}

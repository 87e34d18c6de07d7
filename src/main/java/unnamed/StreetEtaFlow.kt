/*
 * Sets jobType on the caller's queries map according to the booking kind, so the caller sees that
 * change. It then requests a car-hailing or ride-hailing ETA with RequestUtils.copy of that map.
 */
package unnamed

import java.util.HashMap

class StreetEtaFlow(private val book: Book, private val queries: HashMap<String, Any>, private val viewModel: BooksViewModel) {
    suspend fun invoke() = if (book.isCarHailing) {
        queries["jobType"] = "carHailing"
        viewModel.api.getChauffeurEta(RequestUtils.copy(queries))
    } else {
        queries["jobType"] = "rideHailing"
        viewModel.api.getRideEta(RequestUtils.copy(queries))
    }
}

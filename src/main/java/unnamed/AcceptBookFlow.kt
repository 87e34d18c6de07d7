/*
 * Builds the accept request from the booking id, the driver's position and any other booking ids,
 * then sends it through the presenter's repository. On success it rewrites the booking's trip
 * fields and saves it before emitting the response.
 */
package unnamed

import android.location.Location
import kotlinx.coroutines.flow.FlowCollector

/** Accept a booking and, on return code 200, update its trip state. */
internal class AcceptBookFlow(private val book: Book, private val location: Location, private val bookIds: List<String>?, private val presenter: BookingPresenter) {

    suspend fun run(collector: FlowCollector<DriverResponse?>) {
        val params = HashMap<String, Any>()
        // A null bookId throws here, before any request is sent.
        params["bookId"] = book.bookId!!
        // Longitude comes before latitude in the geo list.
        params["geo"] = listOf(location.longitude, location.latitude)
        if (!bookIds.isNullOrEmpty()) params["otherBookId"] = bookIds
        val data = RequestUtils.safeCall { presenter.repository().acceptBook(params) }
        // This runs whether or not the call produced data, before the result is checked.
        presenter.onRequestFinished()

        if (data != null && data.returnCode == 200) {
            if (book.isReservation) {
                book.startTrip = false
                book.status = 2
            } else {
                presenter.repository().setDriverStatus(1)
                book.startTrip = true
                book.status = 3
            }
            book.canceled = 0
            presenter.repository().updateBook(book)
        }
        // This emits even when data is null or the code is not 200, so collectors must handle
        // both.
        collector.emit(data)
    }
}

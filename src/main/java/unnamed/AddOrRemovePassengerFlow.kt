/*
 * Reports a passenger pickup or drop-off for one booking, with location, tracking and timing data,
 * and saves the booking locally when the server accepts it. It resolves the location to an address
 * and collects the tracking points and distance. It builds one JSON body and posts it through
 * PassengerStreetRequest inside RequestUtils.request, then emits the reply, which may be null.
 */
package unnamed

import android.location.Location
import com.google.gson.Gson
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.FlowCollector
import org.json.JSONArray
import org.json.JSONObject

class AddOrRemovePassengerFlow(private val book: Book, private val viewModel: BooksViewModel,
                               private val location: Location, private val passenger: Passenger?) {
    suspend fun invoke(collector: FlowCollector<PassengerUpdateResponse?>) {
        val bookId = book.bookId!!
        // The location is reverse-geocoded from a "lat,lng" string; any non-success result falls
        // back to a bare SearchDetail whose geo array is ordered longitude first, then latitude.
        val address = viewModel.mapRouteService(viewModel.context)
                                            .searchAddress("${location.latitude},${location.longitude}")
                                            .let { (it as? SearchSuccess)?.searchDetail }
                                            ?: SearchDetail().apply { geo = doubleArrayOf(location.longitude, location.latitude) }
        viewModel.api.recordLocation(location, bookId)
        val queries = JSONObject()
        queries.put("bookId", bookId)
        queries.put("address", JSONObject(Gson().toJson(address)))
        // A null passenger means a pickup, sent as a one-element array holding an empty object;
        // otherwise that passenger is serialised into dropPassengers.
        if (passenger == null) {
            queries.put("pickupPassengers", JSONArray().apply { put(JSONObject()) })
        } else {
            queries.put("dropPassengers", JSONArray().apply { put(JSONObject(Gson().toJson(passenger))) })
        }
        val tracking = viewModel.api.getTrackingInfo(bookId)
        queries.put("locationAge", location.time)
        queries.put("locationElapsedRealtime",
            TimeUnit.NANOSECONDS.toMillis(location.elapsedRealtimeNanos))
        queries.put("locationAccuracy", location.accuracy)
        queries.put("tracking", viewModel.toLocationJson(tracking.points))
        // Whole seconds since the booking was created, minus the summed waypoint durations
        val duration = (System.currentTimeMillis() - DateUtils.parse(book.createdTime ?: "").time) / 1000 -
                (book.streetSharing?.waypoints?.sumOf { it.duration ?: .0 } ?: .0)
        queries.put("duration", duration)
        queries.put("distance", tracking.distance)
        val response = RequestUtils.request {
            PassengerStreetRequest(viewModel, queries).invoke()
        }
        // The book changes only when a reply exists and returnCode is 1; otherwise nothing is
        // saved.
        if (response != null && response.returnCode == 1) {
            viewModel.api.finishBook(bookId)
            book.streetSharing = response.streetSharing
            // A ticket in the payment result stamps the drop-off time as now and sets status 5
            // before the book is saved.
            response.paymentResult?.response?.ticket?.let {
                book.droppedOffTime = DateUtils.format(Date())
                book.status = 5
                viewModel.api.saveTicket(it)
            }
            viewModel.api.recordLocation(location, bookId)
            viewModel.api.saveBook(book)
        }
        // Progress is hidden on both the success and the failure path, before the emit.
        viewModel.hideProgress()
        collector.emit(response)
    }
}

/*
 * Sends a cancel request keyed by tripId. A null result reports failure and emits nothing; any
 * other result is emitted, after the trip and its data are removed when the code is 1.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector
import org.json.JSONObject

/** Cancel an intercity trip. On code 1, remove the trip locally. */
internal class CancelTripIntercityFlow(private val tripId: String, private val presenter: BookingPresenter) {

    suspend fun run(collector: FlowCollector<CancelIntercityResponse?>) {
        val queries = JSONObject()
        queries.put("tripId", tripId)
        val data = RequestUtils.safeCall { presenter.repository().cancelTripIntercity(queries) }
        if (data == null) {
            presenter.onRequestFailed()
        } else {
            if (data.code == 1) {
                presenter.repository().removeTrip(tripId)
                presenter.repository().clearTripData(tripId)
            }
            collector.emit(data)
        }
    }
}

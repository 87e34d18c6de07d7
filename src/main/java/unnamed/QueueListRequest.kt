/*
 * Forwards the JSON queries to the repository's queue-list call and returns the resulting list.
 */
package unnamed

import org.json.JSONObject

/** Fetch the queue list. */
internal class QueueListRequest(
    private val presenter: BookingPresenter,
    private val queries: JSONObject,
) {
    suspend fun run(): ArrayList<QueueItem> = presenter.repository().getListQueue(queries)
}

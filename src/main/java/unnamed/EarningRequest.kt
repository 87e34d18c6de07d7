/*
 * Passes the query map to the repository's earnings call and returns its response.
 */
package unnamed

import java.util.HashMap

/** Fetch earnings. */
internal class EarningRequest(
    private val presenter: BookingPresenter,
    private val queries: HashMap<String, Any>,
) {
    suspend fun run(): EarningResponse = presenter.repository().getEarning(queries)
}

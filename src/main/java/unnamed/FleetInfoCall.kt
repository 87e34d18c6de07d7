package unnamed

import org.json.JSONObject

/** The fleet-info request of BooksViewModel, as a block for RequestUtils.safeCall. */
class FleetInfoCall(private val viewModel: BooksViewModel, private val query: JSONObject) : suspend () -> FleetInfoResponse {
    /**
     * Reads viewModel.api on each call, not when the block is built.
     */
    override suspend fun invoke() = viewModel.api.getFleetInfo(query)
}

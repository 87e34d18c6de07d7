/*
 * Routes a map API result for one booking. A success is posted as a bookId-to-result pair to
 * routeResults when from is 0, and to routeEvents otherwise. An error with code 1 clears the map
 * service and refreshes it.
 */
package unnamed

class ResponseHandler(
    private val from: Int, private val viewModel: BooksViewModel,
    private val bookId: String
) : (ApiResponse) -> Unit {
    override fun invoke(response: ApiResponse) {
        if (response is ApiSuccess) {
            if (from == 0) {
                viewModel.routeResults.value = bookId to response
            } else {
                viewModel.routeEvents.value = bookId to response
            }
        } else if (response is ApiError && response.code == 1) {
            viewModel.setMapService(null)
            viewModel.refreshMapService()
        }
    }
}

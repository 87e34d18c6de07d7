/*
 * Packs a booking id, a star rating and a comment into a map, then shows progress. It sends the
 * map through ApiRatingRequest inside RequestUtils.request, then hides progress and emits the
 * nullable reply.
 */
package unnamed

import java.util.HashMap
import kotlinx.coroutines.flow.FlowCollector

class ApiRatingFlow(
    private val bookId: String,
    private val rating: Float,
    private val comment: String,
    private val viewModel: BooksViewModel,
) {
    suspend operator fun invoke(collector: FlowCollector<RatingResponse?>) {
        val queries = HashMap<String, Any>()
        queries["bookId"] = bookId
        queries["stars"] = rating
        queries["comment"] = comment
        viewModel.showProgress()
        val response = RequestUtils.request {
            ApiRatingRequest(viewModel, queries).invoke()
        }
        viewModel.hideProgress()
        collector.emit(response)
    }
}

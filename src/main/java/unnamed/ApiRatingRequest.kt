/*
 * Posts the rating query map through the view model's API and returns the RatingResponse.
 */
package unnamed

import java.util.HashMap

class ApiRatingRequest(
    private val viewModel: BooksViewModel,
    private val queries: HashMap<String, Any>
) {
    suspend operator fun invoke(): RatingResponse = viewModel.api.sendRating(queries)
}

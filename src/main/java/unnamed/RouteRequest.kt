/*
 * Fetches directions from start to the end array through the context's map route service, using
 * the given travel mode.
 */
package unnamed

import android.content.Context

class RouteRequest(
    private val viewModel: BooksViewModel,
    private val context: Context, private val start: String,
    private val end: Array<String>,
    private val travelMode: String
) {
    suspend operator fun invoke() = viewModel.mapRouteService(context)
                .getRouteDirections(start, end, true, travelMode)
}

/*
 * Shows the loading indicator and hands the destination change to changeDestinationSuspend; a null
 * destination does nothing and emits nothing.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

internal class ConfirmChangeDestination(
    private val viewModel: BooksViewModel,
    private val destination: SearchDetail?,
    private val bookingId: String,
) {
    suspend operator fun invoke(coroutine: FlowCollector<SearchDetail>) {
        destination?.let {
            viewModel.showLoading()
            viewModel.changeDestinationSuspend(coroutine, it, bookingId)
        }
    }
}

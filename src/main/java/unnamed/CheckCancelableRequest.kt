/*
 * Returns the repository's result unchanged.
 */
package unnamed

/** Request the cancelable check. */
internal class CheckCancelableRequest(private val presenter: BookingPresenter) {
    suspend fun run(): CancellableResponse = presenter.repository().checkCancelable()
}

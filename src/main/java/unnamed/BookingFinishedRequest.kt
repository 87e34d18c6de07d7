/*
 * Fetches the driver profile for the given trip id through the API.
 */
package unnamed

class BookingFinishedRequest(
    private val viewModel: BooksViewModel,
    private val tripId: String
) {
    suspend operator fun invoke(): DriverProfileResponse = viewModel.api.getDriverProfile(tripId)
}

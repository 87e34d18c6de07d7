/*
 * Handles the result of completing a delivery. On return code 1 it marks the order "delivered"
 * when this is the last recipient, otherwise "completed". It then updates images, saves the
 * delivery, publishes to deliveryOrder, and redraws the route from the tracked driver position.
 * Other return codes do nothing.
 */
package unnamed

internal class CompleteDeliveryHandler(
    private val viewModel: BooksViewModel,
    private val booking: Book,
    private val bookingId: String,
    private val order: Merchant?
) {
    operator fun invoke(response: ActionResponse) {
        if (response.returnCode == 1) {
            val status = if (booking.deliveryInfo?.isLastRecipient == true) {
                "delivered"
            } else {
                "completed"
            }

            booking.deliveryInfo?.updateStatus(order, status)
            viewModel.api.updateBookImages(bookingId, false, null)
            viewModel.api.saveDelivery(bookingId, booking.deliveryInfo)
            viewModel.deliveryOrder.value = Pair(bookingId, order?.order)

            val driverLocation = viewModel.api.getTrackingInfo(bookingId)
            viewModel.updateRoute(
                booking.pickup?.latLngString,
                booking.destination?.latLngString,
                driverLocation.latitude,
                driverLocation.longitude,
                bookingId
            )
        }
    }
}

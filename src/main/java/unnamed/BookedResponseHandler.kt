/*
 * Handles the result of a booking action. On return code 1, a non-buyer client sets status 14,
 * marks every recipient "booked" and saves the delivery info; a buyer sets status 15. Both then
 * publish the booking id and order to deliveryOrder. Any other code triggers checkStatus instead.
 */
package unnamed

class BookedResponseHandler(
    private val viewModel: BooksViewModel,
    private val booking: Book,
    private val bookingId: String,
    private val client: String,
    private val order: Merchant?,
) {
    operator fun invoke(response: ActionResponse) {
        val code = response.returnCode
        if (code == 1) {
            if (client != "buyer"){
                viewModel.api.updateStatus(bookingId, 14)
                booking.deliveryInfo?.recipients?.forEach { it.status = "booked" }
                viewModel.api.saveDelivery(bookingId, booking.deliveryInfo)
            }else{
                viewModel.api.updateStatus(bookingId, 15)
            }

            viewModel.deliveryOrder.value = Pair(bookingId, order?.order)
        } else {
            viewModel.checkStatus(bookingId)
        }
    }
}

package unnamed

/** The reply to a passenger pickup or drop in a shared ride; returnCode 1 is success. */
class StreetSharingResponse(val returnCode: Int = 0, val streetSharing: SharedRide? = null, val paymentResult: PaymentResult? = null) {
    /**
     * The ticket sits at paymentResult.response.ticket, and any level may be null.
     */
    class PaymentResult(val response: Paid? = null)

    /** A paid drop carries the ticket. */
    class Paid(val ticket: Ticket? = null)
}

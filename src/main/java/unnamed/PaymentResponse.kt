package unnamed

/**
 * Only a holder for Data; it has no members of its own.
 */
class PaymentResponse {
    /** A payment the passenger is to complete: a card secret or a payment page, or a PayTM order. */
    class Data(
        val clientSecret: String? = null,
        val url: String? = null,
        val type: String? = null,
        val isDeeplink: Boolean? = null,
        val orderID: String? = null,
        val amount: String? = null,
        val mid: String? = null,
        val txnToken: String? = null
    )
}

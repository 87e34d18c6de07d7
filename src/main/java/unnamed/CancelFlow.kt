package unnamed

import org.json.JSONObject

/** Cancel a booking; pricing type 1 uses its own repository call. */
internal class CancelFlow(
    private val pricingType: Int,
    private val presenter: BookingPresenter,
    private val queries: JSONObject,
) {
    /**
     * Any pricing type other than 1 falls through to cancelTrip.
     */
    suspend fun run(): Any? =
        if (pricingType == 1) presenter.repository().cancelPricedTrip(queries)
        else presenter.repository().cancelTrip(queries)
}

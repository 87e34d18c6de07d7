package unnamed

/** The fleet's settings, part of the fleet info that checkFleetCode keeps. */
class FleetSettings(val booking: Booking? = null, val navigation: Navigation? = null, val payment: Payment? = null) {
    /**
     * dispatchCount is how many of a book's stops an offer shows (0: all); etaFareVehicleTypes the
     * vehicle types whose offers show the fare.
     */
    class Booking(
        val serviceOptions: Boolean = false,
        val serviceSelection: Boolean = false,
        val servicePreferences: Boolean = false,
        val dispatchCount: Int = 0,
        val showTotalWithoutPromo: Boolean = false,
        val etaFareVehicleTypes: List<String>? = null
    )

    /** distanceUnit is "km" or "mi". */
    class Navigation(val distanceUnit: String? = null)

    class Payment(val hidePayment: Boolean = false)
}

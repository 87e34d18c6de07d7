package unnamed

/** The fleet's settings, part of the fleet info that checkFleetCode keeps. */
class FleetSettings(
    val booking: Booking? = null,
    val navigation: Navigation? = null,
    val payment: Payment? = null,
    val services: List<Service>? = null,
    val signature: SignatureConfig.Setting? = null,
    val verify: Verify? = null,
    val merchant: MerchantSettings? = null,
    val types: List<TypeInfo>? = null,
    val timeZone: String? = null,
    val receiptUrl: String? = null,
    val supportPhone: String? = null
) {
    /** A service type's settings. */
    class Service(val type: String? = null)

    /**
     * isTurnOnVerify is null when absent, which differs from false.
     */
    class Verify(val isTurnOnVerify: Boolean? = null)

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

    /** distanceUnit is "km" or "mi"; travelMode the map's, such as "driving". */
    class Navigation(val distanceUnit: String? = null, val travelMode: String? = null)

    /** methods: the payment types the fleet takes, such as "cash". */
    class Payment(val hidePayment: Boolean = false, val methods: List<String>? = null)
}

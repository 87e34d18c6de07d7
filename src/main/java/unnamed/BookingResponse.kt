package unnamed

/** A fleet's info; returnCode 200 means the fleet was found. */
class BookingResponse(
    val returnCode: Int = 0,
    val fleetId: String? = null,
    val globalZones: List<Any>? = null,
    val settings: FleetSettings? = null
)

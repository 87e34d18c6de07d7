/*
 * Builds the map that is sent as the marketplace list request. The vehicle type, the geo pair and
 * both ends of the time window always go in, with geo ordered as longitude then latitude. Zone ids
 * and the two service lists are added only when they are non-null, so an empty list is still sent.
 */
package unnamed

import android.location.Location

object QueryBuilder {
    /** The marketplace list query; zones and the two service lists only when given. */
    fun buildMarketplaceQueries(
        carType: String,
        location: Location,
        zones: List<String>?,
        time: Pair<String, String>,
        services: List<String>?,
        addlServices: List<String>?
    ) = HashMap<String, Any>().apply {
        put("vehicleType", carType)
        put("geo", listOf(location.longitude, location.latitude))
        zones?.let { put("zoneIds", it) }
        put("fromTime", time.first)
        put("toTime", time.second)
        services?.let { put("services", it) }
        addlServices?.let { put("additionalServices", it) }
    }
}

package unnamed

/** A place: its address and its point as [lng, lat]. */
class SearchDetail {
    var address: String? = null
    /**
     * Index 0 is longitude and index 1 is latitude; latLngString swaps them.
     */
    var geo: DoubleArray? = null
    var geoGps: DoubleArray? = null
    var distanceTour = 0.0
    var isDropped: Boolean? = null
    var zipCode: String? = null
    var city: String? = null

    /** "lat,lng", or empty without a point. */
    val latLngString: String
        get() = geo?.let { "${it[1]},${it[0]}" } ?: ""
}

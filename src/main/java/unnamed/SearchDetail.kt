package unnamed

/** A place: its address and its point as [lng, lat]. */
class SearchDetail {
    var address: String? = null
    var geo: DoubleArray? = null

    /** "lat,lng", or empty without a point. */
    val latLngString: String
        get() = geo?.let { "${it[1]},${it[0]}" } ?: ""
}

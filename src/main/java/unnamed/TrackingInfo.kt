package unnamed

import android.location.Location

/**
 * The positions tracked for a booking and the distance driven along them, in metres; points is
 * the same list, and latitude and longitude are those of the last position (0 without one).
 */
class TrackingInfo(val distance: Double, val locations: ArrayList<Location>?) {
    val points get() = locations
    /**
     * 0.0 is also a valid coordinate, so check locations before relying on these values.
     */
    val latitude get() = locations?.lastOrNull()?.latitude ?: 0.0
    val longitude get() = locations?.lastOrNull()?.longitude ?: 0.0
}

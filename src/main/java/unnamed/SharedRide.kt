package unnamed

/** A shared ride: its legs so far and its passengers. */
class SharedRide(val waypoints: List<Waypoint>? = null, val passengers: MutableList<Passenger>? = null) {
    /** A finished leg: its order and its duration in seconds. */
    class Waypoint(val order: Int? = null, val duration: Double? = null)
}

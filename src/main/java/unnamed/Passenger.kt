package unnamed

/** A passenger of a shared ride, the same passenger when the id is. */
data class Passenger(val passengerId: String? = null) {
    /**
     * Declared outside the constructor, so equals and hashCode ignore it: the same id with
     * different fares is still equal.
     */
    var totalFare: Double? = null
}

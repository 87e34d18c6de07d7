package unnamed

/** A trip: its id, its status and its books. */
class TripInfo(val tripId: String? = null, val status: Int = 0, val books: List<Book>? = null) {
    /** Which books of a trip: not yet picked up (status below 4), on board (4) or dropped off (5). */
    enum class Status { PENDING, ENGAGED, DROPPED }
}

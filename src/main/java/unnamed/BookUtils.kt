package unnamed

/**
 * Point statuses are compared as exact, case-sensitive strings.
 */
object BookUtils {
    /** Puts the point in the place of the list's point with the same order. */
    fun replace(points: MutableList<StreetSharing>, point: StreetSharing) {
        // If two points share an order, only the first of them is ever replaced.
        val index = points.indexOfFirst { it.order == point.order }
        // No point with that order leaves the list unchanged.
        if (index != -1) points[index] = point
    }

    /** Whether the drop-off now pending is the last: no more than one point is left to drop. */
    fun hasPending(points: List<StreetSharing>) = points.count { it.status != DROPPED } <= 1

    /** Whether no point has been picked up yet. */
    fun isFirstPickup(points: List<StreetSharing>) = points.none { it.status == ENGAGED || it.status == DROPPED }

    /** The first point not yet picked up. */
    fun pickFirst(points: List<StreetSharing>) = points.firstOrNull { it.status != ENGAGED && it.status != DROPPED }

    /**
     * Any status other than these two counts as not yet picked up; hasPending is true on an empty
     * list, since 0 <= 1.
     */
    private const val ENGAGED = "engaged"
    private const val DROPPED = "droppedOff"
}

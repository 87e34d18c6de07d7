package unnamed

/** A delivery order the driver holds; state 0 is pending, 1 active. */
class OrderStatus(val bookId: String? = null, val state: Int = 0)

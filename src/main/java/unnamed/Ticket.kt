package unnamed

/** A trip's receipt. */
class Ticket(val bookId: String? = null)

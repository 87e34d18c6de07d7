package unnamed

class Book(val bookId: String? = null)

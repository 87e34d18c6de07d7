package unnamed

/** A booking as the server has it: returnCode 200 with the book, or another code when it is gone. */
class BookResponse(val returnCode: Int = 0, val response: Book? = null)

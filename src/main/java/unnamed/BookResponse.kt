package unnamed

class BookResponse

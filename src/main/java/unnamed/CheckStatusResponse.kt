package unnamed

/** A booking's status is read from its booking info. */
typealias CheckStatusResponse = BookResponse

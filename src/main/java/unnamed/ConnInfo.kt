package unnamed

/** Where the socket connection subscribes: the client id, host and topic. */
class ConnInfo(val clientId: String? = null, val host: String? = null, val topic: String? = null)

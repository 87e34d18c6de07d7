package unnamed

/** The place at a point, as the map client finds it. */
typealias LocationInfoResponse = ApiResponse

package unnamed

/** A route found, with its length in metres. */
class ApiSuccess(val distance: Double) : ApiResponse()

package unnamed

/** The map host refused; code 1 means the request was not valid for it. */
class ApiError(val code: Int) : ApiResponse()

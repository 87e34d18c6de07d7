package unnamed

/** A place found at a point. */
class SearchSuccess(val searchDetail: SearchDetail) : ApiResponse()

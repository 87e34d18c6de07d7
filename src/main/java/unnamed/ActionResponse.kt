package unnamed

/** The reply to a delivery action; returnCode 1 is success. */
class ActionResponse(val returnCode: Int = 0)

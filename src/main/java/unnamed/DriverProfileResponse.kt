package unnamed

class DriverProfileResponse(val incomingJobs: Boolean? = null)

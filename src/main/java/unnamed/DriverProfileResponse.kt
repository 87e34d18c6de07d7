package unnamed

/** The driver's settings and, for a finished trip, the trip. */
class DriverProfileResponse(val incomingJobs: Boolean? = null, val response: TripInfo? = null)

package unnamed

/** What the map client answers. */
sealed class ApiResponse

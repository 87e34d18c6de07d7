package unnamed

/** A route of the intercity list. */
typealias RouteItem = Route

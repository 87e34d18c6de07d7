package unnamed

/** An intercity route from its departure to its arrival. */
class RouteItem(val departure: String? = null, val arrival: String? = null)

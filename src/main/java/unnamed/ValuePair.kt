package unnamed

/** Two values, such as a route's departure and arrival. */
class ValuePair<out A, out B>(val first: A, val second: B)

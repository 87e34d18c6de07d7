package unnamed

/** A vehicle type the fleet offers. */
class TypeInfo(val type: String? = null)

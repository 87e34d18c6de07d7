package unnamed

class DriverInfo(val userId: String? = null, val name: String? = null)

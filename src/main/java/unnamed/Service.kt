package unnamed

/** A service of a booking, such as a child seat. */
class Service(val serviceId: String? = null, val active: Boolean = false) {
    /**
     * Inactive services are left out. An active one with a null serviceId stays in the list as
     * null.
     */
    companion object {
        /** The ids of the active services, as requests send them. */
        fun toRequestList(services: List<Service>): Any? = services.filter { it.active }.map { it.serviceId }
    }
}

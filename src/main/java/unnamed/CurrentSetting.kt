package unnamed

/** The driver's marketplace filter: the services and additional services, each on or off. */
class CurrentSetting(val arrayServices: List<Item> = emptyList(), val arrayAddl: List<Item> = emptyList()) {
    /**
     * enable stays null when not given, which differs from false.
     */
    class Item(val text: String, val enable: Boolean? = null)
}

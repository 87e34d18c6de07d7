package unnamed

/**
 * Null parts are skipped; all three null gives an empty string.
 */
object AddressFormatter {
    /** The address, city and zip code that are known, joined by commas. */
    fun format(detail: SearchDetail) = listOfNotNull(detail.address, detail.city, detail.zipCode).joinToString(", ")
}

/*
 * Optional fare extras: an add-on price and a rush hour fee.
 */
package unnamed

class EtaFare(val addOnPrice: Double? = null, val rushHourFee: Double? = null)

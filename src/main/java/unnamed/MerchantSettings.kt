/*
 * Holds a single flag saying whether an address is required, false by default.
 */
package unnamed

class MerchantSettings(val addressRequired: Boolean = false)

/*
 * Holds an optional number string and country string, both null by default.
 */
package unnamed

class PhoneFormat(val number: String? = null, val country: String? = null)

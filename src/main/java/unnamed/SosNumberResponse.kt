/*
 * Carries the SOS phone number, null when the reply lacks it.
 */
package unnamed

class SosNumberResponse(val sosPhoneNumber: String? = null)

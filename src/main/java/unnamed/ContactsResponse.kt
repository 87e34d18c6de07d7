/*
 * A list of emergency contacts with a return code that defaults to 0.
 */
package unnamed

class ContactsResponse(val returnCode: Int = 0, val response: List<EmergencyContact>? = null)

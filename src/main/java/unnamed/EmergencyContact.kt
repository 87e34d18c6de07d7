/*
 * A contact's id, name, phone and autoAlert flag, Serializable so it fits in an Intent.
 */
package unnamed

import java.io.Serializable

class EmergencyContact(
    val _id: String? = null,
    var name: String? = null,
    var phone: PhoneModel? = null,
    var autoAlert: Boolean = false
) : Serializable

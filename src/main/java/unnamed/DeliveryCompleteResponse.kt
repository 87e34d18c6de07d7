/*
 * The reply of deliveryComplete: a code and a status, Serializable so it fits in an Intent.
 */
package unnamed

import java.io.Serializable

class DeliveryCompleteResponse(val code: Int = 0, val status: String? = null) : Serializable

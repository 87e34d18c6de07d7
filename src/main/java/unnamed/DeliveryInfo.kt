package unnamed

/**
 * updateStatus matches stops by order across both lists, so a merchant and a recipient with the
 * same order both change; a null recipient matches stops whose order is null.
 */
class DeliveryInfo(
    val merchants: List<Merchant>? = null,
    val itemsCount: Int? = null,
    val cashOnDelivery: Boolean? = null,
    val cashOnPickUp: Boolean? = null,
    val recipients: List<Merchant>? = null,
    val isLastRecipient: Boolean? = null
) {
    /** A merchant or recipient stop; status "booked", "arrived", "collected", "delivered" or "completed". */
    class Merchant(val name: String? = null, val order: Int? = null, var status: String? = null)

    /** The items chosen from a menu. */
    class MenuData(val selectedItems: Any = emptyList<Any>())

    /** A menu's chosen items. */
    class Menu(val items: Any = emptyList<Any>())

    /** Sets the status of the merchants and recipients with the stop's order. */
    fun updateStatus(recipient: Merchant?, status: String) {
        (merchants.orEmpty() + recipients.orEmpty()).filter { it.order == recipient?.order }.forEach { it.status = status }
    }
}

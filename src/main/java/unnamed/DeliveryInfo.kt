package unnamed

class DeliveryInfo(
    val merchants: List<Merchant>? = null,
    val itemsCount: Int? = null,
    val cashOnDelivery: Boolean? = null,
    val cashOnPickUp: Boolean? = null
) {
    class Merchant(val name: String? = null, val order: Int? = null, var status: String? = null)
}

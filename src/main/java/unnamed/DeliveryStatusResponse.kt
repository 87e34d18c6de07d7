/*
 * The reply of deliveryCollect and deliveryDeliver: one code, defaulting to 0.
 */
package unnamed

class DeliveryStatusResponse(val code: Int = 0)

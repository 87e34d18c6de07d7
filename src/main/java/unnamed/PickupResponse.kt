/*
 * Holds one integer return code, which is zero when not set.
 */
package unnamed

class PickupResponse(val returnCode: Int = 0)

/*
 * The reply of cancelTripIntercity: one integer code, defaulting to 0.
 */
package unnamed

class CancelTripResponse(val code: Int = 0)

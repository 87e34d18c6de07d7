/*
 * The reply type of checkCancelAmount; it declares no fields or members.
 */
package unnamed

class CancelAmountResponse

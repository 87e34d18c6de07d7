/*
 * The reply type of callCheckCancelable; it declares no fields or members.
 */
package unnamed

class CancellableResponse

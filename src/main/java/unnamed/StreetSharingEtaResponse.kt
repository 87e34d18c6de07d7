/*
 * Wraps a SharedRide under response, null when the reply has none.
 */
package unnamed

class StreetSharingEtaResponse(val response: SharedRide? = null)

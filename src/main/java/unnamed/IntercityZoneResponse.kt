/*
 * The reply of getIntercityZoneName: a zone name that defaults to null.
 */
package unnamed

class IntercityZoneResponse(val zoneName: String? = null)

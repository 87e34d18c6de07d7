/*
 * The reply type of getFleetInfo; it declares no fields or members.
 */
package unnamed

class FleetInfoResponse

/*
 * The reply type of getFlightInfo; it declares no fields or members.
 */
package unnamed

class FlightInfoResponse

/*
 * Gives CancelTripResponse, with its one code field, a second name.
 */
package unnamed

typealias CancelIntercityResponse = CancelTripResponse

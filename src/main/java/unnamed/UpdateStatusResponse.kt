/*
 * UpdateStatusResponse is another name for DriverProfileResponse, the same type.
 */
package unnamed

typealias UpdateStatusResponse = DriverProfileResponse

/*
 * The reply type of verifyFaceMask; it declares no fields or members.
 */
package unnamed

class FaceMaskCheckResponse

/*
 * Carries the reply's returnCode, which stays 0 when it is absent.
 */
package unnamed

class UpdateBDestinationResponse(val returnCode: Int = 0)

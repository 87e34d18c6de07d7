/*
 * The reply of dropExtraDestination: one code, defaulting to 0.
 */
package unnamed

class DropExtraDestinationResponse(val code: Int = 0)

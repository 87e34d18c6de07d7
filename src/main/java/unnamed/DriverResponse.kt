/*
 * The reply of both acceptJob overloads: a return code defaulting to 0.
 */
package unnamed

class DriverResponse(val returnCode: Int = 0)

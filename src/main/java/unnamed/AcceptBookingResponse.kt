/*
 * A reply type declaring no fields; Gson sets nothing on it.
 */
package unnamed

class AcceptBookingResponse

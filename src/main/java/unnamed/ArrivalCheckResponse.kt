/*
 * A reply type that declares no fields for Gson.
 */
package unnamed

class ArrivalCheckResponse

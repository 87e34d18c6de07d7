/*
 * A reply type with no fields for Gson to fill.
 */
package unnamed

class AddWaypointResponse

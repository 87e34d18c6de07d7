/*
 * Holds a vehicle type string, null when none is given.
 */
package unnamed

class Vehicle(val vehicleType: String? = null)

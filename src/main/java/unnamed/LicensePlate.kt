/*
 * The element type of getCars' list; it declares no fields.
 */
package unnamed

class LicensePlate

/*
 * Declares a class with no properties, so its instances carry nothing.
 */
package unnamed

class ReferUserResponse

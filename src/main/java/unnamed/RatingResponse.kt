/*
 * Declares a class with no properties; its instances carry no data.
 */
package unnamed

class RatingResponse

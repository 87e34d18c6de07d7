/*
 * Declares a type with no properties, so its instances carry no data.
 */
package unnamed

class MarketPlaceResponse

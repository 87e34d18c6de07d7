/*
 * Gives MarketPlaceResponse a second name, the type that Repository's marketplace list call
 * returns.
 */
package unnamed

typealias MarketplaceListResponse = MarketPlaceResponse

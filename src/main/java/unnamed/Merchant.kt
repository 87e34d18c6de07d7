/*
 * Gives the Merchant type nested in DeliveryInfo a top-level name.
 */
package unnamed

typealias Merchant = DeliveryInfo.Merchant
